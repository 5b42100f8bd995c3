package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener: the callback the game overrides, doing nothing by default.
 */
public abstract class AdListener
{
    /**
     * The SDK's AdListener also has onAdLoaded and onAdFailedToLoad, which this stub lacks.
     */
    public void onAdClosed()
    {
    }
}
