package com.vungle.publisher;

/**
 * Stand-in for Vungle's play settings; the stand-in plays every ad to the end either way.
 */
public class AdConfig
{
    /**
     * Ignored in this stub, unlike Vungle.
     */
    public void setIncentivized(boolean incentivized)
    {
    }
}
