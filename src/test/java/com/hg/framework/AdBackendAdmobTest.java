/*
 * Robolectric tests for AdBackendAdmob that drive a real FrameworkActivity. They read the views
 * the backend adds to the activity's content and compare NativeGame.events() with the expected
 * event strings. Each test first clears the recorded events and builds the activity, so
 * FrameworkWrapper already points at it when the backend is made, and the @After step disposes
 * whatever backend is left. The helpers build settings maps, run pending main-looper work and
 * search the view tree.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.hg.framework.manager.AdBorder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import nativegame.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdBackendAdmobTest
{
    private ActivityController<FrameworkActivity> controller;
    private AdBackendAdmob backend;

    @Before
    public void startActivity()
    {
        // Cleared before setup so the list starts empty for every test.
        NativeGame.clear();
        controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
    }

    @After
    public void disposeBackend()
    {
        if (backend != null)
        {
            backend.dispose();
        }
    }

    static HashMap<String, String> settings(String... keysAndValues)
    {
        HashMap<String, String> settings = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            // Arguments come in key, value pairs; an odd count makes i + 1 run past the array and
            // throw.
            settings.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return settings;
    }

    static void idle()
    {
        // Runs everything posted to the main looper, and the tests call it before checking events
        // that a load produces.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View view, Class<T> type)
    {
        // Searches depth first, children in index order, and returns the first match, so the view
        // added first wins among several of one type.
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
            {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private AdBorder initBackend(String... keysAndValues)
    {
        backend = new AdBackendAdmob("banner", settings(keysAndValues));
        backend.init();
        // Searches from the content view, where AdBorder attaches itself.
        return find(controller.get().findViewById(android.R.id.content), AdBorder.class);
    }

    @Test
    public void sizeComesFromTheScreenAndTheIds()
    {
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        backend = new AdBackendAdmob("banner", settings("admob.banner.id", "b", "admob.leaderboard.id", "l"));
        // Without a border the size is the 320 x 50 dp banner in pixels.
        assertEquals((int) (320 * metrics.density), backend.getAdWidth());
        assertEquals((int) (50 * metrics.density), backend.getAdHeight());

        backend = new AdBackendAdmob("banner", settings("admob.banner.id", "b", "admob.border.enabled", "true"));
        // With a border the width is the whole screen and the height is 66 dp, 16 more than the
        // ad's 50.
        assertEquals(metrics.widthPixels, backend.getAdWidth());
        assertEquals((int) (66 * metrics.density), backend.getAdHeight());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void largeScreenTakesLeaderboardThenTablet()
    {
        // xhdpi gives density 2, so 1456 x 180 px is 728 x 90 dp; at 800 dp wide the leaderboard
        // id wins when it is set.
        backend = new AdBackendAdmob("banner", settings("admob.banner.id", "b", "admob.tablet.id", "t", "admob.leaderboard.id", "l"));
        assertEquals(1456, backend.getAdWidth());
        assertEquals(180, backend.getAdHeight());

        // Without it the tablet id gives 936 x 120 px, which is 468 x 60 dp.
        backend = new AdBackendAdmob("banner", settings("admob.banner.id", "b", "admob.tablet.id", "t"));
        assertEquals(936, backend.getAdWidth());
        assertEquals(120, backend.getAdHeight());
    }

    @Test
    public void noIdThatFitsThrows()
    {
        assertThrows(IllegalArgumentException.class, () -> new AdBackendAdmob("banner", settings()));
        // An empty banner id also throws when only a tablet id is set on the default screen.
        assertThrows(IllegalArgumentException.class, () -> new AdBackendAdmob("banner", settings("admob.banner.id", "", "admob.tablet.id", "t")));
    }

    @Test
    public void initPutsTheBannerInAHiddenBorder()
    {
        AdBorder border = initBackend("admob.banner.id", "b", "admob.debug.test.devices", "d1;d2");
        assertTrue(backend.isInitialized());
        assertNotNull(border);
        assertFalse(border.isVisible());
        assertNotNull(find(border, AdView.class));
        // Configured test devices are split at ';' and follow a fixed id that the backend adds
        // first.
        assertEquals(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "d1", "d2"), MobileAds.getRequestConfiguration().getTestDeviceIds());

        // A second init keeps the border that holds the banner, so a request shows that one.
        backend.init();
        backend.requestAd();
        assertTrue(border.isVisible());
    }

    @Test
    public void requestAdShowsTheBorderAndLoads()
    {
        AdBorder border = initBackend("admob.banner.id", "b", "admob.border.enabled", "true");
        backend.requestAd();
        assertTrue(border.isVisible());
        // The border is visible at once, while the success event needs the looper to run.
        idle();
        assertEquals(List.of("AdManager.fireOnRequestAdSuccess(banner)"), NativeGame.events());
    }

    @Test
    public void failedLoadShowsTheOfflineBannerThatOpensTheUrl()
    {
        AdBorder border = initBackend("admob.banner.id", "b", "admob.offlinebanner.url", "https://example.com/games");
        backend.requestAd();
        idle();
        // Button is a TextView too, but the slot holding the offline banner is added before any
        // button, so the search meets the banner first.
        TextView offlineBanner = find(border, TextView.class);
        assertEquals(View.GONE, offlineBanner.getVisibility());

        // A failure is fed straight to the backend's listener method and shows the block; a later
        // success hides it again.
        backend.onAdFailedToLoad(new LoadAdError(3));
        assertEquals(View.VISIBLE, offlineBanner.getVisibility());
        offlineBanner.performClick();
        // Robolectric records the started intent instead of opening anything, so its action and
        // URL can be checked.
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/games", opened.getDataString());

        backend.onAdLoaded();
        assertEquals(View.GONE, offlineBanner.getVisibility());
    }

    @Test
    public void errorCodesMapToAdErrors()
    {
        initBackend("admob.banner.id", "b");
        backend.requestAd();
        // Drops the events so far, so only the four failures are compared.
        NativeGame.clear();
        for (int code = 0; code <= 3; ++code)
        {
            backend.onAdFailedToLoad(new LoadAdError(code));
        }
        // Codes 0 to 3 give UNKNOWN, INVALID_REQUEST, NETWORK and NO_FILL, in that order.
        assertEquals(List.of("AdManager.fireOnRequestAdFailure(banner, AD_ERROR_UNKNOWN)",
                             "AdManager.fireOnRequestAdFailure(banner, AD_ERROR_INVALID_REQUEST)",
                             "AdManager.fireOnRequestAdFailure(banner, AD_ERROR_NETWORK)",
                             "AdManager.fireOnRequestAdFailure(banner, AD_ERROR_NO_FILL)"), NativeGame.events());
    }

    @Test
    public void tapOnTheAdPresentsAndDismisses()
    {
        AdBorder border = initBackend("admob.banner.id", "b");
        backend.requestAd();
        idle();
        NativeGame.clear();
        find(border, AdView.class).performClick();
        assertEquals(List.of("AdManager.fireOnPresentAd(banner)", "AdManager.fireOnDismissAd(banner)"), NativeGame.events());
    }

    @Test
    public void hidingPausesAndShowingResumesAndReloads()
    {
        AdBorder border = initBackend("admob.banner.id", "b");
        AdView adView = find(border, AdView.class);
        backend.requestAd();
        idle();
        NativeGame.clear();

        backend.setAdVisibility(false);
        assertFalse(border.isVisible());
        assertTrue(adView.isPaused());

        // Showing resumes the banner and loads again, so a new success arrives after idle().
        backend.setAdVisibility(true);
        assertTrue(border.isVisible());
        assertFalse(adView.isPaused());
        idle();
        assertEquals(List.of("AdManager.fireOnRequestAdSuccess(banner)"), NativeGame.events());
    }

    @Test
    public void eventsOfAHiddenAdAreDropped()
    {
        AdBorder border = initBackend("admob.banner.id", "b");
        backend.requestAd();
        backend.setAdVisibility(false);
        idle();
        find(border, AdView.class).performClick();
        backend.onAdFailedToLoad(new LoadAdError(3));
        // Nothing reaches the game once the ad is hidden: not the pending load, the click or the
        // failure.
        assertEquals(List.of(), NativeGame.events());
    }

    @Test
    public void activityPauseAndResumeReachTheBanner()
    {
        AdView adView = find(initBackend("admob.banner.id", "b"), AdView.class);
        // FrameworkActivity forwards the pause and resume through PluginRegistry, and the banner
        // follows both.
        controller.pause();
        assertTrue(adView.isPaused());
        controller.resume();
        assertFalse(adView.isPaused());
    }

    @Test
    public void removeAdButtonAndBorderTellTheGame()
    {
        AdBorder border = initBackend("admob.banner.id", "b", "admob.border.enabled", "true");
        Button button = find(border, Button.class);
        button.performClick();
        // The border itself reports too, since the button exists and border clicks are on by
        // default.
        border.performClick();
        assertEquals(List.of("AdManager.fireOnRemoveAdButtonClicked(banner)", "AdManager.fireOnRemoveAdButtonClicked(banner)"), NativeGame.events());

        backend.startRemoveAdButtonAnimation();
        assertFalse(button.isEnabled());
        assertNotNull(button.getAnimation());
        // Stopping without reenableButton ends the blink but leaves the button off.
        backend.stopRemoveAdButtonAnimation(false);
        assertFalse(button.isEnabled());
        assertNull(button.getAnimation());
        backend.startRemoveAdButtonAnimation();
        backend.stopRemoveAdButtonAnimation(true);
        assertTrue(button.isEnabled());
    }

    @Test
    public void removeAdButtonAndBorderClickCanBeDisabled()
    {
        AdBorder border = initBackend("admob.banner.id", "b", "admob.border.enabled", "true", "admob.disable.removead.border.click", "true");
        border.performClick();
        assertEquals(List.of(), NativeGame.events());
        // Disposed first so the next init's search does not meet this border still in the content
        // view.
        backend.dispose();

        border = initBackend("admob.banner.id", "b", "admob.border.enabled", "true", "admob.disable.removead.button", "true");
        assertNull(find(border, Button.class));
    }

    @Test
    public void disposeTakesTheBannerOffTheScreen()
    {
        AdBorder border = initBackend("admob.banner.id", "b");
        AdView adView = find(border, AdView.class);
        backend.dispose();
        // Set to null so @After does not dispose a second time.
        backend = null;
        assertNull(border.getParent());
        // After dispose, the activity's pause no longer reaches the banner and its clicks send
        // nothing.
        controller.pause();
        assertFalse(adView.isPaused());
        adView.performClick();
        assertEquals(List.of(), NativeGame.events());
    }
}
