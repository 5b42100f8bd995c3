package com.raltatra.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Android's GLSurfaceView under the engine's names.
 */
public class BaseSurfaceView extends GLSurfaceView
{
	public interface ConfigChooser extends GLSurfaceView.EGLConfigChooser {}
	public interface ContextFactory extends GLSurfaceView.EGLContextFactory {}
	public interface SurfaceFactory extends GLSurfaceView.EGLWindowSurfaceFactory
	{
		void destroyWindowSurface(EGL10 egl, EGLDisplay display, EGLSurface surface);

		@Override
		default void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
		{
			destroyWindowSurface(egl, display, surface);
		}
	}
	public interface Renderer extends GLSurfaceView.Renderer {}

	public BaseSurfaceView(Context context)
	{
		super(context);
	}

	public void setPreserveContext(boolean preserve)
	{
		setPreserveEGLContextOnPause(preserve);
	}

	public void runOnGameThread(Runnable r)
	{
		queueEvent(r);
	}
}
