/*
 * Stand-in for the UC game platform SDK (its sign-in, billing and exit screens), which is not
 * rebuilt here. Only the calls com.brivovia.ucgamesdk.UCSdk makes; each answers at once.
 */
package ucplatform;

import android.content.Context;

import java.util.UUID;

public class UCPlatform {
    /** Whether pay answers paid; only a test sets it. */
    public static boolean paid = false;
    private static boolean initialised = false;

    public interface Callback {
        void done(boolean ok, String data);
    }

    public static void init(Context context, int gameId, int cpId, int serverId, boolean debugMode) {
        initialised = true;
    }

    /** Signs in, with a new session id, once the SDK has been initialised. */
    public static void login(Callback callback) {
        callback.done(initialised, initialised ? UUID.randomUUID().toString() : null);
    }

    public static void pay(int money, int coins, Callback callback) {
        callback.done(initialised && paid, null);
    }

    /** The player confirms the exit. */
    public static void exit(Callback callback) {
        callback.done(true, null);
    }
}
