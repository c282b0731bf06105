/*
 * Backend for IapBilling built on the RuStore billing client. connect creates the client and
 * checks whether purchases are available, reporting through the IapConnectionCallback. The query
 * and purchase methods use that client, so connect must have succeeded first. Purchase lookups
 * fetch the user's purchases and act on each one by its state: unfinished ones are deleted, paid
 * ones are confirmed and confirmed ones are reported as found. Product info and the purchase flow
 * each request one fixed product id, and the last product converted is kept for the purchase flow
 * to read its id. Connection problems are also shown to the user as toasts.
 */
package com.norbetra.antiradar.util.billing.internal.rustore;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.norbetra.antiradar.util.billing.IapProductInfo;
import com.norbetra.antiradar.util.billing.IapPurchase;
import com.norbetra.antiradar.util.billing.IapPurchaseState;
import com.norbetra.antiradar.util.billing.IapPurchaseType;

import billingapi.IapBillingApi;
import billingapi.IapConnectionCallback;
import billingapi.IapProductListener;
import billingapi.IapPurchaseQueryListener;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase;
import ru.rustore.sdk.billingclient.utils.pub.RuStoreBillingClientExtKt;
import ru.rustore.sdk.core.feature.model.FeatureAvailabilityResult;
import ru.rustore.sdk.core.tasks.OnCompleteListener;

public class IapBillingRuStore implements IapBillingApi {
        /**
         * Used both to create the client and as the context for toasts.
         */
        private final Activity activity;
        /**
         * Created in connect and null before it, so queries and purchases made earlier have no
         * client to call.
         */
        RuStoreBillingClient client;
        /**
         * Set only by convertProduct; a successful purchase reads its id, so product info must
         * have been fetched on this same instance first.
         */
        private Product product;

        public IapBillingRuStore(Activity activity) {
            this.activity = activity;
        }

        /**
         * Walks the whole list and may call onFound once for each confirmed purchase; onNotFound
         * fires only for a null or empty list. Example: for one PAID and one CONFIRMED purchase,
         * the first is confirmed and only the second is reported. Every reported purchase is
         * labelled with the SKU argument.
         */
        private static void deliverPurchases(IapPurchaseQueryListener callback, PurchasesUseCase purchasesUseCase, String SKU, List<Purchase> purchases) {
            if (purchases == null || purchases.isEmpty()) {
                callback.onNotFound();
                return;
            }

            for (Purchase purchase : purchases) {
                String purchaseId = purchase.getPurchaseId();
                // Delete and confirm both need an id, so purchases without one are skipped.
                if (purchaseId == null)
                    continue;

                // Purchases still in the created or invoice-created state are removed rather than
                // reported.
                if (purchase.getPurchaseState() == PurchaseState.CREATED || purchase.getPurchaseState() == PurchaseState.INVOICE_CREATED) {
                    purchasesUseCase.deletePurchase(purchaseId);
                    continue;
                }

                if (purchase.getPurchaseState() == PurchaseState.PAID) {
                    // A paid purchase is confirmed here but not reported in this pass.
                    purchasesUseCase.confirmPurchase(purchaseId);
                    continue;
                }

                if (purchase.getPurchaseState() == PurchaseState.CONFIRMED) {
                    // The purchase time is a Date, converted to epoch milliseconds for
                    // IapPurchase.
                    callback.onFound(new IapPurchase(SKU, IapPurchaseState.PURCHASED, purchaseId, purchase.getPurchaseTime().getTime()));
                    continue;
                }
            }
        }

