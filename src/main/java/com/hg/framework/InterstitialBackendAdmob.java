package com.hg.framework;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Interstitial backend. A new ad object is created for each request, while both callbacks are
 * created once in init and shared by every ad.
 */
public class InterstitialBackendAdmob extends AbstractInterstitialBackend 
{
    private static String logTag = "InterstitialBackendAdmob";

    /**
     * Passed to every AdmobInterstitialAd created for a request.
     */
    private final boolean useDfp;

    /** The application id used to identify the publisher account. */
    private final String applicationIdentifier;

    /** A list of test device identifiers used to simulate a test device instead of real device. */
    private final List<String> testDeviceIds;

    /** 
     * The interstitial ad to fetch and show.
     *
     * Created for every request and cleared once it has been shown.
     */
    private volatile AdmobInterstitialAd interstitialAd;

    /**
     * A flag indicating if an ad has been loaded and not yet shown.
     *
     * This flag is used to share information between the UI thread and the worker thread that loads
     * the interstitial.
     */
    private volatile boolean adLoaded;

    /** The load callback. */
    private AdLoadCallback loadCallback;

    /** The full screen content callback. */
    private FullScreenCallback fullScreenCallback;

    /**
     * C'Tor
     *
     * @param backendId
     *            the instance identifier
     * @param properties
     *            the properties map.
     */
    public InterstitialBackendAdmob(String backendId, HashMap<String, String> properties)
    {
        super(backendId, properties);

        // set initial values
        backendName = InterstitialBackendAdmob.logTag;
        debugLogs = FrameworkWrapper.getBooleanProperty("admob.debug.logs", properties, false);
        useDfp = FrameworkWrapper.getBooleanProperty("admob.use.dfp", properties, false);
        applicationIdentifier = FrameworkWrapper.getStringProperty("admob.application.identifier", properties, null);
        // Keeps the inherited requestTimeout when the property is absent.
        requestTimeout = FrameworkWrapper.getFloatProperty("admob.request.timeout", properties, requestTimeout);
        testDeviceIds = new ArrayList<>();
        // This id is always registered, in addition to any devices from "admob.test.devices".
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");

        // if the properties include "admob.test.devices" append the devices to the testDevicesList
        final String testDevices = FrameworkWrapper.getStringProperty("admob.test.devices", properties, null);
        if (testDevices != null)
        {
            // Ids are separated by ";". An empty entry, as in "a;;b", is added as an empty id.
            String [] testDevicesTokenized = testDevices.split(";");
            if (testDevicesTokenized != null)
                for (int i = 0; i < testDevicesTokenized.length; ++i)
                    testDeviceIds.add(testDevicesTokenized[i]);
        }

        interstitialAd = null;
        adLoaded = false;

        // validate application id
        if (applicationIdentifier == null)
        {
            final StringBuilder sb = new StringBuilder();
            sb.append(logTag).append("(").append(moduleIdentifier).append("): ctor()\n");
            sb.append("    ERROR creating the plugin");
            if (applicationIdentifier == null)
            {
                sb.append("\n    Missing application identifier, use ");
                sb.append("admob.application.identifier").append(" to set a valid identifier");
            }
            FrameworkWrapper.logError(sb.toString());
            throw new IllegalArgumentException("Failed to create InterstitialBackend-Admob module: " + moduleIdentifier);
        }
    }

