/*
 * NON_CONSUMABLE is the only product kind defined here.
 */
package com.norbetra.antiradar.util.billing;

public enum IapPurchaseType {
    NON_CONSUMABLE
}
