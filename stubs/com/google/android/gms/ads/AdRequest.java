package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request: the stand-in's ads load the same whatever is asked.
 */
public class AdRequest
{
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder
    {
        /**
         * The id is ignored here; the SDK serves test ads to a device added this way.
         */
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
