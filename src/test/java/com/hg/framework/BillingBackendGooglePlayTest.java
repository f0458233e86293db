/*
 * Drives BillingBackendGooglePlay against a fresh activity and a Play Billing store that each test
 * fills with listed products, owned purchases or the answer to the next purchase flow, then checks
 * the exact sequence of BillingManager calls that NativeGame records. Every test starts from the
 * backend built in startActivity, which has an RSA public key and two items: consumable coins,
 * sold under the store id com.game.coins, and managed noads, sold under its own name. Purchases
 * are signed with the matching private key, and a test can pass its own signature instead, which
 * leads the backend into its verification failures.
 */
package com.hg.framework;

import static com.hg.framework.AdBackendAdmobTest.idle;
import static com.hg.framework.AdBackendAdmobTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingBackendGooglePlayTest
{
    /**
     * Static and created only on first use, so every test in the run shares one pair. The backend
     * gets the public half and purchase() signs with the private half, so both must come from this
     * same pair.
     */
    private static KeyPair developerKeys;
    private BillingBackendGooglePlay backend;

    @Before
    public void startActivity() throws Exception
    {
        // Clearing the recorded events and resetting the store first keeps one test's calls and
        // purchases from leaking into the next.
        NativeGame.clear();
        BillingClient.resetStore();
        Robolectric.buildActivity(FrameworkActivity.class).setup();
        if (developerKeys == null)
        {
            developerKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        // The key is Base64 of the X.509 encoding that getEncoded gives for an RSA public key. A
        // consumable entry is "gameId;storeId", so coins is bought as com.game.coins, while the
        // managed entry has no semicolon, and the item-information test shows noads used as both
        // ids.
        backend = new BillingBackendGooglePlay("billing", settings(
            "googleplay.developer.key", Base64.getEncoder().encodeToString(developerKeys.getPublic().getEncoded()),
            "billingmanager.consumable.item.0", "coins;com.game.coins",
            "billingmanager.managed.item.0", "noads"));
        backend.init();
    }

    /** A purchase of the product, signed with the developer key unless a signature is given. */
    private static Purchase purchase(String productId, int purchaseState, String signature) throws Exception
    {
        // The JSON is built by hand: productId is the store id, purchaseToken is "token." plus
        // that id, and purchaseState is passed through unchanged. The tests use 0 and 4.
        String json = "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"token." + productId + "\",\"purchaseState\":" + purchaseState + "}";
        // SHA1withRSA is computed over the UTF-8 bytes of exactly this JSON string. A non-null
        // signature argument replaces the computed one, so the fixed string the tests pass yields
        // a purchase whose signature does not verify.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(developerKeys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, signature != null ? signature : Base64.getEncoder().encodeToString(signer.sign()));
    }

    /** The store lists coins alone, so noads stays without item information. */
    private void receiveItemInformation()
    {
        // Only com.game.coins is listed, so a later request for noads finds no item information.
        // The events are cleared afterwards so callers assert only on what follows.
        BillingClient.listProduct(new ProductDetails("com.game.coins", "Coins", "0,99 €", 990000, "EUR"));
        backend.requestItemInformation();
        idle();
        NativeGame.clear();
    }

    private static void awaitEvents(int count) throws InterruptedException
    {
        // Polls at most 150 times with 20 ms sleeps, about 3 seconds, and stops early once count
        // events exist. It never fails on its own; a shortfall shows up in the caller's assertion.
        for (int i = 0; i < 150 && NativeGame.events().size() < count; ++i)
        {
            Thread.sleep(20);
        }
    }

    @Test
    public void developerKeyAndItemsAreRequired()
    {
        // The first call lacks the developer key and the second lacks any item. Each throws in the
        // constructor, before init.
        assertThrows(IllegalArgumentException.class, () -> new BillingBackendGooglePlay("billing", settings("billingmanager.managed.item.0", "noads")));
        assertThrows(IllegalArgumentException.class, () -> new BillingBackendGooglePlay("billing", settings("googleplay.developer.key", "key")));
    }

    @Test
    public void billingIsSupportedOnceConnected() throws InterruptedException
    {
        // The answer may not be recorded yet when idle returns, so the test also waits for one
        // event before asserting.
        backend.isBillingSupported();
        idle();
        awaitEvents(1);
        assertEquals(List.of("BillingManager.fireOnInAppPurchaseSupported(billing, true)"), NativeGame.events());
    }

    @Test
    public void itemInformationComesForListedItemsUnderTheGamesIds()
    {
        // Three products are listed, but gems appears in no setting. Only coins and noads are
        // reported, each under the game's id (coins, not com.game.coins), and one
        // fireOnReceivedItemInformation follows the batch.
        BillingClient.listProduct(new ProductDetails("com.game.coins", "Coins", "0,99 €", 990000, "EUR"));
        BillingClient.listProduct(new ProductDetails("noads", "No ads", "1,99 €", 1990000, "EUR"));
        BillingClient.listProduct(new ProductDetails("com.game.gems", "Gems", "2,99 €", 2990000, "EUR"));
        backend.requestItemInformation();
        idle();
        assertEquals(List.of("BillingManager.fireCreateNativeItemInformation(billing, coins, Coins, 0,99 €)",
                             "BillingManager.fireCreateNativeItemInformation(billing, noads, No ads, 1,99 €)",
                             "BillingManager.fireOnReceivedItemInformation(billing)"), NativeGame.events());
    }

    @Test
    public void purchaseIsCancelledUnpaidAndSucceedsWhenSigned() throws Exception
    {
        receiveItemInformation();
        // No flow answer is set for this first request, so it ends as ERROR_USER_CANCELED. The
        // second request gets a signed OK purchase and succeeds with quantity 1.
        backend.requestPurchase("coins");
        idle();
        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.OK, purchase("com.game.coins", 0, null));
        backend.requestPurchase("coins");
        idle();
        assertEquals(List.of("BillingManager.fireOnRequestPurchaseFailure(billing, coins, ERROR_USER_CANCELED)",
                             "BillingManager.fireOnRequestPurchaseSuccess(billing, coins, 1)"), NativeGame.events());
    }

    @Test
    public void purchaseFailuresMapToBillingErrors() throws Exception
    {
        receiveItemInformation();
        // The failures come in the order of the requests. noads fails with ERROR_UNKNOWN because
        // it got no item information, and unknown fails the same way because it is in no setting.
        backend.requestPurchase("noads");
        backend.requestPurchase("unknown");
        // A signature that does not verify maps to ERROR_DEVELOPER_ERROR, and the validly signed
        // purchase with purchaseState 4 maps to ERROR_UNKNOWN.
        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.OK, purchase("com.game.coins", 0, "c2lnbmF0dXJl"));
        backend.requestPurchase("coins");
        idle();
        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.OK, purchase("com.game.coins", 4, null));
        backend.requestPurchase("coins");
        idle();
        // These are the Play Billing response codes ITEM_UNAVAILABLE (4), ITEM_ALREADY_OWNED (7),
        // ITEM_NOT_OWNED (8) and ERROR (6). They map in that order to the last four expected
        // failures; ERROR becomes ERROR_UNKNOWN.
        for (int responseCode : new int[] {4, 7, 8, 6})
        {
            BillingClient.setNextFlowAnswer(responseCode, null);
            backend.requestPurchase("coins");
            idle();
        }
        assertEquals(List.of("BillingManager.fireOnRequestPurchaseFailure(billing, noads, ERROR_UNKNOWN)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, unknown, ERROR_UNKNOWN)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, coins, ERROR_DEVELOPER_ERROR)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, coins, ERROR_UNKNOWN)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, coins, ERROR_ITEM_UNAVAILABLE)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, coins, ERROR_ITEM_ALREADY_OWNED)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, coins, ERROR_ITEM_NOT_OWNED)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, coins, ERROR_UNKNOWN)"), NativeGame.events());
    }

    @Test
    public void consumeUsesUpConsumablesAndAcknowledgesManagedItems() throws Exception
    {
        BillingClient.addOwnedPurchase(purchase("com.game.coins", 0, null));
        BillingClient.addOwnedPurchase(purchase("noads", 0, null));
        // The first restore lets the backend know both purchases before they are consumed. Its
        // events, and those of the consumes, are cleared before the final restore.
        backend.requestRestoreTransactions();
        idle();
        backend.consumePurchase("coins");
        backend.consumePurchase("noads");
        idle();
        NativeGame.clear();
        // Consuming coins removes it from the store, while noads is only acknowledged and stays
        // owned, so this restore reports noads alone.
        backend.requestRestoreTransactions();
        idle();
        assertEquals(List.of("BillingManager.fireOnTransactionRestored(billing, noads, 1)"), NativeGame.events());
    }

    @Test
    public void consumeOfAPurchaseTheStoreNoLongerHasFails() throws Exception
    {
        receiveItemInformation();
        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.OK, purchase("com.game.coins", 0, null));
        backend.requestPurchase("coins");
        idle();
        // The purchase has already succeeded when the store forgets it, so the consume fails with
        // ERROR_UNKNOWN under the game's id, coins.
        BillingClient.resetStore();
        backend.consumePurchase("coins");
        idle();
        assertEquals(List.of("BillingManager.fireOnRequestPurchaseSuccess(billing, coins, 1)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, coins, ERROR_UNKNOWN)"), NativeGame.events());
    }

    @Test
    public void restoreReportsEachVerifiedPurchase() throws Exception
    {
        // With nothing owned, restore sends no event at all, not even one marking an empty batch.
        backend.requestRestoreTransactions();
        idle();
        assertEquals(List.of(), NativeGame.events());
        BillingClient.addOwnedPurchase(purchase("noads", 0, null));
        BillingClient.addOwnedPurchase(purchase("com.game.coins", 0, "c2lnbmF0dXJl"));
        backend.requestRestoreTransactions();
        idle();
        // The valid noads purchase is restored. The coins purchase with the false signature is not
        // restored; it becomes a purchase failure with a null item id and ERROR_DEVELOPER_ERROR.
        assertEquals(List.of("BillingManager.fireOnTransactionRestored(billing, noads, 1)",
                             "BillingManager.fireOnRequestPurchaseFailure(billing, null, ERROR_DEVELOPER_ERROR)"), NativeGame.events());
    }

    @Test
    public void disposedBackendRestoresNothing() throws Exception
    {
        BillingClient.addOwnedPurchase(purchase("noads", 0, null));
        // An owned purchase is waiting in the store, yet after dispose the restore records no
        // event.
        backend.dispose();
        backend.requestRestoreTransactions();
        idle();
        assertEquals(List.of(), NativeGame.events());
    }
}
