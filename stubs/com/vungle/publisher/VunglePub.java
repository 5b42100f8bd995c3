package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Vungle SDK: nothing is fetched. init starts a new session and caches an ad,
 * playable once the main looper has run; a play uses it up, is watched to the end, and the next ad
 * is cached.
 */
public class VunglePub
{
    private static final VunglePub instance = new VunglePub();
    private EventListener[] listeners = {};
    private boolean playable = false;

    public static VunglePub getInstance()
    {
        return instance;
    }

    /**
     * The appId is ignored and nothing is downloaded, unlike Vungle, which fetches ads from its
     * servers.
     */
    public void init(Context context, String appId)
    {
        playable = false;
        cacheAd();
    }

    public void setEventListeners(EventListener... eventListeners)
    {
        listeners = eventListeners;
    }

    public boolean isAdPlayable()
    {
        return playable;
    }

    public void playAd()
    {
        playAd(new AdConfig());
    }

    public void playAd(AdConfig config)
    {
        if (!playable)
        {
            for (EventListener listener : listeners)
                listener.onAdUnavailable("No ad cached");
            return;
        }
        setPlayable(false);
        for (EventListener listener : listeners)
        {
            listener.onAdStart();
            // Always reports a complete view with no click, whatever the viewer does.
            listener.onAdEnd(true, false);
        }
        cacheAd();
    }

    /**
     * Empty in this stub, unlike Vungle, which pauses its work with the activity.
     */
    public void onPause()
    {
    }

    public void onResume()
    {
    }

    private void cacheAd()
    {
        new Handler(Looper.getMainLooper()).post(() -> setPlayable(true));
    }

    private void setPlayable(boolean isPlayable)
    {
        playable = isPlayable;
        for (EventListener listener : listeners)
            listener.onAdPlayableChanged(isPlayable);
    }
}
