/*
 * Stand-in for the Google Play Billing Library's purchases-updated listener (not served here),
 * under the name this project calls: hears how each billing flow ended.
 */
package p1;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface i_2
{
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
