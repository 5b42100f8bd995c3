package com.raltatra.engine;

public class GL2JNILib
{
	/**
	 * The activity layout must already exist; the new view is stored in glView and added to it.
	 */
	public static void createView()
	{
		MainActivity.getInstance().glView = new GameSurfaceView(MainActivity.getInstance(), false);
		MainActivity.getInstance().getLayout().addView(MainActivity.getInstance().glView);
	}

	/**
	 * The 16 by 16 defaults hold until setViewSettings overwrites all five values together.
	 */
	public static int viewWidth = 16;
	public static int viewHeight = 16;
	public static int viewX = 0;
	public static int viewY = 0;
	public static int viewFlags = 0;

	public static void setViewSettings(int _viewWidth, int _viewHeight, int _viewX, int _viewY, int _viewFlags)
	{
		viewWidth = _viewWidth;
		viewHeight = _viewHeight;
		viewX = _viewX;
		viewY = _viewY;
		viewFlags = _viewFlags;
	}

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
