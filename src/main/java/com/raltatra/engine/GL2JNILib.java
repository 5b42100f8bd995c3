/*
 * Links native rendering code with the Java GL view. createView builds a GameSurfaceView, stores
 * it on the activity and adds it to its layout; the static fields hold surface settings written by
 * setViewSettings; and the native methods carry initialisation, pause state, resizing, frame steps
 * and touches.
 */
package com.raltatra.engine;

public class GL2JNILib
{
	public static void createView()
	{
		MainActivity.getInstance().glView = new GameSurfaceView(MainActivity.getInstance(), false);
		MainActivity.getInstance().getLayout().addView(MainActivity.getInstance().glView);
	}

	/**
	 * The defaults, 16-bit colour and a 16-bit depth buffer, hold until setViewSettings
	 * overwrites all five values together.
	 */
	public static int viewColorDepth = 16;
	public static int viewDepthSize = 16;
	public static int viewStencilSize = 0;
	public static int viewSampleCount = 0;
	public static int viewFlags = 0;

	public static void setViewSettings(int _viewColorDepth, int _viewDepthSize, int _viewStencilSize, int _viewSampleCount, int _viewFlags)
	{
		viewColorDepth = _viewColorDepth;
		viewDepthSize = _viewDepthSize;
		viewStencilSize = _viewStencilSize;
		viewSampleCount = _viewSampleCount;
		viewFlags = _viewFlags;
	}

	/**
	 * The result and the meaning of type come from the view's makeCurrent.
	 */
	public static boolean setCurrentContext(int type)
	{
        return MainActivity.getInstance().getGlView().makeCurrent(type);
	}

	public static native void getViewSettings();

	public static native void initGL();
	public static native void stateChanged(boolean pause);
	public static native void resize(int width, int height);
	public static native void step();
	public static native void touchEvent(int action, int pid, int x, int y);
}
