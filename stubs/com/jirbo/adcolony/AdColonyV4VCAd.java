package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's reward video: p() plays it, and a video watched to the end rewards
 * every V4VC listener.
 */
public class AdColonyV4VCAd extends AdColonyAd
{
    public AdColonyV4VCAd(String zoneId)
    {
        super(zoneId);
    }

    /** j() and k() are options of the video, which the stand-in has none of. */
    public AdColonyV4VCAd j()
    {
        return this;
    }

    public AdColonyV4VCAd k()
    {
        return this;
    }

    public void p()
    {
        shown = AdColony.play(zoneId);
        if (shown)
            for (AdColonyV4VCListener listener : AdColony.v4vcListeners)
                listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
    }
}
