/*
 * Stand-in for the Google Play Billing Library's ProductDetails (not served here): a() the one-time
 * offer, b() the product id, d() the title.
 */
package com.android.billingclient.api;

public class ProductDetails
{
    /** a() the currency code, b() the formatted price, c() the price in micros. */
    public static class OneTimePurchaseOfferDetails
    {
        private final String formattedPrice;
        private final long priceMicros;
        private final String currencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceMicros, String currencyCode)
        {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }

        public String a()
        {
            return currencyCode;
        }

        public String b()
        {
            return formattedPrice;
        }

        public long c()
        {
            return priceMicros;
        }
    }

    private final String productId;
    private final String title;
    private final OneTimePurchaseOfferDetails offerDetails;

    /**
     * Built from plain fields and always given a one-time offer; the library parses JSON, and its
     * offer is null for subscription products.
     */
    public ProductDetails(String productId, String title, String formattedPrice, long priceMicros, String currencyCode)
    {
        this.productId = productId;
        this.title = title;
        this.offerDetails = new OneTimePurchaseOfferDetails(formattedPrice, priceMicros, currencyCode);
    }

    public OneTimePurchaseOfferDetails a()
    {
        return offerDetails;
    }

    public String b()
    {
        return productId;
    }

    public String d()
    {
        return title;
    }
}
