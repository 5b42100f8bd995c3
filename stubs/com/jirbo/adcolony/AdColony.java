package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK: nothing is fetched. Each configured zone fills once the main
 * looper has run and tells the availability listeners; a show empties the zone, which refills the
 * same way. configure starts a new session.
 */
public class AdColony
{
    static String[] zones = {};
    private static final Set<String> filledZones = new HashSet<String>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
    {
        zones = zoneIds;
        filledZones.clear();
        availabilityListeners.clear();
        v4vcListeners.clear();
        for (String zoneId : zoneIds)
            refill(zoneId);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener)
    {
        v4vcListeners.add(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
    {
        availabilityListeners.add(listener);
    }

    /** Pause. */
    public static void c()
    {
    }

    public static void resume(Activity activity)
    {
    }

    /** Uses up the zone's ad, if it has one, and starts its refill. */
    static boolean play(String zoneId)
    {
        if (!filledZones.contains(zoneId))
            return false;
        setFilled(zoneId, false);
        refill(zoneId);
        return true;
    }

    private static void refill(String zoneId)
    {
        new Handler(Looper.getMainLooper()).post(() -> setFilled(zoneId, true));
    }

    private static void setFilled(String zoneId, boolean filled)
    {
        if (filled)
            filledZones.add(zoneId);
        else
            filledZones.remove(zoneId);
        for (AdColonyAdAvailabilityListener listener : availabilityListeners)
            listener.onAdColonyAdAvailabilityChange(filled, zoneId);
    }
}
