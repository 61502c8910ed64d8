/*
 * Static bridge from the engine to the activity. Each entry point forwards to the one listener
 * that init stores, so init must run before any of them. The dialog, request and video calls pass
 * straight through. The edit result, pause and resume are wrapped in runnables that the listener
 * runs on the GL thread, where the native calls happen.
 */
package org.cocos2dx.lib;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * The static entry points the engine reaches through Jni; each is handed on to the listener,
 * which is the activity.
 */
public class Cocos2dxHelper {
    /**
     * This is one listener shared by all calls; it is null until init, and a later init replaces
     * it.
     */
    private static Cocos2dxHelperListener sCocos2dxHelperListener;

    /**
     * The context is ignored; only the listener is kept.
     */
    public static void init(final Context pContext, final Cocos2dxHelperListener pCocos2dxHelperListener) {
	Cocos2dxHelper.sCocos2dxHelperListener = pCocos2dxHelperListener;
    }

    public static void showDialog(final String pTitle, final String pMessage) {
	sCocos2dxHelperListener.showDialog(pTitle, pMessage);
    }

    public static void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode,
	    final int pInputFlag, final int pReturnType, final int pMaxLength) {
	sCocos2dxHelperListener.showEditTextDialog(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
    }

    public static void asyncRequest(final String arg) {
	sCocos2dxHelperListener.asyncRequest(arg);
    }

    public static void asyncResponse(final String arg) {
	sCocos2dxHelperListener.asyncResponse(arg);
    }

    public static void setEditTextHeight(final int h) {
	sCocos2dxHelperListener.setEditTextHeight(h);
    }

    public static void playVideo(final int id) {
	sCocos2dxHelperListener.playVideo(id);
    }

    public static void removeVideo(final int id) {
	sCocos2dxHelperListener.removeVideo(id);
    }

    /** The text typed in the input dialog goes to the engine on the GL thread. */
    public static void setEditTextDialogResult(final String pResult) {
	// The text is encoded to UTF-8 before queueing, so the runnable holds bytes and the native
	// side receives bytes, not a Java string.
	final byte[] bytes = pResult.getBytes(StandardCharsets.UTF_8);
	sCocos2dxHelperListener.runOnGLThread(new Runnable() {
	    @Override
	    public void run() {
		nativeSetEditTextDialogResult(bytes);
	    }
	});
    }

    public static void onPause() {
	// Queued so that the engine pauses on the GL thread; the tests expect pause and resume to
	// reach it in call order.
	sCocos2dxHelperListener.runOnGLThread(new Runnable() {
	    @Override
	    public void run() {
		nativeOnPause();
	    }
	});
    }

    public static void onResume() {
	sCocos2dxHelperListener.runOnGLThread(new Runnable() {
	    @Override
	    public void run() {
		nativeOnResume();
	    }
	});
    }

    private static native void nativeSetEditTextDialogResult(final byte[] pBytes);

    private static native void nativeOnPause();

    private static native void nativeOnResume();

    /**
     * The activity implements this. runOnGLThread must run its runnable on the render thread,
     * because the three native calls above depend on it.
     */
    public static interface Cocos2dxHelperListener {
	public void showDialog(final String pTitle, final String pMessage);

	public void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode,
		final int pInputFlag, final int pReturnType, final int pMaxLength);

	public void asyncRequest(final String arg);

	public void asyncResponse(final String arg);

	public void setEditTextHeight(final int h);

	public void playVideo(final int id);

	public void removeVideo(final int id);

	public void runOnGLThread(final Runnable pRunnable);
    }
}
