package com.chartboost.sdk;

/**
 * Stand-in for Chartboost's delegate: the callbacks the game overrides. The should* questions
 * answer yes and the others do nothing by default.
 */
public abstract class ChartboostDelegate
{
    public boolean shouldRequestInterstitial(String location)
    {
        return true;
    }

    public boolean shouldDisplayInterstitial(String location)
    {
        return true;
    }

    public void didCacheInterstitial(String location)
    {
    }

    public boolean shouldDisplayRewardedVideo(String location)
    {
        return true;
    }

    public void didCompleteRewardedVideo(String location, int reward)
    {
    }

    public void didDismissRewardedVideo(String location)
    {
    }
}
