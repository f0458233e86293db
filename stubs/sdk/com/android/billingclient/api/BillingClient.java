/*
 * Stand-in for the Google Play Billing Library's BillingClient (not served here), with the member
 * names this project calls. It plays the store on this device and posts every answer to the main
 * looper. Nobody pays here: a billing flow starts OK and ends USER_CANCELED with no purchase,
 * unless a test has set the next answer. A delivered purchase becomes owned; consume and
 * acknowledge answer OK for an owned purchase's token, consume removes it, and ITEM_NOT_OWNED
 * answers any other token.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import p1.a_2;
import p1.d_2;
import p1.e_2;
import p1.i_2;
import p1.j_2;

public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public interface ProductDetailsResponseListener
    {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
    }

    public interface PurchasesResponseListener
    {
        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener
    {
        void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener
    {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    private static final LinkedHashMap<String, ProductDetails> listedProducts = new LinkedHashMap<>();
    private static final LinkedHashMap<String, Purchase> ownedPurchases = new LinkedHashMap<>();
    private static int nextFlowResponse = BillingResponseCode.USER_CANCELED;
    private static Purchase nextFlowPurchase;

    private final i_2 purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(i_2 purchasesUpdatedListener)
    {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the library's client binds to the Play Store service through
     * it.
     */
    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static class Builder
    {
        private i_2 listener;

        public Builder setListener(i_2 purchasesUpdatedListener)
        {
            listener = purchasesUpdatedListener;
            return this;
        }

        /** Enables pending purchases. */
        public Builder b()
        {
            return this;
        }

        /** Builds the client. */
        public BillingClient a()
        {
            // Builds even with no listener set and without b(); the library's build throws in both
            // cases.
            return new BillingClient(listener);
        }
    }

    /** Lists a product in the store, as its developer does. */
    public static synchronized void listProduct(ProductDetails productDetails)
    {
        listedProducts.put(productDetails.b(), productDetails);
    }

    /** For tests only: how the next billing flow ends; an OK answer delivers the purchase. */
    public static synchronized void setNextFlowAnswer(int responseCode, Purchase purchase)
    {
        nextFlowResponse = responseCode;
        nextFlowPurchase = purchase;
    }

    /** For tests only: a purchase that the user owns already. */
    public static synchronized void addOwnedPurchase(Purchase purchase)
    {
        ownedPurchases.put(purchase.c(), purchase);
    }

    /** For tests only: a store with no products, no purchases and nobody paying. */
    public static synchronized void resetStore()
    {
        listedProducts.clear();
        ownedPurchases.clear();
        setNextFlowAnswer(BillingResponseCode.USER_CANCELED, null);
    }

    private static BillingResult result(int responseCode)
    {
        return new BillingResult(responseCode);
    }

    /**
     * Every call on this client works before this one and after c(); the library's client answers
     * SERVICE_DISCONNECTED while it is not connected.
     */
    public void startConnection(d_2 listener)
    {
        // Setup always answers OK and onBillingServiceDisconnected is never called, unlike the
        // library, whose connection can fail or drop.
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /** Ends the connection; the stand-in holds nothing to release. */
    public void c()
    {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        ArrayList<String> queried = new ArrayList<>();
        params.productList.forEach(product -> queried.add(product.productId));
        ArrayList<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class)
        {
            for (ProductDetails listed : listedProducts.values())
            {
                if (queried.contains(listed.b()))
                {
                    found.add(listed);
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * The activity and params are ignored; the library sells the products named in params.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        final int responseCode;
        final Purchase purchase;
        synchronized (BillingClient.class)
        {
            responseCode = nextFlowResponse;
            purchase = nextFlowPurchase;
            setNextFlowAnswer(BillingResponseCode.USER_CANCELED, null);
        }
        mainHandler.post(() -> {
            List<Purchase> delivered = null;
            if (responseCode == BillingResponseCode.OK && purchase != null)
            {
                addOwnedPurchase(purchase);
                delivered = Collections.singletonList(purchase);
            }
            purchasesUpdatedListener.onPurchasesUpdated(result(responseCode), delivered);
        });
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(j_2 params, PurchasesResponseListener listener)
    {
        ArrayList<Purchase> owned;
        synchronized (BillingClient.class)
        {
            owned = new ArrayList<>(ownedPurchases.values());
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public void consumeAsync(e_2 params, ConsumeResponseListener listener)
    {
        String token = params.getPurchaseToken();
        mainHandler.post(() -> {
            boolean owned;
            synchronized (BillingClient.class)
            {
                owned = ownedPurchases.remove(token) != null;
            }
            listener.onConsumeResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
        });
    }

    public void acknowledgePurchase(a_2 params, AcknowledgePurchaseResponseListener listener)
    {
        String token = params.getPurchaseToken();
        mainHandler.post(() -> {
            boolean owned;
            synchronized (BillingClient.class)
            {
                // Acknowledging marks nothing: the purchase's e() still reads false from its JSON,
                // where a purchase the library queries again shows as acknowledged.
                owned = ownedPurchases.containsKey(token);
            }
            listener.onAcknowledgePurchaseResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }
}
