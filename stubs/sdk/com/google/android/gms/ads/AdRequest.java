/*
 * Stand-in for the Google Mobile Ads SDK's AdMob ad request (not served here), with the SDK's load
 * error codes.
 */
package com.google.android.gms.ads;

/**
 * No Builder here; requests are created directly.
 */
public class AdRequest
{
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
}
