/*
 * Stand-in for the native game's BillingManager functions (JNI): records each call in NativeGame.
 */
package nativegame;

import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BillingManager.class)
public class ShadowBillingManager
{
    @Implementation
    protected static void fireOnInAppPurchaseSupported(String module, boolean supported)
    {
        NativeGame.record("BillingManager.fireOnInAppPurchaseSupported", module, supported);
    }

    @Implementation
    protected static void fireCreateNativeItemInformation(String module, String itemIdentifier, String name, String price)
    {
        NativeGame.record("BillingManager.fireCreateNativeItemInformation", module, itemIdentifier, name, price);
    }

    @Implementation
    protected static void fireOnReceivedItemInformation(String module)
    {
        NativeGame.record("BillingManager.fireOnReceivedItemInformation", module);
    }

    @Implementation
    protected static void fireOnRequestPurchaseSuccess(String module, String itemIdentifier, int quantity)
    {
        NativeGame.record("BillingManager.fireOnRequestPurchaseSuccess", module, itemIdentifier, quantity);
    }

    @Implementation
    protected static void fireOnRequestPurchaseFailure(String module, String itemIdentifier, BillingError error)
    {
        NativeGame.record("BillingManager.fireOnRequestPurchaseFailure", module, itemIdentifier, error);
    }

    @Implementation
    protected static void fireOnTransactionRestored(String module, String itemIdentifier, int quantity)
    {
        NativeGame.record("BillingManager.fireOnTransactionRestored", module, itemIdentifier, quantity);
    }
}
