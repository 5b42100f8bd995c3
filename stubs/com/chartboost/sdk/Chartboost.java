package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK: nothing is fetched. An interstitial cached for a location is
 * there once the main looper has run; a shown one stays on screen until the back key closes it.
 * startWithAppId begins a new session.
 */
public class Chartboost
{
    private static ChartboostDelegate delegate = new ChartboostDelegate() {};
    private static final Set<String> cached = new HashSet<String>();
    private static boolean adOnScreen = false;

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        cached.clear();
        adOnScreen = false;
    }

    /**
     * The level is ignored here, as this stub logs nothing; the SDK filters its own logging by it.
     */
    public static void setLoggingLevel(CBLogging.Level level)
    {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate)
    {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity)
    {
    }

    public static void onStart(Activity activity)
    {
    }

    public static void onResume(Activity activity)
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onStop(Activity activity)
    {
    }

    public static void onDestroy(Activity activity)
    {
    }

    /** Closes the interstitial on screen: true only when there was one. */
    public static boolean onBackPressed()
    {
        boolean closed = adOnScreen;
        adOnScreen = false;
        return closed;
    }

    public static boolean hasInterstitial(String location)
    {
        return cached.contains(location);
    }

    public static void showInterstitial(String location)
    {
        if (cached.contains(location) && delegate.shouldDisplayInterstitial(location))
        {
            cached.remove(location);
            adOnScreen = true;
        }
    }

    public static void cacheInterstitial(String location)
    {
        if (!delegate.shouldRequestInterstitial(location))
            return;
        new Handler(Looper.getMainLooper()).post(() -> {
            cached.add(location);
            delegate.didCacheInterstitial(location);
        });
    }
}
