package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's AdMob SDK (not served in the version the game uses): nothing is fetched.
 */
public class MobileAds
{
    /**
     * Ignored here; the SDK sets itself up with the application id.
     */
    public static void initialize(Context context, String applicationId)
    {
    }
}
