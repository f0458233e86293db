/*
 * Passed to the game with AdManager.fireOnRequestAdFailure along with the module name.
 */
package com.hg.framework.manager;

/**
 * Why a banner request failed, as the native game knows it.
 */
public enum AdError
{
    AD_ERROR_NO_FILL,
    AD_ERROR_INVALID_REQUEST,
    AD_ERROR_NETWORK,
    AD_ERROR_UNKNOWN
}
