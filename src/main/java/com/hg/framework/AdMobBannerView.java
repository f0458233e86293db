/*
 * Holds one SDK banner and the listener that outlives it. createAdView builds the AdView on
 * FrameworkWrapper's current activity, so that activity must be set first, and it reattaches any
 * listener already stored. destroyAdView drops only the view, so a later createAdView gets the
 * same listener back, while destroy also forgets the listener. While no view exists, loadAd, pause
 * and resume do nothing.
 */
package com.hg.framework;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

/**
 * Wraps the SDK's banner view. The view can be destroyed and made again while the listener stays.
 */
public class AdMobBannerView
{
    private AdView adView;
    private AdListener adListener;
    private boolean useDfp;

    public AdMobBannerView(boolean useDfp, String adUnitId, AdSize adSize)
    {
        createAdView(useDfp, adUnitId, adSize);
    }

    /**
     * Makes the banner view on FrameworkWrapper's activity, with the listener if one is set.
     */
    public void createAdView(boolean useDfp, String adUnitId, AdSize adSize)
    {
        // Kept for loadAd, which picks the request type from the most recent createAdView.
        this.useDfp = useDfp;
        adView = new AdView(FrameworkWrapper.getActivity(), adUnitId, adSize);
        if (adListener != null)
        {
            adView.setAdListener(adListener);
        }
    }

    /** The banner view, or null once it has been destroyed. */
    public View getAdView()
    {
        return adView;
    }

    public void destroyAdView()
    {
        if (adView != null)
        {
            adView.destroy();
            adView = null;
        }
    }

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
        // With no view the listener is only stored, and createAdView attaches it later.
        if (adView != null)
        {
            adView.setAdListener(listener);
        }
    }

    /** Loads an ad with the Ad Manager request when DFP is used, else with the AdMob request. */
    public void loadAd()
    {
        if (adView != null)
        {
            adView.loadAd(useDfp ? new AdManagerAdRequest() : new AdRequest());
        }
    }

    public void pause()
    {
        if (adView != null)
        {
            adView.pause();
        }
    }

    public void resume()
    {
        if (adView != null)
        {
            adView.resume();
        }
    }

    public void destroy()
    {
        destroyAdView();
        // Cleared after the view, so a later createAdView starts with no listener.
        adListener = null;
    }
}
