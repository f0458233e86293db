/*
 * AbstractInterstitialBackend sends each request's outcome here once, as success or failure;
 * INTERSTITIAL_ERROR_TIMEOUT comes from its request timer.
 */
package com.hg.framework.manager;

/**
 * Interstitial events for the native game, which implements these methods.
 */
public class InterstitialManager
{
    /**
     * This is its only value, since the outcome itself arrives later as an event.
     */
    public enum InterstitialRequestStatus
    {
        INTERSTITIAL_REQUESTED
    }

    public enum InterstitialErrors
    {
        INTERSTITIAL_ERROR_NO_FILL,
        INTERSTITIAL_ERROR_TIMEOUT
    }

    public static native void fireOnRequestInterstitialSuccess(String module);

    public static native void fireOnRequestInterstitialFailure(String module, InterstitialErrors error);

    public static native void fireOnPresentInterstitial(String module);

    public static native void fireOnInterstitialDismissed(String module);
}
