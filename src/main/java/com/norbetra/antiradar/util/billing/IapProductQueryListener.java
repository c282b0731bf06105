/*
 * Callback contract for finding out whether a product was bought.
 */
package com.norbetra.antiradar.util.billing;

/**
 * Слушатель поиска покупки товара
 */
public interface IapProductQueryListener {
    void onFound(IapPurchase purchase);
    void onNotFound();
    void onFail(Exception e);
}
