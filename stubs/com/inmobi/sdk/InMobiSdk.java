package com.inmobi.sdk;

import android.content.Context;

/**
 * Stand-in for the InMobi SDK: nothing is fetched.
 */
public class InMobiSdk
{
    public static void init(Context context, String accountId)
    {
    }
}
