package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's reward (V4VC) listener.
 */
public interface AdColonyV4VCListener
{
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
