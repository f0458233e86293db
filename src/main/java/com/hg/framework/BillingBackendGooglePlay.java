/*
 * Connects the Google Play billing client to the framework's BillingManager and reports each
 * outcome through BillingManager callbacks. init builds the client and starts its connection, and
 * the setup result is stored in billingSetupState, which isBillingSupported polls on a worker
 * thread. requestItemInformation attaches product details to each ItemData, and requestPurchase
 * needs those details before it can launch a flow. Purchase results reach handlePurchases, which
 * verifies each signature with the developer key and keeps the purchase in purchasesByItem until
 * consumePurchase consumes or acknowledges it. pendingItemId, set by requestPurchase, names the
 * item in most failure reports.
 */
package com.hg.framework;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.AbstractBillingBackend;
import com.hg.framework.manager.billing.BillingError;
import com.hg.framework.manager.billing.ItemData;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import p1.i_2;
import p1.j_2;

public class BillingBackendGooglePlay extends AbstractBillingBackend implements i_2, p1.d_2
{
    /** The TAG used for logging. */
    private static final String LOG_TAG = "BillingBackendGooglePlay";

    /**
     * Only onBillingSetupFinished moves billingSetupState from UNKNOWN to SUCCESS or FAILED, and
     * awaitBillingSupportResult keeps polling while it is still UNKNOWN.
     */
    private static final int SETUP_STATE_UNKNOWN = 0;
    private static final int SETUP_STATE_FAILED = -1;
    private static final int SETUP_STATE_SUCCESS = 1;

    /**
     * init creates this client and dispose clears it. requestRestoreTransactions is the only
     * method here that checks it for null; the other request methods assume init has already run.
     */
    BillingClient billingClient;

    /** True if additional debug logs are enabled. */
    private final boolean debugLogsEnabled;

    /** Developer key required for purchase verification*/
    private final String developerKey;

    /** The received purchases by item identifier, kept until they are consumed or acknowledged. */
    private final HashMap<String, com.android.billingclient.api.Purchase> purchasesByItem;

    /** The current setup state. Set in onBillingSetupFinished. */
    private volatile int billingSetupState;

    /** The current pending purchase item. Set in requestPurchase. */
    private String pendingItemId;

    /** The flag to indicate if the asynchronous check for the billing support state is running. */
    private volatile boolean billingSupportCheckRunning;

    /** The flag to indicate if item information has been requested. */
    private boolean itemInformationRequested;

    /**
     * Constructor.
     * Creates instance of BillingBackendGooglePlay.
     *
     * @param backendId
     *            The identifier string for this backend instance.
     * @param properties
     *            A map of properties. Must include the developer key.
     */
    public BillingBackendGooglePlay(String backendId, HashMap<String, String> properties)
    {
        // items and moduleIdentifier are inherited fields read after super returns, so the
        // validation below has to come after this call.
        super(backendId, properties);
        purchasesByItem = new HashMap<>();
        billingSetupState = SETUP_STATE_UNKNOWN;
        debugLogsEnabled = FrameworkWrapper.getBooleanProperty("googleplay.debug.logs", properties, false);
        developerKey = FrameworkWrapper.getStringProperty("googleplay.developer.key", properties, null);
        billingSupportCheckRunning = false;
        itemInformationRequested = false;

        // validate developer key & item registration
        if (developerKey == null || items.size() == 0)
        {
            // One message collects every missing setting, so a single log line reports both a
            // missing key and an empty item list.
            final StringBuilder sb = new StringBuilder();
            sb.append(LOG_TAG).append("(").append(moduleIdentifier).append("): ctor()\n");
            sb.append("    ERROR creating the plugin");
            if (developerKey == null)
            {
                sb.append("\n    Missing developer key, use ");
                sb.append("googleplay.developer.key").append("to set a valid developer key");
            }
            if (items.size() == 0)
            {
                sb.append("\n    No items were registered, use either ");
                sb.append("billingmanager.managed.item").append(".<item index> or ");
                sb.append("billingmanager.consumable.item").append(".<item index> to register items");
            }
            FrameworkWrapper.logError(sb.toString());
            // Throwing ends construction, so no instance exists without a developer key and at
            // least one registered item.
            throw new IllegalArgumentException("Failed to create BillingBackend-GooglePlay module: " + moduleIdentifier);
        }
    }

