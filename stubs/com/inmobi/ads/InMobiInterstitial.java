package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for InMobi's interstitial: a load is ready once the main looper has run, and a show
 * uses it up: displayed, then dismissed.
 */
public class InMobiInterstitial
{
    public interface InterstitialAdListener
    {
        void onAdLoadSucceeded(InMobiInterstitial inmobi);

        void onAdLoadFailed(InMobiInterstitial inmobi, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiInterstitial inmobi);

        void onAdDismissed(InMobiInterstitial inmobi);

        void onAdInteraction(InMobiInterstitial inmobi, Map<Object, Object> params);

        void onAdRewardActionCompleted(InMobiInterstitial inmobi, Map<Object, Object> rewards);

        void onUserLeftApplication(InMobiInterstitial inmobi);
    }

    private final InterstitialAdListener listener;
    private boolean ready = false;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void load()
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    public void show()
    {
        if (!ready)
            return;
        ready = false;
        listener.onAdDisplayed(this);
        // Here onAdDismissed follows onAdDisplayed at once, with no interaction, reward or leave
        // callbacks; the SDK calls it only when the user closes the ad.
        listener.onAdDismissed(this);
    }
}
