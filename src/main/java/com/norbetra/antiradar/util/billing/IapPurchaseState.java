/*
 * PURCHASED is the only purchase state defined here.
 */
package com.norbetra.antiradar.util.billing;

public enum IapPurchaseState {
    PURCHASED
}
