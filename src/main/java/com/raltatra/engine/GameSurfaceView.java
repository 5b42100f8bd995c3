/*
 * A GLSurfaceView for the native engine: it installs its own config chooser, context factory,
 * window-surface factory and renderer, and these forward to GL2JNILib. The chooser first
 * initialises GL2JNILib, then reads the engine's requested colour depth, depth, stencil and sample
 * count from it and picks an ES 2 config. The context and surface factories store the display, EGL
 * handle, main context and main surface in fields that makeCurrent also uses. Destroying the
 * context notifies the engine and then calls GameUtils.killSelf. Touches are sent to the game
 * thread, and detaching first waits for events already queued on the GL thread.
 */
package com.raltatra.engine;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GameSurfaceView extends GLSurfaceView
{	
	/**
	 * Chooses the EGLConfig in two passes: chooseConfig sets the size fields and fetches
	 * candidates, then selectConfig filters and ranks them, so selectConfig depends on those
	 * fields being set first.
	 */
	private static class GameConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		/**
		 * Primary spec: at least 4 bits per colour channel, ES 2 renderable, plus the nonlinear
		 * depth encoding from the extension attribute; used only when viewFlags asks for coverage
		 * samples.
		 */
		private static int[] configSpec = 
		{
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL_DEPTH_ENCODING_NV, EGL_DEPTH_ENCODING_NONLINEAR_NV,
			EGL10.EGL_NONE
		};
	
		/**
		 * Same minimums without the depth-encoding attribute, used when the primary spec matches
		 * nothing or is not wanted.
		 */
		private static int[] fallbackConfigSpec = 
		{
			EGL10.EGL_RED_SIZE, 4,
			EGL10.EGL_GREEN_SIZE, 4,
			EGL10.EGL_BLUE_SIZE, 4,
			EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE
		};
		
		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			// Initialize ourselves with the view information
			GL2JNILib.initGL();
			// These two calls must come first, because the switch and assignments below read the
			// view* fields of GL2JNILib.
			GL2JNILib.getViewSettings();
			
			// Query EGL to determine if coverage sampling is supported
			boolean bSupportsCoverageSample = false;
			String extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);
			// Extension names are separated by whitespace, so tokenizing compares whole names and
			// a longer name containing this one cannot match.
			StringTokenizer st = new StringTokenizer(extensions);
			while (st.hasMoreTokens())
			{
				String currentToken = st.nextToken();
				if (currentToken.equals("EGL_NV_coverage_sample"))
				{
					bSupportsCoverageSample = true;
				}
			}
			
			// Setup EGLConfig
			switch ( GL2JNILib.viewColorDepth)
			{
				// Colour depth maps to exact channel sizes: 16 and any unlisted value give 5-6-5
				// with no alpha, 24 gives 8-8-8, and 32 adds 8 alpha bits; selectConfig rejects
				// every config whose sizes differ.
				case 16:
				{
					redSize = 5;
					greenSize = 6;
					blueSize = 5;
					alphaSize = 0;
				}         
				break;
				case 24:
				{
					redSize = 8;
					greenSize = 8;
					blueSize = 8;
					alphaSize = 0;
				}
				break;
				case 32:
				{
					redSize = 8;
					greenSize = 8;
					blueSize = 8;
					alphaSize = 8;
				}
				break;
				default:
				{
					redSize = 5;
					greenSize = 6;
					blueSize = 5;
					alphaSize = 0;
				}
				break;
			}
		
			// Depth and stencil are minimums, while the sample count is a target that selectConfig
			// approaches from either side.
			minDepthSize = GL2JNILib.viewDepthSize;
			minStencilSize = GL2JNILib.viewStencilSize;				
			targetSampleCount = GL2JNILib.viewSampleCount;
			
			// Check if additional coverage samples are favored
			boolean favorCoverageSamples = GL2JNILib.viewFlags == 1;		
		
			// Query for number of possible configs
			int[] matchingConfigs = new int[1];
			// With a null config array this call only writes the number of matches into
			// matchingConfigs[0].
			egl.eglChooseConfig(display, configSpec, null, 0, matchingConfigs);
					
			// Fallback if there aren't any complete matches, or if the app
			//    doesn't care about coverage samples
			if (matchingConfigs[0] <= 0 || !favorCoverageSamples)
			{
				egl.eglChooseConfig(display, fallbackConfigSpec, null, 0, matchingConfigs);
				// Cleared so that the retrieval below uses the same spec whose count was just
				// taken, since the array is sized from that count.
				favorCoverageSamples = false;
			}
		
			if (matchingConfigs[0] <= 0)
			{
				// Reached only when even the fallback spec matches nothing.
				throw new IllegalArgumentException("No configs match configSpec");
			}
			
			// Retrieve all configs from the spec that was matched above
			EGLConfig[] configs = new EGLConfig[matchingConfigs[0]];
			if (favorCoverageSamples)
			{
				egl.eglChooseConfig(display, configSpec, configs, matchingConfigs[0], matchingConfigs);
			}
			else
			{
				egl.eglChooseConfig(display, fallbackConfigSpec, configs, matchingConfigs[0], matchingConfigs);
			}
		
			// Can return null when no candidate passes the filter in selectConfig.
			return selectConfig(egl, display, configs, bSupportsCoverageSample);
		}
	
	
		/**
		 * Keeps configs with at least the minimum depth and stencil and exactly the requested
		 * colour and alpha sizes. It then returns the first whose coverage sample count equals
		 * targetSampleCount, else the one with the nearest positive count, else the first kept
		 * config. Example: target 4 with kept configs of 0, 2 and 5 samples skips 0, records 2
		 * (delta 2), then switches to 5 (delta 1).
		 */
		public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, boolean bSupportsCoverageSample)
		{
			// Filter out all configs which don't meet the minimums
			EGLConfig [] filteredConfigs = new EGLConfig[configs.length];
			int numFilteredConfigs = 0;
			for (EGLConfig config : configs)
			{
			    int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			    int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
	
			    if (d < minDepthSize || s < minStencilSize)
				{
					continue;
				}
				else
				{
					int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
					int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
					if (r != redSize || g != greenSize || b != blueSize || a != alphaSize)
						continue;
				}
	
				filteredConfigs[numFilteredConfigs] = config;
				numFilteredConfigs++;
			}
			
			// No matches found
			if (numFilteredConfigs == 0)
			{
				return null;
			}
			
			// Of these filtered configs, find the one that is closest to the
			//    target sample count
			EGLConfig bestFilteredConfig = filteredConfigs[0];
			int bestDelta = Integer.MAX_VALUE;
			for (int i = 0; i < numFilteredConfigs; ++i)
			{
				int currentDelta = 0;
				int currentSamples = 0;
				// Without the extension every count is 0: a target of 0 returns the first kept
				// config at once, and any other target also ends on the first kept config.
				if (bSupportsCoverageSample)
				{
					// The total is the number of coverage buffers times the samples per buffer.
					currentSamples = 	getConfigAttrib(egl, display, filteredConfigs[i], EGL_COVERAGE_BUFFERS_NV, 0) * 
										getConfigAttrib(egl, display, filteredConfigs[i], EGL_COVERAGE_SAMPLES_NV, 0);
				}
				if (targetSampleCount == currentSamples)
				{
					bestFilteredConfig = filteredConfigs[i];
					break;
				}
				else if (currentSamples > 0)
				{
					currentDelta = Math.abs(currentSamples - targetSampleCount);
					if (currentDelta < bestDelta)
					{
						bestDelta = currentDelta;
						bestFilteredConfig = filteredConfigs[i];
					}
				}
			}
					
			return bestFilteredConfig;
		}
	
	
		/**
		 * Reads one attribute into the shared one-element mValue buffer, and returns defaultValue
		 * when the query fails.
		 */
		private int getConfigAttrib(
				EGL10 egl, EGLDisplay display, EGLConfig config,
				int attribute, int defaultValue)
		{
			return egl.eglGetConfigAttrib(display, config, attribute, mValue) ?
				mValue[0] : defaultValue;
		}
		
		
		/**
		 * Set in chooseConfig and read by selectConfig.
		 */
		protected int redSize;
		protected int greenSize;
		protected int blueSize;
		protected int alphaSize;
		protected int minDepthSize;
		protected int minStencilSize;
		protected int targetSampleCount;
		private int[] mValue = new int[1];
		
	}
	
	/**
	 * Shared EGL state, set by the context and surface factories, cleared on destroy, and read by
	 * makeCurrent; index 0 of each array holds the main context and surface.
	 */
	private EGL10 egl = null;
	private EGLDisplay display = null;
	private EGLSurface eglSurface = null;
	private EGLContext[] eglContexts = null;
	private EGLSurface[] eglSurfaces = null;
	
	private class GameContextFactory implements GLSurfaceView.EGLContextFactory
	{
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			// Requests an ES 2 context that shares objects with no other context.
			int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	
			EGLContext theEglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
			
			// setting the primary shared resources
			GameSurfaceView.this.display = display;
			GameSurfaceView.this.egl = egl;
	
			// setup the array of resources to manage
			// size = 1
			eglContexts = new EGLContext[1];
			eglSurfaces = new EGLSurface[1];
			
			// Create and add the "main" context
			eglContexts[0] = theEglContext;
			// eglSurface is still null if the window surface has not been created yet;
			// GameSurfaceFactory fills slot 0 when it is.
			eglSurfaces[0] = eglSurface;
			int[] numConfigs = new int[1];
			
			// The zero values are placeholders filled from the chosen config; the SURFACE_TYPE
			// value is non-zero and so ends the fill loop.
			int [] attribs = new int[] {
					EGL10.EGL_ALPHA_SIZE, 						0, 
					EGL10.EGL_RED_SIZE, 						0, 
					EGL10.EGL_GREEN_SIZE, 						0, 
					EGL10.EGL_BLUE_SIZE, 						0, 
					EGL10.EGL_DEPTH_SIZE, 						0, 
					EGL10.EGL_STENCIL_SIZE,						0, 
					EGL10.EGL_RENDERABLE_TYPE,					0, 
					EGL10.EGL_SURFACE_TYPE,						1,
					EGL10.EGL_NONE};
			
			// copy the chosen config's values into every zero slot
			int attribIndex;
			// Stops at the first non-zero slot, the SURFACE_TYPE value, and leaves attribIndex on
			// that index; every earlier slot now holds the chosen config's value for its
			// attribute.
			for (attribIndex = 1; attribs[attribIndex] == 0; attribIndex += 2)
			{
				int[] value = new int[1];
				egl.eglGetConfigAttrib(display, config, attribs[attribIndex - 1], value);
				attribs[attribIndex] = value[0];
			}
	
			// A count-only query again, because the config array is null.
			egl.eglChooseConfig(display, attribs, null, 0, numConfigs);
			
			if (numConfigs[0] > 0)
			{
				EGLConfig[] configs = new EGLConfig[numConfigs[0]];
				egl.eglChooseConfig(display, attribs, configs, configs.length, numConfigs);
				if (numConfigs[0] != configs.length)
				{
					// Thrown when the second query reports a different count from the first.
					throw new RuntimeException("something is terribly wrong");
				}
				
				// the last copied attribute is matched as a bit mask, the ones before it exactly
				attribIndex -= 2;
				// attribIndex now points at the RENDERABLE_TYPE value: the pairs before it must
				// equal the chosen config exactly, and RENDERABLE_TYPE only has to share at least
				// one bit.
				for (int i = 0; i < configs.length; i++)
				{
					boolean goodForMe = true;
					for (int j = 1; j < attribIndex && goodForMe; j += 2)
					{
						int[] value = new int[1];
						egl.eglGetConfigAttrib(display, configs[i],attribs[j - 1], value);
						
						if (value[0] != attribs[j])
						{
							goodForMe = false;
						}
					}
					
					if (goodForMe)
					{
						// numConfigs is reused here as the one-element output buffer.
						egl.eglGetConfigAttrib(display, configs[i], attribs[attribIndex - 1], numConfigs);
						if ((attribs[attribIndex] & numConfigs[0]) != 0)
						{
							// good
							break;
						}
					}
				}
			}
			if (eglContexts.length - 1 != 0)
			{
				EGLContext[] newConts = new EGLContext[1];
				EGLSurface[] newSurfs = new EGLSurface[1];
				System.arraycopy(eglContexts, 0, newConts, 0, 1);
				System.arraycopy(eglSurfaces, 0, newSurfs, 0, 1);
			}
			// Leaves no context current on the calling thread before the new context is returned.
			egl.eglMakeCurrent(display, 
					EGL10.EGL_NO_SURFACE, 
					EGL10.EGL_NO_SURFACE, 
					EGL10.EGL_NO_CONTEXT);
			return theEglContext;
		}
		
		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			// Tells the engine its GL state is going away before any context is destroyed; this
			// pairs with stateChanged(true) in onSurfaceCreated.
			GL2JNILib.stateChanged(false);
			
			//make sure we have to do stuff
			if (eglContexts.length - 1 != 0)
			{
				// Index 0 is the main context, which is destroyed below through the context
				// parameter, so this loop frees only extra slots.
				for (int i = 1; i < eglContexts.length; i++)
				{
					egl.eglDestroyContext(display, eglContexts[i]);
					egl.eglDestroySurface(display, eglSurfaces[i]);
				}
			}
	
			egl.eglDestroyContext(display, context);
			// With these cleared, a later makeCurrent call hits the null egl, catches the
			// exception and returns false.
			eglContexts = null;
			eglSurfaces = null;
			GameSurfaceView.this.display = null;
			GameSurfaceView.this.egl = null;
			
			GameUtils.killSelf();
		}
	}
	
	private class GameSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory
	{
		@Override
		public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
		{
			EGLSurface eglTheSurface = egl.eglCreateWindowSurface(display, config, nativeWindow,null);
			
			// save main surface
			eglSurface = eglTheSurface;
			if (eglSurfaces != null)
			{
				// eglSurfaces is null before createContext runs and after destroyContext, so slot
				// 0 is updated only while the arrays exist.
				eglSurfaces[0] = eglSurface;
			}
	
			return eglSurface;
		}
	
		@Override
		public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
		{
			egl.eglDestroySurface(display, surface);
			
			// discard these resources
			eglSurface = null;
			
			// The main context stays in eglContexts[0]; only its surface slot is emptied.
			if (eglSurfaces != null)
			{
				eglSurfaces[0] = null;
			}
		}
	}
	
	// Attributes of the EGL_NV_coverage_sample and EGL_NV_depth_nonlinear extensions
	private static final int EGL_COVERAGE_BUFFERS_NV = 12512;
	private static final int EGL_COVERAGE_SAMPLES_NV = 12513;
	private static final int EGL_DEPTH_ENCODING_NV = 12514;
	private static final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 12515;
	
	private static int[] pbufferAttribs =
	{
		EGL10.EGL_WIDTH, 1,
		EGL10.EGL_HEIGHT, 1,
		EGL10.EGL_NONE
	};

	/**
	 * bTranslucent selects a translucent surface format. Preserving the context on pause means
	 * that, where the device allows it, a pause does not go through destroyContext and its
	 * killSelf call.
	 */
	public GameSurfaceView(Context context, boolean bTranslucent)
	{	
		super(context);
		
		setPreserveEGLContextOnPause(true);
		setupRenderer(bTranslucent);
	};
	
	/**
	 * The factories and the chooser are set before setRenderer, because GLSurfaceView throws if
	 * they are set after it.
	 */
	private void setupRenderer(boolean bTranslucent)
	{
		if (bTranslucent)
			getHolder().setFormat(PixelFormat.TRANSLUCENT);	

		setEGLContextFactory(new GameContextFactory());
		setEGLWindowSurfaceFactory(new GameSurfaceFactory());
		setEGLConfigChooser(new GameConfigChooser());
		setRenderer(new GameRenderer());
	}

	/**
	 * GLSurfaceView ends the game thread here and drops the events still queued on it, such as the
	 * engine's release that MainActivity queues just before it removes this view: they run first.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		// queueEvent runs events in order on the GL thread, so the countdown fires only after
		// every earlier event has run.
		CountDownLatch queueDone = new CountDownLatch(1);
		queueEvent(queueDone::countDown);
		try
		{
			// A timeout returns false and is not checked, so detaching goes ahead after at most
			// one second whether or not the queue has drained.
			queueDone.await(1, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Logger.logError("GameSurfaceView", "game thread queue not done");
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The masked action identifies pointer down and up events, and the pointer index comes
		// from the bits above that mask.
		final int rawAction=event.getAction();		
		int action=rawAction & MotionEvent.ACTION_MASK;
		final int pointCount = event.getPointerCount();
		final int pointIndex = (rawAction & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			
		// A move event carries every active pointer, so each pointer is sent with its own
		// position.
		if (rawAction==MotionEvent.ACTION_MOVE)
		// Moving
		{
			for (int index = 0; index < pointCount; ++index)
			{
				final int x = (int)event.getX(index);
				final int y = (int)event.getY(index);				
				// Pointer ids are raised by one before they reach the engine, so the first pointer
				// with id 0 arrives as 1.
				final int id = event.getPointerId(index) + 1;
				// Sent as type 2 on the game thread, with the values captured in final locals
				// because the runnable runs later.
				GameUtils.runOnGameThread(new Runnable() {@Override public void run() {GL2JNILib.touchEvent(2, id, x, y);}});
			}
		}
		else
		{
			// The first down and any later pointer down become type 1, and pointer ups and the
			// final up become type 0; any other action, such as a cancel, is consumed without
			// reaching the engine.
			int type;
		// Press down
		if (rawAction==MotionEvent.ACTION_DOWN)
			type = 1;
		else if (action==MotionEvent.ACTION_POINTER_DOWN)
			type = 1;
		// Press up
		else if (action==MotionEvent.ACTION_POINTER_UP)
			type = 0;
		else if (action==MotionEvent.ACTION_UP)
			type = 0;
		else
			return true;			

		// Parameters
		final int x=(int)event.getX(pointIndex);
		final int y=(int)event.getY(pointIndex);			    	
		final int id = event.getPointerId(pointIndex) + 1;
		GameUtils.runOnGameThread(new Runnable() {@Override public void run() {GL2JNILib.touchEvent(type, id, x, y);}});
   	}
 	// Every touch is reported as handled, so the view keeps receiving the rest of the gesture.
 	return true;
	}	
	
	/**
	 * A negative threadId unbinds any context from the calling thread; otherwise the surface and
	 * context in slot threadId are bound. Any exception, such as an index past the one-slot arrays
	 * or a null egl after destroyContext, gives false.
	 */
	public boolean makeCurrent(int threadId) 
	{
		boolean resValue = false;
		try 
		{
			resValue = (threadId < 0) ? egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT) : egl.eglMakeCurrent(display, eglSurfaces[threadId],  eglSurfaces[threadId], eglContexts[threadId]);
		}
		catch (Exception e)
		{
			
		}
		
		return resValue;
	}
	
	/**
	 * Each callback runs on the GL thread and forwards to GL2JNILib: step once per frame, resize
	 * on size changes.
	 */
	private class GameRenderer implements GLSurfaceView.Renderer
	{
		@Override
		public void onDrawFrame(GL10 gl)
		{
			GL2JNILib.step();
		}
	
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			GL2JNILib.resize(width, height);
		}
	
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// Pairs with stateChanged(false) in destroyContext.
			GL2JNILib.stateChanged(true);
		}
	}
}
