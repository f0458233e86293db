/*
 * A billing backend keeps one per registered item in AbstractBillingBackend.items and fills it
 * with updateFromProductDetails; until then every getter returns null.
 */
package com.hg.framework.manager.billing;

/**
 * What the store told of one item. Empty until item information arrives; the game is shown the
 * formatted price, so the price in micros and the currency are not kept.
 */
public class ItemData
{
    /**
     * Held as Object, so the backend that stores it must cast it back to its own type.
     */
    private Object productDetails;
    private String itemName;
    private String itemPriceString;

    public Object getProductDetails()
    {
        return productDetails;
    }

    public void updateFromProductDetails(Object details, String name, String priceString, long priceMicros, String currency)
    {
        productDetails = details;
        itemName = name;
        itemPriceString = priceString;
    }

    public String getItemName()
    {
        return itemName;
    }

    public String getItemPriceString()
    {
        return itemPriceString;
    }
}
