/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (not served here). There is no ad service to
 * start; the request configuration is kept so that tests can read it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    /** The SDK's version. */
    public static String getVersion()
    {
        // A fixed string; the SDK returns a VersionInfo.
        return "stand-in";
    }

    /** Initialises the SDK. */
    public static void initialize(Context context)
    {
    }

    /** Sets the request configuration. */
    public static void setRequestConfiguration(RequestConfiguration configuration)
    {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration()
    {
        return requestConfiguration;
    }
}
