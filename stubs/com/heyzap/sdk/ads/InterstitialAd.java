package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Heyzap's interstitial: fetched by the SDK itself, at start and after each display.
 */
public class InterstitialAd
{
    static boolean available = false;

    static void fetch()
    {
        new Handler(Looper.getMainLooper()).post(() -> available = true);
    }

    public static void display(Activity activity)
    {
        if (!available)
            return;
        available = false;
        HeyzapAds.adOnScreen = true;
        fetch();
    }
}
