/*
 * Drives the engine from the GL thread: each change of surface size calls nativeInit with the new
 * width and height, and each frame calls nativeRender.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Hands the surface's size and each frame to the engine. */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    /**
     * Nothing is set up here; the engine starts at the first size change, which GLSurfaceView
     * reports after creating the surface.
     */
    @Override
    public void onSurfaceCreated(final GL10 pGL10, final EGLConfig pEGLConfig) {
    }

    @Override
    public void onSurfaceChanged(final GL10 pGL10, final int pWidth, final int pHeight) {
	nativeInit(pWidth, pHeight);
    }

    @Override
    public void onDrawFrame(final GL10 pGL10) {
	nativeRender();
    }

    private static native void nativeInit(final int pWidth, final int pHeight);

    private static native void nativeRender();
}
