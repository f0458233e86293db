/*
 * Stand-in for the Google Mobile Ads SDK's interstitial load callback (not served here), under the
 * name this project calls: a() the load failed, b() the ad loaded.
 */
package o2;

import com.google.android.gms.ads.LoadAdError;

public abstract class b_2
{
    public void a(LoadAdError error)
    {
    }

    public void b(a_2 interstitialAd)
    {
    }
}
