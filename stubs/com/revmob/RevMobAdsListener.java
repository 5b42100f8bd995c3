package com.revmob;

/**
 * Stand-in for RevMob's listener: a(String) not received, b() dismissed, c() clicked, d() displayed,
 * a() loaded, b(String) session not started, e() session started; each does nothing by default.
 */
public class RevMobAdsListener
{
    public void a(String message)
    {
    }

    public void b()
    {
    }

    public void c()
    {
    }

    public void d()
    {
    }

    public void a()
    {
    }

    public void b(String message)
    {
    }

    public void e()
    {
    }
}
