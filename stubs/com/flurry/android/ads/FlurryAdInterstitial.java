package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Flurry's interstitial: a fetch is ready once the main looper has run, and a
 * display uses it up.
 */
public class FlurryAdInterstitial
{
    private boolean ready = false;

    public FlurryAdInterstitial(Context context, String adSpace)
    {
    }

    public void fetchAd()
    {
        new Handler(Looper.getMainLooper()).post(() -> ready = true);
    }

    public boolean isReady()
    {
        return ready;
    }

    public void displayAd()
    {
        // Nothing is shown here; the SDK puts the ad on screen.
        ready = false;
    }

    public void destroy()
    {
        ready = false;
    }
}
