/*
 * All methods are native and resolve only once the game's library is linked. Each event carries
 * module, the identifier of the sending backend. Purchase events add the item, plus a quantity on
 * success or restore, or a BillingError on failure.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingError;

/**
 * Billing events for the native game, which implements these methods. Items are named by the
 * game's identifiers.
 */
public class BillingManager
{
    public static native void fireOnInAppPurchaseSupported(String module, boolean supported);

    public static native void fireCreateNativeItemInformation(String module, String itemIdentifier, String name, String price);

    public static native void fireOnReceivedItemInformation(String module);

    public static native void fireOnRequestPurchaseSuccess(String module, String itemIdentifier, int quantity);

    public static native void fireOnRequestPurchaseFailure(String module, String itemIdentifier, BillingError error);

    public static native void fireOnTransactionRestored(String module, String itemIdentifier, int quantity);
}
