/*
 * Stand-in for the native game, the program that drives this framework: it starts
 * FrameworkActivity, makes each backend from settings it writes, and goes once through every job,
 * printing each step; the shadows beside it print every event that reaches the game. Run it with
 * README's start command (Robolectric runs code only through its JUnit runner).
 */
package nativegame;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.ads.AdView;
import com.hg.framework.AdBackendAdmob;
import com.hg.framework.BillingBackendGooglePlay;
import com.hg.framework.FrameworkActivity;
import com.hg.framework.InterstitialBackendAdmob;
import com.hg.framework.MediaPlayerListener;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Game
{
    private ActivityController<FrameworkActivity> controller;

    private static void step(String text)
    {
        System.out.println(text);
    }

    /** Runs what the main thread has been handed, then waits a moment for answers from other threads. */
    private static void idle(long waitMillis) throws InterruptedException
    {
        int events = NativeGame.events().size();
        shadowOf(Looper.getMainLooper()).idle();
        for (long waited = 0; waited < waitMillis && NativeGame.events().size() == events; waited += 20)
        {
            Thread.sleep(20);
        }
    }

    private static HashMap<String, String> settings(String... keysAndValues)
    {
        HashMap<String, String> settings = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            settings.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return settings;
    }

    /** The first view of the type on the activity's screen, as the player would tap it. */
    private <T extends View> T onScreen(View view, Class<T> type)
    {
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i)
        {
            T found = onScreen(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private <T extends View> T onScreen(Class<T> type)
    {
        return onScreen(controller.get().getWindow().getDecorView(), type);
    }

    @Test
    public void play() throws Exception
    {
        step("Game: starting FrameworkActivity");
        controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
        playBanner();
        playInterstitial();
        playBilling();
        playSound();
    }

    private void playBanner() throws Exception
    {
        step("Banner: create with admob.banner.id and a border");
        AdBackendAdmob banner = new AdBackendAdmob("banner", settings("admob.banner.id", "banner-unit", "admob.border.enabled", "true",
            "admob.border.colorARGB", "FF1A237E", "admob.offlinebanner.url", "https://example.com/games"));
        step("Banner: size " + banner.getAdWidth() + " x " + banner.getAdHeight() + " px");
        step("Banner: init");
        banner.init();
        step("Banner: request");
        banner.requestAd();
        idle(0);
        step("Banner: the player taps the ad");
        onScreen(AdView.class).performClick();
        step("Banner: hide, then show (reloads)");
        banner.setAdVisibility(false);
        banner.setAdVisibility(true);
        idle(0);
        step("Banner: the activity pauses and resumes; the ad is paused: " + pauseAndCheck());
        step("Banner: the player taps the remove-ad button");
        onScreen(Button.class).performClick();
        step("Banner: remove-ad button animation starts, then stops and re-enables the button");
        banner.startRemoveAdButtonAnimation();
        banner.stopRemoveAdButtonAnimation(true);
        step("Banner: dispose");
        banner.dispose();
    }

    private boolean pauseAndCheck()
    {
        controller.pause();
        boolean paused = onScreen(AdView.class).isPaused();
        controller.resume();
        return paused;
    }

    private void playInterstitial() throws Exception
    {
        step("Interstitial: create and init");
        InterstitialBackendAdmob interstitial = new InterstitialBackendAdmob("interstitial", settings("admob.application.identifier", "interstitial-unit"));
        interstitial.init();
        step("Interstitial: request -> " + interstitial.requestInterstitial());
        idle(0);
        step("Interstitial: show -> " + interstitial.showInterstitial());
        idle(0);
        step("Interstitial: show again -> " + interstitial.showInterstitial());
        interstitial.dispose();
    }

    private void playBilling() throws Exception
    {
        step("Billing: create with a developer key and two items, then init");
        String developerKey = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        BillingBackendGooglePlay billing = new BillingBackendGooglePlay("billing", settings("googleplay.developer.key", developerKey,
            "billingmanager.consumable.item.0", "coins;com.example.coins", "billingmanager.managed.item.0", "noads"));
        billing.init();
        step("Billing: is billing supported?");
        billing.isBillingSupported();
        idle(3000);
        step("Billing: the store lists both items; item information");
        BillingClient.listProduct(new ProductDetails("com.example.coins", "100 Coins", "0,99 €", 990000, "EUR"));
        BillingClient.listProduct(new ProductDetails("noads", "No ads", "1,99 €", 1990000, "EUR"));
        billing.requestItemInformation();
        idle(0);
        step("Billing: purchase coins (nobody pays here)");
        billing.requestPurchase("coins");
        idle(0);
        step("Billing: restore (nothing is owned here)");
        billing.requestRestoreTransactions();
        idle(0);
        step("Billing: consume coins (nothing was bought)");
        billing.consumePurchase("coins");
        idle(0);
        billing.dispose();
    }

    private void playSound() throws Exception
    {
        step("Sound: play jingle.ogg with a MediaPlayerListener for handle 7 to its end");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("jingle.ogg"), new ShadowMediaPlayer.MediaInfo(500, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("jingle.ogg");
        player.setOnCompletionListener(new MediaPlayerListener(7L));
        player.prepare();
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        player.release();
    }
}
