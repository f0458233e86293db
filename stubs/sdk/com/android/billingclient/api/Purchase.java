/*
 * Stand-in for the Google Play Billing Library's Purchase (not served here), read from the
 * purchase's JSON: a() the JSON, b() the state (PURCHASED when the JSON's purchaseState is 0),
 * c() the purchase token, d() the signature, e() acknowledged.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
    public static final class PurchaseState
    {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject receipt;

    public Purchase(String originalJson, String signature) throws JSONException
    {
        this.originalJson = originalJson;
        this.signature = signature;
        this.receipt = new JSONObject(originalJson);
    }

    public String a()
    {
        return originalJson;
    }

    public int b()
    {
        // Any state but 0, a missing one included, counts as PENDING here, and the library's
        // UNSPECIFIED_STATE is absent.
        return receipt.optInt("purchaseState", -1) == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public String c()
    {
        return receipt.optString("purchaseToken", null);
    }

    public String d()
    {
        return signature;
    }

    public boolean e()
    {
        return receipt.optBoolean("acknowledged", false);
    }
}
