package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Heyzap's video ad: a fetch is available once the main looper has run, and a
 * display uses it up.
 */
public class VideoAd
{
    static boolean available = false;

    public static void fetch()
    {
        new Handler(Looper.getMainLooper()).post(() -> available = true);
    }

    public static boolean isAvailable()
    {
        return available;
    }

    public static void display(Activity activity)
    {
        if (!available)
            return;
        available = false;
        HeyzapAds.adOnScreen = true;
    }
}