    /* (non-Javadoc)
     * @see com.hg.framework.manager.AbstractInterstitialBackend#dispose()
     */
    @Override
    public void dispose()
    {
        if (debugLogs)
        {
            FrameworkWrapper.logDebug(logTag + "(" + moduleIdentifier + "): dispose()\n    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    /* (non-Javadoc)
     * @see com.hg.framework.manager.AbstractInterstitialBackend#doRequestInterstitial()
     */
    @Override
    public InterstitialManager.InterstitialRequestStatus doRequestInterstitial()
    {
        // start the interstitial request
        interstitialAd = new AdmobInterstitialAd(useDfp, applicationIdentifier);

        // The callbacks are created in init, so requests need init to have run first.
        interstitialAd.setCallbacks(loadCallback, fullScreenCallback);
        interstitialAd.load();

        return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
    }

    /* (non-Javadoc)
     * @see com.hg.framework.manager.AbstractInterstitialBackend#doShowInterstitial()
     */
    @Override
    public boolean doShowInterstitial()
    {
        // Only a ready ad is shown. The reference is dropped right away, so each ad is shown at
        // most once. Returns false when nothing is ready.
        boolean shown = false;         
        if (interstitialAd != null)
        {
            if(interstitialAd.isReady())
            {
                interstitialAd.show();
                shown = true;
                interstitialAd = null;
            }
        }
        return shown;
    }

    /* (non-Javadoc)
     * @see com.hg.framework.manager.AbstractInterstitialBackend#hasInterstitialReady()
     */
    @Override
    public boolean hasInterstitialReady()
    {
        // Both are needed, because the reference is cleared on show while the flag is cleared by
        // the callbacks.
        return interstitialAd != null && adLoaded;
    }

    /* (non-Javadoc)
     * @see com.hg.framework.manager.AbstractInterstitialBackend#init()
     */
    @Override
    public void init()
    {
        // Runs once; the flag checked here is inherited.
        if (initialized)
        {
            // we are already initialized
            return;
        }
        super.init();

        // initialize the Google Mobile Ads SDK
        MobileAds.initialize(FrameworkWrapper.getActivity());

        // register the test devices
        RequestConfiguration.Builder adReqBuilder = new RequestConfiguration.Builder();
        adReqBuilder.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(adReqBuilder.build());

        loadCallback = new AdLoadCallback();
        fullScreenCallback = new FullScreenCallback();

        if (debugLogs)
        {
            FrameworkWrapper.logDebug(logTag + "(" + moduleIdentifier + "): init()\n" +
                "    SDK Version: " + MobileAds.getVersion().toString() + "\n" +
                "    Application Identifier: " + applicationIdentifier + "\n" +
                "    DFP enabled: " + (useDfp ? "true" : "false") + "\n" +
                "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    /**
     * Callback for loading the interstitial ad.
     */
    private class AdLoadCallback extends InterstitialAdLoadCallback
    {
        /**
         * Every load failure is reported as no fill, whatever the error code.
         */
        @Override
        public void onAdFailedToLoad(LoadAdError err)
        {
             if (debugLogs)
            {
                FrameworkWrapper.logDebug(logTag + "(" + moduleIdentifier + "): onAdFailedToLoad()\n" +
                    "    Error Code: " + err.getCode() + "\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            adLoaded = false;
            onInterstitialRequestFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }

        @Override
        public void onAdLoaded(InterstitialAd ad)
        {
            if (debugLogs)
            {
                FrameworkWrapper.logDebug(logTag + "(" + moduleIdentifier + "): onAdLoaded()\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            adLoaded = true;
            onInterstitialRequestSucceeded();
        }
    }

    /**
     * Callback for the full screen content of the interstitial ad.
     */
    private class FullScreenCallback extends FullScreenContentCallback
    {
        /**
         * adLoaded is cleared both when the ad is shown and when it is dismissed.
         */
        @Override
        public void onAdDismissedFullScreenContent()
        {
            if (debugLogs)
            {
                FrameworkWrapper.logDebug(logTag + "(" + moduleIdentifier + "): onAdDismissedFullScreenContent()\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            adLoaded = false;
            InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
        }

        @Override
        public void onAdShowedFullScreenContent()
        {
            if (debugLogs)
            {
                FrameworkWrapper.logDebug(logTag + "(" + moduleIdentifier + "): onAdShowedFullScreenContent()\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
            }
            adLoaded = false;
            InterstitialManager.fireOnPresentInterstitial(moduleIdentifier);
        }
    }
}
