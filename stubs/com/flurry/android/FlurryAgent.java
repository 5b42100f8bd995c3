package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: nothing is sent. build starts the session, and each
 * event logged in it is written to the log (tag "FlurryAgent") when logging is enabled.
 */
public class FlurryAgent
{
    private static boolean sessionStarted = false;
    private static boolean logEnabled = false;
    private static int logLevel = Log.WARN;

    public static class Builder
    {
        private boolean logEnabled = false;
        private int logLevel = Log.WARN;

        public Builder withLogEnabled(boolean logEnabled)
        {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withLogLevel(int logLevel)
        {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Ignored here; the SDK uses it as the session timeout.
         */
        public Builder withContinueSessionMillis(long millis)
        {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture)
        {
            return this;
        }

        public Builder withPulseEnabled(boolean pulseEnabled)
        {
            return this;
        }

        public void build(Context context, String apiKey)
        {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
            sessionStarted = true;
        }
    }

    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        // Here an event only reaches the log, with logging on; the SDK records it to send whatever
        // the log setting.
        if (sessionStarted && logEnabled)
            Log.println(logLevel, "FlurryAgent", "logEvent " + eventId + " " + parameters);
    }
}
