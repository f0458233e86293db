/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (not served here). There is no ad service to
 * start; the request configuration is kept so that tests can read it.
 */
package com.google.android.gms.ads;

import android.content.Context;

import ads.Request;

public class MobileAds
{
    private static Request requestConfiguration = new Request.Builder().build();

    /** The SDK's version. */
    public static String a()
    {
        return "stand-in";
    }

    /** Initialises the SDK. */
    public static void b(Context context)
    {
    }

    /** Sets the request configuration. */
    public static void c(Request configuration)
    {
        requestConfiguration = configuration;
    }

    public static Request getRequestConfiguration()
    {
        return requestConfiguration;
    }
}
