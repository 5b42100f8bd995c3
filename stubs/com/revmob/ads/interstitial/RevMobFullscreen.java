package com.revmob.ads.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.revmob.RevMobAdsListener;

/**
 * Stand-in for RevMob's fullscreen ad: loaded (listener a()) once the main looper has run; a()
 * shows it, which uses it up: displayed (d()), then dismissed (b()).
 */
public class RevMobFullscreen
{
    private final RevMobAdsListener listener;
    private boolean loaded = false;

    public RevMobFullscreen(RevMobAdsListener listener)
    {
        this.listener = listener;
        // The ad counts as loaded with no network request, unlike RevMob, which downloads it.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.a();
        });
    }

    public void a()
    {
        if (!loaded)
            return;
        loaded = false;
        listener.d();
        listener.b();
    }
}
