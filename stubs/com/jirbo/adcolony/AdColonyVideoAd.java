package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's interstitial video, played from the first configured zone.
 */
public class AdColonyVideoAd extends AdColonyAd
{
    private AdColonyAdListener listener;

    public AdColonyVideoAd()
    {
        super(AdColony.zones.length > 0 ? AdColony.zones[0] : null);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener)
    {
        this.listener = listener;
        return this;
    }

    /** Shows the video: started, then the attempt finished. */
    public void j()
    {
        shown = AdColony.play(zoneId);
        if (shown)
            listener.onAdColonyAdStarted(this);
        listener.onAdColonyAdAttemptFinished(this);
    }
}
