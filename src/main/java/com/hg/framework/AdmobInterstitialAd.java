/*
 * Loads one interstitial for a fixed unit id and picks an Ad Manager or AdMob request by useDfp.
 * setCallbacks must come before load, since both load answers call loadCallback directly. The SDK
 * answers in an anonymous callback, which stores the ad, attaches the full-screen callback and
 * then passes the result on. show works only after that, when isReady is true.
 */
package com.hg.framework;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * One interstitial: loads through the SDK, keeps the loaded ad and shows it on FrameworkWrapper's
 * activity.
 */
public class AdmobInterstitialAd
{
    private final boolean useDfp;
    private final String adUnitId;
    private InterstitialAdLoadCallback loadCallback;
    private FullScreenContentCallback fullScreenCallback;
    private InterstitialAd loadedAd;

    public AdmobInterstitialAd(boolean useDfp, String adUnitId)
    {
        this.useDfp = useDfp;
        this.adUnitId = adUnitId;
    }

    public void setCallbacks(InterstitialAdLoadCallback loadCallback, FullScreenContentCallback fullScreenCallback)
    {
        // Both are read when the load answers, so callbacks set after load but before its answer
        // still receive it.
        this.loadCallback = loadCallback;
        this.fullScreenCallback = fullScreenCallback;
    }

    /**
     * A loaded ad is kept and given the full-screen callback before the load callback hears of it.
     */
    public void load()
    {
        InterstitialAd.load(FrameworkWrapper.getActivity(), adUnitId, useDfp ? new AdManagerAdRequest() : new AdRequest(), new InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError error)
            {
                loadCallback.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd)
            {
                // Stored first so isReady is already true when loadCallback hears of the ad.
                loadedAd = interstitialAd;
                loadedAd.setFullScreenContentCallback(fullScreenCallback);
                loadCallback.onAdLoaded(interstitialAd);
            }
        });
    }

    public boolean isReady()
    {
        return loadedAd != null;
    }

    public void show()
    {
        loadedAd.show(FrameworkWrapper.getActivity());
    }
}
