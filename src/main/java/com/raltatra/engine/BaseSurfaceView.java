package com.raltatra.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	/**
	 * GLSurfaceView ends the game thread here and drops the events still queued on it, such as the
	 * engine's release that MainActivity queues just before it removes this view: they run first.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		CountDownLatch queueDone = new CountDownLatch(1);
		queueEvent(queueDone::countDown);
		try
		{
			queueDone.await(1, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Logger.logError("BaseSurfaceView", "game thread queue not done");
		}
		super.onDetachedFromWindow();
	}
}
