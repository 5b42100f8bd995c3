package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's reward: a() is true when the video was watched to the end.
 */
public class AdColonyV4VCReward
{
    private final boolean success;

    AdColonyV4VCReward(boolean success)
    {
        this.success = success;
    }

    public boolean a()
    {
        return success;
    }
}
