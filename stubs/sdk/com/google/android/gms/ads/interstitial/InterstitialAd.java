/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad (not served here). A load posts its
 * answer to the main looper (an empty ad unit id is an invalid request); show posts "showed", then
 * "dismissed", as if the user closed the ad at once.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd
{
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
            {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST));
            }
            else
            {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        fullScreenContentCallback = callback;
    }

    /**
     * Ignores the activity and can be shown any number of times; the SDK shows each ad once and
     * reports later shows as failures.
     */
    public void show(Activity activity)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fullScreenContentCallback != null)
            {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
