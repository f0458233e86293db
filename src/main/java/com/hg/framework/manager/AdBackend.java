/*
 * Implemented by banner backends. Results of requestAd reach the game as AdManager events rather
 * than return values, while the getters report state and size.
 */
package com.hg.framework.manager;

/**
 * The calls the native game makes on a banner ad backend.
 */
public interface AdBackend
{
    void init();

    boolean isInitialized();

    void requestAd();

    void setAdVisibility(boolean visible);

    int getAdWidth();

    int getAdHeight();

    void startRemoveAdButtonAnimation();

    void stopRemoveAdButtonAnimation(boolean reenableButton);

    void dispose();
}
