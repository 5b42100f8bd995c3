/*
 * Connects native game code with the Android activity in both directions. Commands from native
 * code enter through handleSystemCmd, which posts ad, purchase and URL work to the UI thread.
 * Results such as purchases, ad failures and rewards, along with lifecycle events, go back by
 * queueing native callbacks onto the GL view's thread. getDocDir supplies a per-app storage path.
 */
package com.raltatra.engine;

import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GameUtils
{
	public static void init()
	{
		initJNI();
	}

    /**
     * Ends the app's own process at once, so work queued on other threads is not sure to run.
     */
    public static void killSelf()
    {
		android.os.Process.killProcess(android.os.Process.myPid());
    }

	/**
	 * queueEvent runs r on the GL view's render thread, so this needs getGlView to return the
	 * view.
	 */
	public static void runOnGameThread(Runnable r)
	{
		MainActivity.getInstance().getGlView().queueEvent(r);
	}

	/**
	 * Command ids from native code: 1 interstitial ad, 2 reward video, 3 buy product arg, 4 open URL
	 * arg, 99 analytics. Ids 1 to 4 are posted to the UI thread, 99 runs on the calling thread,
	 * and other ids are ignored.
	 */
	public static void handleSystemCmd(final int id, final String arg)
	{
		Logger.logInfo("GameUtils", "handleSystemCmd " + id + arg);
		if( id == 1 ) //show an interstitial ad
		{
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					MainActivity.getInstance().showInterstitialAd();
				}
			});
		}
		else
		if( id == 2 ) //show a reward video
		{
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					MainActivity.getInstance().showRewardVideo();
				}
			});
		}
		else
		if( id == 3 )
		{
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					MainActivity.getInstance().purchaseProduct(arg);
				}
			});
		}
		else
		if( id == 4 ) //open url
		{
			MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				// openURL itself queues onto the game thread, so id 4 passes through the UI thread
				// first and then the GL thread.
				GameUtils.openURL(arg);
                }
			});
		}
		else
		if( id == 99 ) //track analytics event: "event^key^value"
		{
			Logger.logInfo("Track", "handle99 " + arg);

			// arg needs three parts or indexing throws. For example, "level^stage^3" logs event
			// "level" with {stage: 3}. split keeps trailing empty parts, so "level^stage^" logs
			// {stage: ""}.
			String [] results = arg.split("\\^", -1);
			Logger.logInfo("Track", "size " + results.toString());
			String eventname = results[0];
			String key = results[1];
			String value = results[2];

			Logger.logInfo("Track", "track level:" + arg + "      " + eventname + " " + key + " " + value);
			Map<String, String> logParams = new HashMap<String, String>();
			logParams.put(key, value);
			// Each event carries exactly one key and value pair.
			FlurryAgent.logEvent(eventname, logParams);
		}
	}

	public static String getDocDir()
	{
		// For a short name "game" the path ends in "/raltatra/Doc/game/". The string is returned
		// even if mkdirs fails, because errors here are only logged.
		String s = MainActivity.getInstance().getFilesDir() + "/raltatra/Doc/" + MainActivity.getInstance().getAppShortName() + "/";
		try
		{
			File f = new File(s);
			if(f.exists())
				Logger.logInfo("IO", "dir exsit:" + f.toString());
			else
				f.mkdirs();
		}
		catch (Exception e)
		{
			Logger.logError("IO", "construct doc dir failed" + e.toString());
		}
		return s;
	}

    public static void onResume()
    {
		MainActivity.getInstance().getGlView().queueEvent(
        new Runnable()
	    {
			public void run()
            {
				callOnResume();
            }
        });
    }

	public static void onPause()
	{
		MainActivity.getInstance().getGlView().queueEvent(
        new Runnable()
        {
			public void run()
            {
	            callOnPause();
            }
        });
	}

    public static void OnBuyProductSucceed(final String productId)
    {
		Logger.logInfo("IAB", "OnBuyProductSucceed "+productId);
	    runOnGameThread(
			new Runnable()
		    {
				public void run()
				{
					Logger.logInfo("IAB", "run callOnBuyProductSucceed " + productId);
					callOnBuyProductSucceed(productId);
				}
			});
    }

    public static void onShowInterstitialFailed()
    {
	    Logger.logInfo("AD", "onShowInterstitialADFailed ");
		runOnGameThread(
			new Runnable()
		    {
				public void run()
				{
					Logger.logInfo("AD", "run callSystemCommand ShowInterstitialADFailed ");
					callSystemCommand("ShowInterstitialADFailed", "");
				}
			});
    }

    public static void onWatchRewardFailed(final String strError)
    {
	    Logger.logInfo("AD", "onWatchRewardFalied " + strError);
		runOnGameThread(
			new Runnable()
			{
				public void run()
				{
					Logger.logInfo("AD", "run callSystemCommand WatchRewardVideoFailed " + strError);
					callSystemCommand("WatchRewardVideoFailed", strError);
				}
			});
    }

    public static void onWatchRewardOver(final String strItem, final int accountType)
    {
	    Logger.logInfo("AD", "onWatchRewardVideoOver " + strItem + " " + Integer.toString(accountType));
	    // Item and account type are joined with "^", so "coins" and 2 give "coins^2".
	    final String rewardInfo = strItem + "^" + Integer.toString(accountType);
		runOnGameThread(
			new Runnable()
			{
				public void run()
				{
					Logger.logInfo("AD", "run callSystemCommand WatchRewardVideoOver " + rewardInfo);
					callSystemCommand("WatchRewardVideoOver", rewardInfo);
				}
			});
    }

	public static void purge()
	{
		// Only the native side is released here; unlike AudioEngine.purge, nothing on the Java
		// side is freed.
		MainActivity.getInstance().getGlView().queueEvent(
		new Runnable()
		{
			public void run()
			{
				releaseJNI();
			}
		});
	}

	public static void onBackKeyPressed()
	{
		// An exception from queueing, such as getGlView returning null, is swallowed, so that back
		// press is silently dropped.
		try
		{
			runOnGameThread(
				new Runnable()
				{
					public void run()
					{
						callOnBackKeyPressed();
					}
				});
		}
		catch(Exception ex)
		{
		}
	}

    public static void openURL(final String url)
    {
		Logger.logInfo("GameUtils", "openURL: " + url);
	    runOnGameThread(
			new Runnable()
			{
				public void run()
				{
					try
                    {
	                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		                MainActivity.getInstance().startActivity(browserIntent);
                    }
					catch(Exception ex)
                    {
						if( url.indexOf("market://") != -1 )
						{
							String _url = "http://play.google.com/store/apps/details?" + url.substring("market://details?".length());
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
							MainActivity.getInstance().startActivity(Intent.createChooser(browserIntent, MainActivity.getInstance().getOpenUrlTip()));
	                    }
						else
							Logger.logError("OpenURL", "OpenURL error:" + url);
                    }
				}
			}
		);
    }

	/**
	 * Every call to these natives in this class except initJNI is made from a runnable queued on
	 * the GL view's thread.
	 */
	private static native void initJNI();
	private static native void releaseJNI();
	private static native void callOnResume();
	private static native void callOnPause();
	private static native void callOnBuyProductSucceed(String productID);
	private static native void callSystemCommand(String command, String customInfo);
	private static native boolean callOnBackKeyPressed();
}
