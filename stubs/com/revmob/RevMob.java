package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.interstitial.RevMobFullscreen;

/**
 * Stand-in for the RevMob SDK's session: nothing is fetched. The session reports itself started
 * (e()) once the main looper has run.
 */
public class RevMob
{
    public static RevMob a(Activity activity, RevMobAdsListener listener, String mediaId)
    {
        new Handler(Looper.getMainLooper()).post(listener::e);
        return new RevMob();
    }

    /** Loads a fullscreen ad. */
    public RevMobFullscreen a(Activity activity, RevMobAdsListener listener)
    {
        return new RevMobFullscreen(listener);
    }
}
