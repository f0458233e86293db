/*
 * All methods are native, so a call made before the game's native library is linked throws
 * UnsatisfiedLinkError. module names the backend that sends the event.
 */
package com.hg.framework.manager;

/**
 * Banner events for the native game, which implements these methods.
 */
public class AdManager
{
    public static native void fireOnRequestAdSuccess(String module);

    public static native void fireOnRequestAdFailure(String module, AdError error);

    public static native void fireOnPresentAd(String module);

    public static native void fireOnDismissAd(String module);

    public static native void fireOnRemoveAdButtonClicked(String module);
}
