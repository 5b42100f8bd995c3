package com.jirbo.adcolony;

/**
 * Stand-in for AdColony's ad: what it reports of itself once played, a() shown, b() no fill.
 */
public class AdColonyAd
{
    final String zoneId;
    boolean shown = false;

    AdColonyAd(String zoneId)
    {
        this.zoneId = zoneId;
    }

    public boolean a()
    {
        return shown;
    }

    public boolean b()
    {
        return !shown;
    }
}
