/*
 * Static front end through which the app uses one shared billingapi.IapBillingApi backend for
 * in-app purchases. connect must run first: it builds the backend through IapBillingFactory and
 * sets the shared connected flag from the backend's connection callbacks. Until that flag is true,
 * resetPurchases, setPurchaseListener, handleActivityResult and queryPurchase return silently and
 * queryProduct reports not found. Backend results come back through small anonymous adapters that
 * rename callbacks into the app's listener interfaces. checkRussiaSpeedcamsPurchase chains connect
 * and queryProduct to clear the purchase-required setting when the product is already owned.
 */
package com.norbetra.antiradar.util.billing;

import android.app.Activity;
import android.content.Intent;

import com.norbetra.antiradar.util.SystemHelper;

public abstract class IapBilling {
    /**
     * Replaced on each connect call and null until the first one, so any method that skips the
     * connected check needs connect to have run.
     */
    static billingapi.IapBillingApi billing;
    /**
     * Set true only by a successful connection callback and reset on not-supported or disconnect;
     * a failed connection leaves the previous value in place.
     */
    static boolean connected;
    /**
     * Written by setTestMode and read back by isTestMode; no other code here reads it.
     */
    static boolean testMode;
        /**
         * Сброс таблицы покупок
         */
        public static void resetPurchases () {
            if (!connected)
                return;

            billing.clear();
        }

        /**
         * Delegates without checking connected, so it needs the backend that connect creates.
         */
        public static int getResultCode(Intent data){
            return  billing.getResultCode(data);
        }

        public static boolean isTestMode() {
            return testMode;
        }

        /**
         * Слушатель покупок
         */
        public static void setPurchaseListener (IapPurchaseListener listener) {
            if (!connected)
                return;

            billing.purchase(listener);
        }

        /**
         *  Слушатель результата покупки (для ActivityResult -  payments flow)
         */
        public static void handleActivityResult (Intent data) {
            if (!connected)
                return;

            billing.handleActivityResult(data);
        }

        /**
         * Запрос информации о товаре
         */
        public static void queryPurchase (String sku, final IapPurchaseStatusListener listener) {
            if (!connected)
                return;

            // Always asks for the non-consumable type; the adapter only renames callbacks, so the
            // backend's onFailure reaches the caller as onFail.
            billing.queryProductInfo(IapPurchaseType.NON_CONSUMABLE, sku, new billingapi.IapProductListener() {
                @Override
                public void onSuccess(IapProductInfo product) {
                    listener.onSuccess(product);
                }

                public void onNotFound() {
                    listener.onNotFound();
                }

                @Override
                public void onFailure(Exception e) {
                    listener.onFail(e);
                }
            });

        }

        /**
         * Поиск покупки товара
         */
        public static void queryProduct (String sku, final IapProductQueryListener listener) {
            // Unlike the other guarded calls, this one still answers the caller when disconnected,
            // by reporting not found.
            if (!connected) {
                listener.onNotFound();
                return;
            }

            billing.findPurchase(IapPurchaseType.NON_CONSUMABLE, sku, new billingapi.IapPurchaseQueryListener() {
                @Override
                public void onFound(IapPurchase purchase) {
                    listener.onFound(purchase);
                }

                @Override
                public void onNotFound() {
                    listener.onNotFound();
                }

                public void onFail(Exception e) {
                    listener.onFail(e);
                }
            });
        }

    /**
     * Проверка покупки камер России
     */
    public static void checkRussiaSpeedcamsPurchase (final Activity activity) {

        // Any exception thrown while starting the connection is swallowed, so this method never
        // throws.
        try {
            connect(activity, new IapConnectionListener() {
                @Override
                public void onSuccess() {
                    // Runs inside the connection success callback after connected was set true, so
                    // the guard in queryProduct lets the lookup through.
                    queryProduct("com.norbetra.antiradar.russiaspeedcams", new IapProductQueryListener() {
                        @Override
                        public void onFound(IapPurchase purchase) {
                            // An owned product clears the purchase-required setting before the
                            // purchase table is reset.
                            SystemHelper.setPurchaseRequired(activity, false);
                            resetPurchases();
                        }

                        @Override
                        public void onNotFound() {
                            resetPurchases();
                        }

                        // A failed lookup leaves both the setting and the purchase table as they
                        // were.
                        @Override
                        public void onFail(Exception e) {

                        }
                    });
                }

                @Override
                public void onNotSupported() {
                    resetPurchases();
                }

                @Override
                public void onFail(Exception e) {
                    resetPurchases();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
         * Включение режима тестирования
         */
        public static void setTestMode (boolean enabled) {
            testMode = enabled;
        }

        /**
         * Включение API покупок
         */
        public static void connect (Activity activity, final IapConnectionListener listener) {
            // Each call builds a fresh backend and drops the previous one, even if that one was
            // connected.
            billing = IapBillingFactory.create(activity);
            billing.connect(new billingapi.IapConnectionCallback() {
                @Override
                public void onSuccess() {
                    // Set before the listener runs so calls made from inside the listener pass the
                    // connected guard.
                    connected = true;
                    listener.onSuccess();
                }

                @Override
                public void onNotSupported() {
                    connected = false;
                    listener.onNotSupported();
                }

                @Override
                public void onDisconnected() {
                    // The caller's listener gets no callback here; it only sees guarded calls
                    // start doing nothing.
                    connected = false;
                }

                @Override
                public void onFail(Exception e) {
                    listener.onFail(e);
                }
            });
        }

}
