/*
 * Stand-in for the Google Play Billing Library's connection listener (not served here), under the
 * name this project calls.
 */
package p1;

import com.android.billingclient.api.BillingResult;

public interface d_2
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
