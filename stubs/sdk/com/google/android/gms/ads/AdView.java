/*
 * Stand-in for the Google Mobile Ads SDK's banner view (not served here): a plain solid block of
 * the ad's size. A load posts its answer to the main looper (an empty ad unit id is an invalid
 * request); a tap opens the ad and closes it again.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
    private final String adUnitId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean paused;

    /**
     * The SDK's AdView takes only a context, with setAdSize and setAdUnitId; here both are fixed
     * at construction.
     */
    public AdView(Context context, String adUnitId, AdSize adSize)
    {
        super(context);
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        setBackgroundColor(0xFF2E7D32);
        setOnClickListener(view -> {
            if (adListener != null)
            {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
    }

    public void setAdListener(AdListener listener)
    {
        adListener = listener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null)
            {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty())
            {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST));
            }
            else
            {
                adListener.onAdLoaded();
            }
        });
    }

    public void pause()
    {
        paused = true;
    }

    public void resume()
    {
        paused = false;
    }

    /**
     * isPaused is not in the SDK; it lets tests see pause and resume.
     */
    public boolean isPaused()
    {
        return paused;
    }

    public void destroy()
    {
        adListener = null;
    }
}
