package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AdMob's interstitial: a load is ready once the main looper has run, and a show uses
 * it up and closes at once.
 */
public class InterstitialAd
{
    private AdListener listener = new AdListener() {};
    private boolean loaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> loaded = true);
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (!loaded)
            return;
        loaded = false;
        // Here onAdClosed comes during show; the SDK calls it only when the user closes the ad on
        // screen.
        listener.onAdClosed();
    }
}
