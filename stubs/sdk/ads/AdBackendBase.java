/*
 * Stand-in for the Google Mobile Ads SDK's ad listener (not served here), under the name this
 * project calls. Every event is empty until a subclass takes it.
 */
package ads;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdBackendBase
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
