/*
 * Runs InterstitialBackendAdmob against a fresh FrameworkActivity and the MobileAds request
 * configuration. The tests cover the required identifier, test devices set only by the first init,
 * the request, show and dismiss round, a failed load and a request that gets no answer in time.
 * Results are read from the backend's return values and from the InterstitialManager calls that
 * NativeGame records.
 */
package com.hg.framework;

import static com.hg.framework.AdBackendAdmobTest.idle;
import static com.hg.framework.AdBackendAdmobTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.hg.framework.manager.InterstitialManager;

import java.util.Arrays;
import java.util.List;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBackendAdmobTest
{
    @Before
    public void startActivity()
    {
        NativeGame.clear();
        Robolectric.buildActivity(FrameworkActivity.class).setup();
    }

    /**
     * Creates and initialises in one step; keysAndValues alternates setting keys and their values.
     */
    private static InterstitialBackendAdmob initBackend(String... keysAndValues)
    {
        InterstitialBackendAdmob backend = new InterstitialBackendAdmob("interstitial", settings(keysAndValues));
        backend.init();
        return backend;
    }

    @Test
    public void applicationIdentifierIsRequired()
    {
        // Without admob.application.identifier the constructor throws, even when test devices are
        // given.
        assertThrows(IllegalArgumentException.class, () -> new InterstitialBackendAdmob("interstitial", settings("admob.test.devices", "d1")));
    }

    @Test
    public void initRunsOnceWithTheTestDevices()
    {
        InterstitialBackendAdmob backend = initBackend("admob.application.identifier", "app", "admob.test.devices", "d1;d2");
        // "d1;d2" is split at the semicolon, and both ids come after a fixed id that the backend
        // puts first.
        assertEquals(Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "d1", "d2"), MobileAds.getRequestConfiguration().getTestDeviceIds());
        // A configuration set between two inits must survive the second init, which shows that
        // init configures MobileAds only on its first call.
        RequestConfiguration other = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(other);
        backend.init();
        assertSame(other, MobileAds.getRequestConfiguration());
    }

    @Test
    public void requestLoadsAnAdAndShowIsOnce()
    {
        InterstitialBackendAdmob backend = initBackend("admob.application.identifier", "app");
        // The status comes back at once; the ad is ready only after idle delivers the load.
        assertEquals(InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED, backend.requestInterstitial());
        idle();
        assertTrue(backend.hasInterstitialReady());

        // The first show succeeds, and idle then lets the ad be presented and dismissed. The ad is
        // spent by then, so the second show returns false and records nothing.
        assertTrue(backend.showInterstitial());
        idle();
        assertFalse(backend.showInterstitial());
        assertEquals(List.of("InterstitialManager.fireOnRequestInterstitialSuccess(interstitial)",
                             "InterstitialManager.fireOnPresentInterstitial(interstitial)",
                             "InterstitialManager.fireOnInterstitialDismissed(interstitial)"), NativeGame.events());
    }

    @Test
    public void failedLoadIsNoFillAndNothingIsShown()
    {
        // Here the load fails. The failure is reported as INTERSTITIAL_ERROR_NO_FILL,
        // hasInterstitialReady stays false and show returns false without an event.
        InterstitialBackendAdmob backend = initBackend("admob.application.identifier", "");
        backend.requestInterstitial();
        idle();
        assertFalse(backend.hasInterstitialReady());
        assertFalse(backend.showInterstitial());
        assertEquals(List.of("InterstitialManager.fireOnRequestInterstitialFailure(interstitial, INTERSTITIAL_ERROR_NO_FILL)"), NativeGame.events());
    }

    @Test
    public void unansweredRequestTimesOutAndTheLateAnswerIsDropped() throws InterruptedException
    {
        // A short admob.request.timeout lets the request expire before the load's answer is taken.
        InterstitialBackendAdmob backend = initBackend("admob.application.identifier", "app", "admob.request.timeout", "0.05");
        backend.requestInterstitial();
        // Waits at most 100 times 20 ms, about 2 seconds, for the timeout failure. The idle that
        // follows delivers the late answer, which must add no event, so the timeout stays the only
        // one.
        for (int i = 0; i < 100 && NativeGame.events().isEmpty(); ++i)
        {
            Thread.sleep(20);
        }
        idle();
        assertEquals(List.of("InterstitialManager.fireOnRequestInterstitialFailure(interstitial, INTERSTITIAL_ERROR_TIMEOUT)"), NativeGame.events());
    }
}
