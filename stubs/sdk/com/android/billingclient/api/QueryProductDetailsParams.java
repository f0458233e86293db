/*
 * Stand-in for the Google Play Billing Library's QueryProductDetailsParams (not served here): the
 * products whose details are asked for. Every product here is of the in-app type.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams
{
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList)
    {
        this.productList = productList;
    }

    public static Builder a()
    {
        return new Builder();
    }

    public static class Builder
    {
        private List<Product> productList = new ArrayList<>();

        public Builder setProductList(List<Product> products)
        {
            productList = new ArrayList<>(products);
            return this;
        }

        public QueryProductDetailsParams a()
        {
            // An empty list builds here; the library refuses one.
            return new QueryProductDetailsParams(productList);
        }
    }

    public static class Product
    {
        final String productId;

        private Product(String productId)
        {
            this.productId = productId;
        }

        public static Builder a()
        {
            return new Builder();
        }

        public static class Builder
        {
            private String productId;

            /** The product id. */
            public Builder b(String id)
            {
                productId = id;
                return this;
            }

            /** The product type. */
            public Builder c(String productType)
            {
                // The type is dropped and never required; the library's product builder throws
                // without it.
                return this;
            }

            public Product a()
            {
                return new Product(productId);
            }
        }
    }
}
