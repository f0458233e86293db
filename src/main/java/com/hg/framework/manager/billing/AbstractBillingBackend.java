/*
 * Reads the item table once, in the constructor, managed items first and consumable ones second,
 * into three maps and a set. Subclasses use these to turn identifiers between the game's side and
 * the store's. items holds one empty ItemData per store id for the subclass to fill. Unmapped ids
 * pass through unchanged, so a lookup never returns null for a non-null id.
 */
package com.hg.framework.manager.billing;

import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Base of the billing backends. Reads the items from billingmanager.managed.item.&lt;i&gt; and
 * billingmanager.consumable.item.&lt;i&gt;, i = 0, 1, 2... up to the first missing index. A value is
 * "&lt;external id&gt;;&lt;store id&gt;", or one id that serves as both.
 */
public abstract class AbstractBillingBackend
{
    protected final String moduleIdentifier;

    /** The registered items by store (local) identifier. */
    protected final HashMap<String, ItemData> items = new HashMap<>();

    private final HashMap<String, String> localByExternal = new HashMap<>();
    private final HashMap<String, String> externalByLocal = new HashMap<>();
    private final HashSet<String> consumableItems = new HashSet<>();

    public AbstractBillingBackend(String backendId, HashMap<String, String> properties)
    {
        moduleIdentifier = backendId;
        readItems("billingmanager.managed.item.", properties, false);
        readItems("billingmanager.consumable.item.", properties, true);
    }

    private void readItems(String keyPrefix, HashMap<String, String> properties, boolean consumable)
    {
        // Stops at the first missing index: with item.0 and item.2 set, only item.0 is read.
        for (int i = 0; ; ++i)
        {
            String value = FrameworkWrapper.getStringProperty(keyPrefix + i, properties, null);
            if (value == null)
            {
                return;
            }
            // Split into at most two parts and trimmed, so "gold ; store_gold" gives external gold
            // and store id store_gold, and "a;b;c" gives store id b;c.
            String[] ids = value.split(";", 2);
            String externalId = ids[0].trim();
            String localId = (ids.length > 1) ? ids[1].trim() : externalId;
            // A repeated store id replaces its ItemData and mappings. An id listed as both managed
            // and consumable stays consumable, since the set is only ever added to.
            items.put(localId, new ItemData());
            localByExternal.put(externalId, localId);
            externalByLocal.put(localId, externalId);
            if (consumable)
            {
                consumableItems.add(localId);
            }
        }
    }

    /** The store identifier of the game's item; an unknown identifier maps to itself. */
    public String getLocalItemIdentifier(String externalItemIdentifier)
    {
        return localByExternal.getOrDefault(externalItemIdentifier, externalItemIdentifier);
    }

    /** The game's identifier of the store item; an unknown identifier maps to itself. */
    public String getExternalItemIdentifier(String localItemIdentifier)
    {
        return externalByLocal.getOrDefault(localItemIdentifier, localItemIdentifier);
    }

    public boolean isConsumeableItem(String localItemIdentifier)
    {
        return consumableItems.contains(localItemIdentifier);
    }

    /** Adds a line for each registered item to a debug log. */
    protected void appendItemsInfo(StringBuilder sb)
    {
        // HashMap order is unspecified, so lines such as "    Item: gold -> store_gold (managed)"
        // may come in any order.
        for (Map.Entry<String, String> item : externalByLocal.entrySet())
        {
            sb.append("    Item: ").append(item.getValue()).append(" -> ").append(item.getKey());
            sb.append(isConsumeableItem(item.getKey()) ? " (consumable)\n" : " (managed)\n");
        }
    }

    public abstract void init();

    public abstract void dispose();

    public abstract void isBillingSupported();

    public abstract void requestItemInformation();

    public abstract void requestPurchase(String itemIdentifier);

    public abstract void consumePurchase(String itemIdentifier);

    public abstract void requestRestoreTransactions();
}
