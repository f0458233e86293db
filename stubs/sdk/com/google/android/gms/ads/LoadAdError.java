/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError (not served here). getCode() is the error
 * code: 1 invalid request, 2 network error, 3 no fill.
 */
package com.google.android.gms.ads;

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
