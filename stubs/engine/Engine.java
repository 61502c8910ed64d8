/*
 * Stand-in for the native engine (libgame.so, cocos2d-x and the game in C++), which is not rebuilt.
 * Robolectric shadows that keep, in order, what the Java side sends the engine.
 */
package engine;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.jni.Jni;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Jni.class)
public class Engine {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void asyncResponse(String str) {
        received.add(str);
    }

    @Implementation
    protected static void videoEvent(int nEvent) {
        received.add("videoEvent " + nEvent);
    }

    @Implements(Cocos2dxHelper.class)
    public static class Helper {
        @Implementation
        protected static void nativeSetEditTextDialogResult(byte[] pBytes) {
            received.add(new String(pBytes, StandardCharsets.UTF_8));
        }

        @Implementation
        protected static void nativeOnPause() {
            received.add("pause");
        }

        @Implementation
        protected static void nativeOnResume() {
            received.add("resume");
        }
    }
}
