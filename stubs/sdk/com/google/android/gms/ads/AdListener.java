/*
 * Stand-in for the Google Mobile Ads SDK's ad listener (not served here). Every event is empty
 * until a subclass takes it.
 */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClicked and onAdImpression events.
 */
public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(LoadAdError error)
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdClosed()
    {
    }
}
