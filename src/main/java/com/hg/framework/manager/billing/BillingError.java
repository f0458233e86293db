/*
 * Passed with BillingManager.fireOnRequestPurchaseFailure, together with the module and the game's
 * item identifier.
 */
package com.hg.framework.manager.billing;

/**
 * Why a purchase failed, as the native game knows it.
 */
public enum BillingError
{
    ERROR_UNKNOWN,
    ERROR_DEVELOPER_ERROR,
    ERROR_USER_CANCELED,
    ERROR_ITEM_UNAVAILABLE,
    ERROR_ITEM_ALREADY_OWNED,
    ERROR_ITEM_NOT_OWNED
}
