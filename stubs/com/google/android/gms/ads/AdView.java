package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's banner view: it shows nothing.
 */
public class AdView
{
    public void pause()
    {
    }

    public void resume()
    {
    }

    /**
     * Nothing loads here, while the SDK fetches a banner into the view.
     */
    public void loadAd(AdRequest request)
    {
    }

    public void destroy()
    {
    }
}
