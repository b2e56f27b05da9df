/*
 * Stand-in for the Cocos2d-x engine's GL view, which is not part of this project. There is no
 * renderer and no GL thread here, so queueEvent runs the task at once.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	/**
	 * Runs r at once; GLSurfaceView queues it for the GL thread.
	 */
	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}
}
