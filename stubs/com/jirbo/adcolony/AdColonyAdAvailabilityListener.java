package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's zone availability listener.
 */
public interface AdColonyAdAvailabilityListener
{
    void onAdColonyAdAvailabilityChange(boolean isZoneAvailable, String zoneId);
}
