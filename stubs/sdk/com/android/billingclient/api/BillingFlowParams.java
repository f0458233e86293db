/*
 * Stand-in for the Google Play Billing Library's BillingFlowParams (not served here): the products
 * a billing flow sells. The stand-in's flow is answered whatever it sells, so they are not kept.
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams
{
    public static Builder a()
    {
        return new Builder();
    }

    public static class Builder
    {
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list)
        {
            return this;
        }

        /**
         * Builds with any list, even none; the library's build() throws when no product details
         * are given.
         */
        public BillingFlowParams a()
        {
            return new BillingFlowParams();
        }
    }

    public static class ProductDetailsParams
    {
        public static Builder a()
        {
            return new Builder();
        }

        public static class Builder
        {
            public Builder setProductDetails(ProductDetails details)
            {
                return this;
            }

            public ProductDetailsParams a()
            {
                return new ProductDetailsParams();
            }
        }
    }
}
