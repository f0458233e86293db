/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError (not served here). getCode() is one of
 * AdRequest's error codes.
 */
package com.google.android.gms.ads;

/**
 * Only the code is kept; there is no message or domain.
 */
public class LoadAdError
{
    private final int code;

    public LoadAdError(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
