package com.inmobi.ads;

/**
 * Stand-in for InMobi's load failure status; the stand-in's loads do not fail.
 */
public class InMobiAdRequestStatus
{
}
