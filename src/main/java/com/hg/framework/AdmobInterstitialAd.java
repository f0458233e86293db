package com.hg.framework;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import e2.l_2;
import o2.a_2;
import o2.b_2;

/**
 * One interstitial: loads through the SDK, keeps the loaded ad and shows it on FrameworkWrapper's
 * activity.
 */
public class AdmobInterstitialAd
{
    private final boolean useDfp;
    private final String adUnitId;
    private b_2 loadCallback;
    private l_2 fullScreenCallback;
    private a_2 loadedAd;

    public AdmobInterstitialAd(boolean useDfp, String adUnitId)
    {
        this.useDfp = useDfp;
        this.adUnitId = adUnitId;
    }

    public void setCallbacks(b_2 loadCallback, l_2 fullScreenCallback)
    {
        this.loadCallback = loadCallback;
        this.fullScreenCallback = fullScreenCallback;
    }

    /**
     * A loaded ad is kept and given the full-screen callback before the load callback hears of it.
     */
    public void load()
    {
        a_2.load(FrameworkWrapper.getActivity(), adUnitId, useDfp ? new AdManagerAdRequest() : new AdRequest(), new b_2()
        {
            @Override
            public void a(com.google.android.gms.ads.LoadAdError error)
            {
                loadCallback.a(error);
            }

            @Override
            public void b(a_2 interstitialAd)
            {
                loadedAd = interstitialAd;
                loadedAd.setFullScreenContentCallback(fullScreenCallback);
                loadCallback.b(interstitialAd);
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
