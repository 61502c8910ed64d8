/*
 * A GL surface that asks for an OpenGL ES 2.0 context in its constructor, before any renderer is
 * attached.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(final Context context) {
	super(context);
	this.setEGLContextClientVersion(2);
    }

    public void setCocos2dxRenderer(final Cocos2dxRenderer renderer) {
	this.setRenderer(renderer);
    }
}
