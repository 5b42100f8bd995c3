package com.heyzap.sdk.ads;

import android.app.Activity;

/**
 * Stand-in for the Heyzap SDK: nothing is fetched. start begins a new session and, as the SDK
 * does by itself, fetches an interstitial. A displayed ad stays on screen until the back key
 * closes it.
 */
public class HeyzapAds
{
    static boolean adOnScreen = false;

    public static void start(String publisherId, Activity activity)
    {
        adOnScreen = false;
        VideoAd.available = false;
        InterstitialAd.available = false;
        InterstitialAd.fetch();
    }

    /** Closes the ad on screen: true only when there was one. */
    public static boolean onBackPressed()
    {
        boolean closed = adOnScreen;
        adOnScreen = false;
        return closed;
    }
}