    @Override
    public void consumePurchase(String itemIdentifier)
    {
        // purchasesByItem and items are keyed by local identifiers, so the external identifier is
        // mapped first.
        final String localItemIdentifier = getLocalItemIdentifier(itemIdentifier);
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): consumePurchase()\n    Item Identifier: " + localItemIdentifier + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // The purchase is removed before it is acted on, so each stored purchase is handled at
        // most once. A second call for the same item, or a call for an item that never arrived
        // through handlePurchases, finds null and does nothing.
        com.android.billingclient.api.Purchase purchase = purchasesByItem.remove(localItemIdentifier);
        if (purchase != null)
        {
            // This string is what the consume or acknowledge request is built from. If it is null,
            // the purchase has already left the map and a failure is reported instead.
            String purchaseToken = purchase.c();
            if (purchaseToken != null)
            { 
                // Consumable items take the consume path; every other registered item is
                // acknowledged at most once.
                if (isConsumeableItem(localItemIdentifier))
                {
                    final p1.e_2 params = p1.e_2.b().b(purchaseToken).a();
                    // The result arrives asynchronously in onConsumeFinished, which reports only
                    // failures. A successful consume fires no callback.
                    billingClient.consumeAsync(params, (billingResult, purToken) -> onConsumeFinished(billingResult, purToken));
                }
                else
                {
                    // Acknowledge the purchase unless this has already been done
                    if (!purchase.e())
                    {
                        // The outcome is handled by onAcknowledgeFinished, which likewise reports
                        // only failures.
                        final p1.a_2 params = p1.a_2.b().b(purchaseToken).a();
                        billingClient.acknowledgePurchase(params, billingResult -> onAcknowledgeFinished(billingResult));
                    }
                    else
                    {
                        if (debugLogsEnabled)
                        {
                            FrameworkWrapper.logInfo(LOG_TAG + ": Item " + localItemIdentifier + " is already acknowledged.");
                        }                                
                    }
                }
            }
            else
            {
                FrameworkWrapper.logError(LOG_TAG + ": Error consuming purchase: " + "Purchase tocken is null");
                // The failure is reported for pendingItemId, the item of the last launched
                // purchase flow, not for localItemIdentifier.
                BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
            } 
        }
    }

    @Override
    public void dispose()
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): dispose()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        if (billingClient != null)
        {
            // The field is nulled after this call, so a second dispose skips the block. Any later
            // request needs init again before it can use billingClient.
            billingClient.c();
            billingClient = null;
        }
    }

    /* (non-Javadoc)
     * @see com.hg.framework.manager.billing.AbstractBillingBackend#init()
     */
    @Override
    public void init()
    {
        // Registering this object as the listener routes purchase results to onPurchasesUpdated.
        // startConnection(this) routes setup results to onBillingSetupFinished and disconnects to
        // onBillingServiceDisconnected.
        billingClient = BillingClient.newBuilder(FrameworkWrapper.getActivity()).setListener(this).b().a();
        billingClient.startConnection(this);

        if (debugLogsEnabled)
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(LOG_TAG).append("(").append(moduleIdentifier).append("): ").append("init()\n");
            appendItemsInfo(sb);
            sb.append("    Developer Key: ").append(developerKey).append("\n");
            sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
    }

    @Override
    public void isBillingSupported()
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): isBillingSupported()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // While a check is running, further calls return without any callback of their own. The
        // running check fires one fireOnInAppPurchaseSupported when it finishes.
        if (billingSupportCheckRunning)
        {
            return;
        }
        billingSupportCheckRunning = true;

        // Create our own thread to wait for the server response.  Therefore the main thread will not get blocked.
        // This ExecutorService will execute just one thread and then shuts down.
        ExecutorService tPool = Executors.newFixedThreadPool(1);
        // The pool is passed to the task so that the task can shut down its own single-thread pool
        // once it has reported.
        tPool.execute(() -> awaitBillingSupportResult(tPool));
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        if (debugLogsEnabled)
        {
            // This only logs. billingSetupState keeps its last value and no reconnect is started
            // here.
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): onBillingServiceDisconnected()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): onBillingSetupFinished()\n    BillingResult.ResponseCode: " + billingResult.b() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Any code other than OK counts as a failure. Leaving UNKNOWN, in either direction, ends
        // the polling in awaitBillingSupportResult.
        billingSetupState = (billingResult.b() == BillingClient.BillingResponseCode.OK) ? SETUP_STATE_SUCCESS : SETUP_STATE_FAILED;
    }

    /**
     * This method is asynchronously called by the Google Play billing service as soon as the purchase is done.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases)
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): onPurchasesUpdated()\n    BillingResult.ResponseCode: " + billingResult.b() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // With isRestore false, an empty or null list is reported as a purchase failure, and each
        // verified purchase fires purchase success rather than restored.
        handlePurchases(billingResult, purchases, false);
    }

    @Override
    public void requestItemInformation()
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): requestItemInformation()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // do not start another request while one is running
        if (itemInformationRequested)
        {
            return;
        }
        // handleProductDetails clears this flag only after its callbacks have fired. Until then,
        // repeated calls return here.
        itemInformationRequested = true;

        ArrayList<QueryProductDetailsParams.Product> prodList = new ArrayList<QueryProductDetailsParams.Product>();
        // Each registered local item key becomes one product of type "inapp".
        for (String item : items.keySet()) 
        {
            prodList.add(QueryProductDetailsParams.Product.a().b(item).c("inapp").a());
        }

        final QueryProductDetailsParams params = QueryProductDetailsParams.a().setProductList(prodList).a();
        // Results, including errors, go to handleProductDetails, which always fires
        // fireOnReceivedItemInformation.
        billingClient.queryProductDetailsAsync(params, (billingResult , prodDetails) -> handleProductDetails(billingResult, prodDetails));
    }

    @Override
    public void requestPurchase(String itemIdentifier)    
    {
        String localItemIdentifier = getLocalItemIdentifier(itemIdentifier);
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): requestPurchase()\n    Item Identifier: " + localItemIdentifier + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        ItemData item = items.get(localItemIdentifier);        
        if (item == null)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error purchasing item: " + localItemIdentifier + ". Item not registered.");
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(localItemIdentifier), BillingError.ERROR_UNKNOWN);
            return;
        }

        // These details are attached by handleProductDetails through updateFromProductDetails.
        // They stay null until a successful requestItemInformation has returned this item with
        // one-time offer details.
        ProductDetails productDetails = (ProductDetails) item.getProductDetails();
        if (productDetails == null)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error purchasing item: " + localItemIdentifier + ". SkuDetails not available. Did you request item information?");
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(localItemIdentifier), BillingError.ERROR_UNKNOWN);
            return;
        }

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.a()
            .setProductDetails(productDetails)
            .a()
        );

        FrameworkWrapper.getActivity().getRequestedOrientation();
        final BillingFlowParams params = BillingFlowParams.a()
            .setProductDetailsParamsList(productDetailsParamsList)
            .a();

        // An OK result only means the flow was launched; the actual purchase outcome arrives later
        // in onPurchasesUpdated. pendingItemId is set only on OK, so a failed launch leaves the
        // previous value in place.
        BillingResult billingResult = billingClient.launchBillingFlow(FrameworkWrapper.getActivity(), params);
        if (billingResult.b() == BillingClient.BillingResponseCode.OK)
        {
            pendingItemId = localItemIdentifier;
        }
        else
        {
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(localItemIdentifier), BillingError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void requestRestoreTransactions()
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): requestRestoreTransactions()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        if (billingClient != null)
        {
            // Owned "inapp" purchases go to handleRestoredPurchases. Without a client, no query is
            // made and no callback fires.
            final j_2 params = j_2.a().b("inapp").a();
            billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> handleRestoredPurchases(billingResult, purchases));
        }
    }

    /**
     * Base64-decodes the key as X.509 encoded RSA public key bytes. Any failure is logged and
     * returns null, which verifyPurchase treats as a failed verification.
     */
    private PublicKey createPublicKey(String encodedPublicKey) 
    {
        try 
        {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } 
        catch (Exception e) 
        {
            FrameworkWrapper.logError("Error generating public key: " + e.getMessage());
            return null;
        }
    }

    /**
     * Shared by new purchases and restores: isRestore decides whether an empty result counts as a
     * failure and which success event fires.
     */
    private void handlePurchases(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases, boolean isRestore)
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): handlePurchase()\n    BillingResult.ResponseCode: " + billingResult.b() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // OK, USER_CANCELED, ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED and ITEM_NOT_OWNED each have a
        // branch. Every other code falls through to ERROR_UNKNOWN at the end, and every error
        // report names pendingItemId.
        int resultCode = billingResult.b();
        if (resultCode == BillingClient.BillingResponseCode.OK)
        {
            try
            {
                // Check for the purchases list to make sure this option exists
                // A restore that finds nothing owned has nothing to report.
                if (purchases == null || purchases.size() < 1)
                {
                    if (!isRestore)
                    {
                        FrameworkWrapper.logError(LOG_TAG + ": Purchase failed, as we didn't receive any response data");
                        BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
                    }
                    return;
                }

                for (com.android.billingclient.api.Purchase purchase : purchases) 
                {
                    // The same string is parsed here as JSON and passed to verifyPurchase as the
                    // signed data. If "productId" is missing, pendingItemId is used; for example,
                    // a receipt without it while "coins" is pending is stored under "coins".
                    JSONObject receipt = new JSONObject(purchase.a());
                    String itemId = receipt.optString("productId", pendingItemId);

                    // Check the purchase state, and make sure the application is aware of its state
                    if (purchase.b() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED)
                    {
                        // A purchase that is not in the PURCHASED state is reported as a failure
                        // and skipped, so it is never stored for consumePurchase.
                        FrameworkWrapper.logError(LOG_TAG + ": this item (" + itemId + "), has not been purchased yet: purchase.getPurchaseState = " + purchase.b());
                        BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
                        continue;
                    }
                    
                    // Verify purchase signature
                    if (!verifyPurchase(developerKey, purchase.a(), purchase.d())) 
                    {
                        // developerKey is used as the Base64 public key. A purchase that fails
                        // verification is reported with ERROR_DEVELOPER_ERROR and is not stored.
                        FrameworkWrapper.logError(LOG_TAG + ": Signature verification failed");
                        BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_DEVELOPER_ERROR);
                        continue;
                    }
                    
                    // The token is read from "token", then "purchaseToken", then a placeholder,
                    // and is used only in the debug log below.
                    String purchaseToken = receipt.optString("token", receipt.optString("purchaseToken", "<unknown token>"));            
                    if (debugLogsEnabled)
                    {
                        FrameworkWrapper.logDebug(LOG_TAG + ": Successful purchase\n    itemIdentifier: " + itemId + "\n    purchaseToken: " + purchaseToken + "\n");
                    }
                    
                    // A later purchase with the same item id replaces the earlier entry. The entry
                    // stays until consumePurchase removes it.
                    purchasesByItem.put(itemId, purchase);

                    if (isRestore)
                    {
                         // Proceed with item unlock
                        BillingManager.fireOnTransactionRestored(moduleIdentifier, getExternalItemIdentifier(itemId), 1);
                    }
                    else
                    {
                        // Proceed with item unlock
                        BillingManager.fireOnRequestPurchaseSuccess(moduleIdentifier, getExternalItemIdentifier(itemId), 1);
                    }
                }
                // Returning here keeps a fully processed list from reaching the generic failure at
                // the end.
                return;
            }
            catch (JSONException jsonParseException)
            {
                // A parse error stops the loop: purchases earlier in the list have already been
                // stored and reported, and later ones are not handled.
                FrameworkWrapper.logError(LOG_TAG + ": Exception parsing the server response: " + jsonParseException.getMessage());
                BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
                return;
            }
        }
        else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error processing purchase request for " + pendingItemId + " : User cancelled");
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_USER_CANCELED);
            return;
        }
        else if (resultCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error processing purchase request for " + pendingItemId + " : Item unavailable");
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_ITEM_UNAVAILABLE);
            return;
        }
        else if (resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error processing purchase request for " + pendingItemId + " : Item already owned");
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_ITEM_ALREADY_OWNED);
            return;
        }
        else if (resultCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error processing purchase request for " + pendingItemId + " : Item not owned");
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_ITEM_NOT_OWNED);
            return;
        }

        // Reached only for result codes that none of the branches above match.
        FrameworkWrapper.logError(LOG_TAG + ": Error processing purchase request for " + pendingItemId + " : Unkown error");
        BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
    }

    /**
     * Success is silent. Because consumePurchase removed the purchase before this callback runs, a
     * failed consume cannot be retried by calling consumePurchase again.
     */
    private void onConsumeFinished(final BillingResult billingResult, final String purchaseToken)
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): billingClient.consumeAsync()\n    purchaseToken: " + purchaseToken + "\n    BillingResult.ResponseCode: " + billingResult.b() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        if (billingResult.b() != BillingClient.BillingResponseCode.OK)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error consuming purchase: response code: " + billingResult.b());
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
        }
    }

    /**
     * Same pattern as onConsumeFinished: success fires nothing, and a failure is reported for
     * pendingItemId.
     */
    private void onAcknowledgeFinished(BillingResult billingResult)
    {
        if (debugLogsEnabled)
        {
            FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): billingClient.acknowledgePurchase()\n    BillingResult.ResponseCode: " + billingResult.b() + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        if (billingResult.b() != BillingClient.BillingResponseCode.OK)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error acknowledging purchase: response code: " + billingResult.b());
            BillingManager.fireOnRequestPurchaseFailure(moduleIdentifier, getExternalItemIdentifier(pendingItemId), BillingError.ERROR_UNKNOWN);
        }
    }

    /**
     * Runs on the isBillingSupported worker thread and checks setup state every 300 ms for as long
     * as it is UNKNOWN. Once it leaves UNKNOWN, it fires fireOnInAppPurchaseSupported with whether
     * setup succeeded.
     */
    private void awaitBillingSupportResult(ExecutorService tPool)
    {
        // InterruptedException is swallowed and the outer loop restarts from the polling step.
        while(true)
        {
            try
            {
                while (billingSetupState == SETUP_STATE_UNKNOWN)
                {
                    TimeUnit.MILLISECONDS.sleep(300);
                }

                if (debugLogsEnabled)
                {
                    FrameworkWrapper.logDebug(LOG_TAG + "(" + moduleIdentifier + "): isBillingSupported()\n    Result: " + (billingSetupState == SETUP_STATE_SUCCESS) + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
                }
                BillingManager.fireOnInAppPurchaseSupported(moduleIdentifier, billingSetupState == SETUP_STATE_SUCCESS);

                // The pool has not been shut down and this task is still running on it, so
                // awaitTermination waits 500 ms and returns false. shutdown then lets the thread
                // end after this task.
                if (!tPool.awaitTermination(500, TimeUnit.MILLISECONDS)) 
                {
                    tPool.shutdown();
                }
                // The flag is cleared only after the result has fired, so a new isBillingSupported
                // call starts a fresh check.
                billingSupportCheckRunning = false;
                break;
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * On OK, each returned product that matches a registered item is copied into its ItemData, and
     * its name and price are reported. Products with no one-time offer details keep whatever the
     * ItemData already held. On any other code, only the final callback fires.
     */
    private void handleProductDetails(BillingResult billingResult, List<ProductDetails> productDetailsList)
    {
        if (billingResult.b() == BillingClient.BillingResponseCode.OK)
        {
            for (ProductDetails productDetails : productDetailsList) 
            {
                // Returned ids are looked up in items, and ids that are not registered are
                // ignored.
                String itemId = productDetails.b();
                ItemData itemData = items.get(itemId);
                if (itemData != null)
                {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.a();
                    if (offerDetails != null)
                    {
                        itemData.updateFromProductDetails(
                            productDetails,
                            productDetails.d(),
                            offerDetails.b(),
                            offerDetails.c(),
                            offerDetails.a()
                        );
                    }

                    if (debugLogsEnabled)
                    {
                        FrameworkWrapper.logDebug(LOG_TAG + ": received item information: " + itemId + " Name: " + itemData.getItemName() + " Price: " + itemData.getItemPriceString());
                    }

                    BillingManager.fireCreateNativeItemInformation(moduleIdentifier, getExternalItemIdentifier(itemId), itemData.getItemName(), itemData.getItemPriceString());
                 }
            }
        }

        // Just fire the callback. We want to get something back even if no items are available
        // on the native side.
        BillingManager.fireOnReceivedItemInformation(moduleIdentifier);
        // Cleared last, so requestItemInformation can start a new query only after this one has
        // reported.
        itemInformationRequested = false;
    }

    /**
     * Only OK results are processed, with isRestore true. Any other code is logged, and no failure
     * callback fires for a failed restore.
     */
    private void handleRestoredPurchases(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases)
    {
        if (billingResult.b() == BillingClient.BillingResponseCode.OK)
        {
            handlePurchases(billingResult, purchases, true);
        }
        else
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error restoring purchases: " + billingResult.b());
        }
    }

    /**
     * Verifies a SHA1withRSA signature over the default-charset bytes of data against the
     * Base64-decoded signature. A mismatch or any exception, such as bad Base64, returns false.
     */
    private boolean verifySignature(PublicKey publicKey, String data, String signature) 
    {
        try 
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(data.getBytes());
            if (!sig.verify(Base64.decode(signature,  Base64.DEFAULT))) 
            {
                FrameworkWrapper.logError("Error verifying purchase");
                return false;
            }
            return true;
        } 
        catch (Exception e) 
        {
            FrameworkWrapper.logError("Exception verifying purchase: " + e.getMessage());
            return false;
        }
    }

    /**
     * A null or empty key, data or signature fails before any key parsing. Otherwise the key is
     * rebuilt from the Base64 string on each call.
     */
    private boolean verifyPurchase(String encodedPublicKey, String data, String signature) 
    {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(encodedPublicKey) || TextUtils.isEmpty(signature)) 
        {
            FrameworkWrapper.logError("Purchase verification failed: missing data.");
            return false;
        }

        // Generate the public key from the Base64 encoded key
        PublicKey key = createPublicKey(encodedPublicKey);

        if (key != null)
        {
            return verifySignature(key, data, signature);
        }
        return false;
    }
}
