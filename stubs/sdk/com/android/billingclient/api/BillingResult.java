/*
 * Stand-in for the Google Play Billing Library's BillingResult (not served here): b() is the
 * response code, one of BillingClient.BillingResponseCode.
 */
package com.android.billingclient.api;

/**
 * The library's result also carries a debug message; none here.
 */
public class BillingResult
{
    private final int responseCode;

    public BillingResult(int responseCode)
    {
        this.responseCode = responseCode;
    }

    public int b()
    {
        return responseCode;
    }
}