        private void handleAvailability(IapConnectionCallback callback, FeatureAvailabilityResult result) {
            // An Available result reports success. Any other result is cast to Unavailable to read
            // its cause, so the callback receives the SDK's own error.
            if (result instanceof FeatureAvailabilityResult.Available) {
                callback.onSuccess();

            } else {
                callback.onFail((((FeatureAvailabilityResult.Unavailable) result).getCause()));
                // The toast comes after the callback, so the caller has already been notified when
                // the user sees it.
                Toast.makeText(activity, "При инициализации магазина приложения произошла ошибка. Проверьте магазил или войдите в Ваш профиль.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * A failed availability task is reported as not supported; the Throwable itself is not
         * passed to the callback.
         */
        private void handleUnsupported(IapConnectionCallback callback, Throwable result) {
            callback.onNotSupported();
            Toast.makeText(activity, "Магазин приложений не поддерживает данную локацию. Проверьте магазил или войдите в Ваш профиль.", Toast.LENGTH_LONG).show();


        }

        private void queryPurchases(IapPurchaseType type, String SKU, final String developerPayload, final IapPurchaseQueryListener callback) {

            // Kept in a final local so deliverPurchases can delete or confirm entries through the
            // same use case that listed them.
            final PurchasesUseCase purchasesUseCase = client.getPurchases();

                purchasesUseCase.getPurchases()
                        .addOnSuccessListener(purchases ->
                                //ToDo onFail handle
                                // feature availability errors
                                {
                                    // Only a successful purchases task reaches deliverPurchases.
                                    deliverPurchases(callback, purchasesUseCase, SKU, purchases);
                                })
            ;
        }

        private IapProductInfo convertProduct(Product product) {

            // A null product yields null and leaves the remembered product unchanged.
            if (product == null) {
                return null;
            }

            // Remembered so the purchase flow can label its success result with this product's id.
            this.product = product;

            // Copies the id, the type's string form, the price label, currency, title and
            // description, in that order.
            return new IapProductInfo(
                    product.getProductId(), //ToDo id
                    product.getProductType().toString(),
                    product.getPriceLabel(),
                    product.getCurrency(),
                    product.getTitle(),
                    product.getDescription()
            );
        }

        @Override
        public void queryProductInfo(IapPurchaseType type, String SKU, final IapProductListener callback) {
            client.getProducts().getProducts(Collections.singletonList("com.norbetra.antiradar.rustore.russiaspeedcams")) //ToDo convert SKU
                    .addOnCompleteListener(
                            new OnCompleteListener<List<Product>>() {
                                @Override
                                public void onSuccess(List<Product> products) {
                                    // A null or empty list returns without calling the callback,
                                    // so the caller hears nothing in that case.
                                    if(products == null || products.isEmpty()){
                                        return;
                                    }
                                    // Only the first product of the list is converted and passed
                                    // on.
                                    IapProductInfo product = convertProduct(products.get(0)); //ToDo handle list
                                    callback.onSuccess(product);
                                }

                                @Override
                                public void onFailure(@NotNull Throwable throwable) {
                                    // The callback receives a new Exception, not the throwable.
                                    callback.onFailure(new Exception()); //ToDo error
                                }
                            }

                    );
        }

        @Override
        public void handleActivityResult(Intent data) {

        }

        @Override
        public void connect(final IapConnectionCallback callback) {
        // Creating the client can throw; the exception is caught and shown as a toast, and the
        // callback is not called.
        try {
            client = RuStoreBillingClientFactory.INSTANCE.create(activity,
                    "YOUR_RUSTORE_CONSOLE_APP_ID",
                    "yourappscheme");


            // The availability check runs asynchronously: a result goes to handleAvailability and
            // a task failure goes to handleUnsupported.
            RuStoreBillingClientExtKt.checkPurchasesAvailability(RuStoreBillingClient.Companion, activity)
                    .addOnSuccessListener(
                            result -> {
                                handleAvailability(callback, result);
                            }
                    )
                    .addOnFailureListener(result -> {
                                handleUnsupported(callback, result);
                            }
                    );

        } catch (Exception e) { Toast.makeText(activity, "Общая ошибка магазина приложения произошла ошибка. Проверьте магазил или войдите в Ваш профиль.", Toast.LENGTH_LONG).show();}
        }

        @Override
        public void clear() {

        }

        @Override
        public void findPurchase(final IapPurchaseType type, final String SKU, IapPurchaseQueryListener callback) {
            // The lookup is delegated to queryPurchases with no developer payload.
            queryPurchases(type, SKU, null, callback);
        }

        @Override
        public void purchase(final com.norbetra.antiradar.util.billing.IapPurchaseListener purchaseResultListener) {

            // Kept in a final local so the completion listener can delete failed or cancelled
            // purchases.
            final PurchasesUseCase purchasesUseCase = client.getPurchases();

            purchasesUseCase.purchaseProduct("com.norbetra.antiradar.rustore.russiaspeedcams") //ToDo sku
                    .addOnCompleteListener(
                            new OnCompleteListener<PaymentResult>() {
                                @Override
                                public void onSuccess(PaymentResult paymentResult) {

                                    // Success uses the order id, the remembered product's id and
                                    // the current device time as the purchase time.
                                    if (paymentResult instanceof PaymentResult.Success) {
                                        String purchaseId = ((PaymentResult.Success) paymentResult).getOrderId();
                                        purchaseResultListener.onPurchaseSuccess(new IapPurchase(product.getProductId(), IapPurchaseState.PURCHASED, purchaseId, new Date().getTime()));
                                    }

                                    // Failure and cancel each notify the listener first, then
                                    // delete the purchase by its id.
                                    if (paymentResult instanceof PaymentResult.Failure) {
                                        String purchaseId = ((PaymentResult.Failure) paymentResult).getPurchaseId();
                                        purchaseResultListener.onPurchaseFail();
                                        purchasesUseCase.deletePurchase(purchaseId);
                                    }

                                    if (paymentResult instanceof PaymentResult.Cancelled) {
                                        String purchaseId = ((PaymentResult.Cancelled) paymentResult).getPurchaseId();
                                        purchaseResultListener.onPurchaseCancel();
                                        purchasesUseCase.deletePurchase(purchaseId);
                                    }

                                    // An invalid payment state is reported to the listener as a
                                    // plain failure.
                                    if (paymentResult instanceof PaymentResult.InvalidPaymentState) {
                                        //ToDo Exception
                                        purchaseResultListener.onPurchaseFail();
                                    }

                                }

                                @Override
                                public void onFailure(@NonNull Throwable throwable) {
                                }
                            }
                    );

        }

        @Override
        public int getResultCode(Intent data) {
            // No intent is read, and the same value is returned for any input.
            return 0;
        }
    }
