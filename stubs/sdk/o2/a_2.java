/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad (not served here), under the name this
 * project calls. A load posts its answer to the main looper (an empty ad unit id is an invalid
 * request); show posts "showed", then "dismissed", as if the user closed the ad at once.
 */
package o2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import e2.l_2;

public class a_2
{
    private l_2 fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, b_2 loadCallback)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
            {
                loadCallback.a(new LoadAdError(1));
            }
            else
            {
                loadCallback.b(new a_2());
            }
        });
    }

    public void setFullScreenContentCallback(l_2 callback)
    {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fullScreenContentCallback != null)
            {
                fullScreenContentCallback.e();
                fullScreenContentCallback.b();
            }
        });
    }
}
