/*
 * Runs the main activity under Robolectric against a RuStore billing client whose static fields
 * each test sets, and checks how IapBilling reacts. It covers the purchase_required setting after
 * start, product price and title, failed and cancelled purchases, and the dialog the store shows
 * when billing is unavailable. Each test prepares that static state, calls start(), and then calls
 * settle() so store work and its listeners finish before the asserts. tearDown resets the state,
 * because static fields outlive a single test.
 */
package com.norbetra.antiradar.util.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.norbetra.antiradar.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

import kotlin.Unit;

import ru.rustore.sdk.billingclient.RuStoreBillingClient;
import ru.rustore.sdk.billingclient.availability.PurchaseAvailabilityResult;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState;
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity;
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException;
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException;
import ru.rustore.sdk.executor.Executor;

@RunWith(RobolectricTestRunner.class)
public class IapBillingTest {

    @After
    public void tearDown() {
        // Cleared after every test because the purchases list and flags are static, and a
        // confirmed purchase left here would lift the requirement in the next test's start.
        RuStoreBillingClient.storePurchases.clear();
        RuStoreBillingClient.unavailableCause = null;
        RuStoreBillingClient.payToken = null;
        RuStoreBillingClient.paymentCancelled = false;
        IapBilling.connected = false;
    }

    /** Waits for the store's tasks and runs their listeners on the main thread, until all is done. */
    private static void settle() throws Exception {
        // A listener run in one round can queue further store work, and the next round completes
        // it. Each round blocks on an empty task's get() and then drains the main looper, so four
        // rounds follow such a chain four hops deep.
        for (int i = 0; i < 4; i++) {
            Executor.INSTANCE.execute(() -> null).get();
            shadowOf(getMainLooper()).idle();
        }
    }

    private static MainActivity start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling here lets tests assert on IapBilling.connected and the saved setting as soon as
        // start returns.
        settle();
        return main;
    }

    private static boolean purchaseRequired() {
        // A missing key reads as true, so an install where nothing has written the setting counts
        // as needing the purchase.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("purchase_required", true);
    }

    private static Purchase purchase(String id, PurchaseState state) {
        // Every test purchase has the same fixed time, and only the id and state vary.
        return new Purchase(id, state, new Date(1000));
    }

    @Test
    public void onStartWithoutPurchaseThePurchaseStaysRequired() throws Exception {
        start();
        assertTrue(IapBilling.connected);
        assertTrue(purchaseRequired());
    }

    @Test
    public void onStartAConfirmedPurchaseLiftsTheRequirement() throws Exception {
        RuStoreBillingClient.storePurchases.add(purchase("p1", PurchaseState.CONFIRMED));
        start();
        assertFalse(purchaseRequired());
    }

    @Test
    public void onStartAPaidPurchaseIsConfirmedAndUnfinishedOnesDeleted() throws Exception {
        Purchase paid = purchase("paid", PurchaseState.PAID);
        // This purchase has the same unfinished state as "created" but a null id. The assertions
        // below show it is kept, while the two unfinished purchases with ids are deleted.
        Purchase noId = purchase(null, PurchaseState.CREATED);
        RuStoreBillingClient.storePurchases.addAll(Arrays.asList(purchase("created", PurchaseState.CREATED), paid,
                purchase("invoice", PurchaseState.INVOICE_CREATED), noId));
        start();
        assertEquals(PurchaseState.CONFIRMED, paid.getPurchaseState());
        // Order is kept: of created, paid, invoice and noId, only paid and noId remain.
        assertEquals(Arrays.asList(paid, noId), RuStoreBillingClient.storePurchases);
        // Confirming during this start does not lift the requirement yet. The second start finds
        // the purchase CONFIRMED and writes false.
        assertTrue(purchaseRequired());
        start();
        assertFalse(purchaseRequired());
    }

    @Test
    public void productQueryGivesPriceAndTitle() throws Exception {
        start();
        // A one-slot array lets the anonymous listener hand its result out. It stays null if
        // onNotFound or onFail fires, and the asserts below then throw.
        final IapProductInfo[] found = new IapProductInfo[1];
        IapBilling.queryPurchase("com.norbetra.antiradar.russiaspeedcams", new IapPurchaseStatusListener() {
            @Override public void onSuccess(IapProductInfo product) { found[0] = product; }
            @Override public void onNotFound() { }
            @Override public void onFail(Exception e) { }
        });
        settle();
        assertEquals("299 RUB", found[0].price);
        assertEquals("Russia speed cams", found[0].title);
    }

    private static String buy() throws Exception {
        // Each callback appends its word, so the result is empty if none fired, and a doubled call
        // shows as "failfail".
        final StringBuilder outcome = new StringBuilder();
        IapBilling.setPurchaseListener(new IapPurchaseListener() {
            @Override public void onPurchaseSuccess(IapPurchase purchase) { outcome.append("success"); }
            @Override public void onPurchaseFail() { outcome.append("fail"); }
            @Override public void onPurchaseCancel() { outcome.append("cancel"); }
        });
        settle();
        return outcome.toString();
    }

    @Test
    public void purchaseFailsWhenThePayTokenIsRefusedAndIsDeleted() throws Exception {
        start();
        // payToken is null after tearDown, and in that case the purchase fails and is removed from
        // storePurchases.
        assertEquals("fail", buy());
        assertTrue(RuStoreBillingClient.storePurchases.isEmpty());
    }

    @Test
    public void cancelledPurchaseCallsTheCancelListenerAndIsDeleted() throws Exception {
        RuStoreBillingClient.paymentCancelled = true;
        start();
        assertEquals("cancel", buy());
        assertTrue(RuStoreBillingClient.storePurchases.isEmpty());
    }

    @Test
    public void aCallbackTaskThatThrowsFinishesWithTheError() throws Exception {
        final IllegalStateException thrown = new IllegalStateException();
        final Throwable[] finished = new Throwable[1];
        // The first lambda is the finish callback and the second is the task. The assert shows
        // that the task's exception reaches the callback as the same instance.
        Executor.INSTANCE.executeCallbackTask(t -> { finished[0] = t; return Unit.INSTANCE; }, provider -> { throw thrown; });
        settle();
        assertSame(thrown, finished[0]);
    }

    private static RuStoreBillingClientActivity storeDialog(MainActivity main) {
        // getNextStartedActivity consumes the intent that MainActivity started, so the store
        // activity is built from exactly what the app sent.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RuStoreBillingClientActivity.class, started).setup().get();
    }

    @Test
    public void unavailableStoreFailsWithToastAndItsDialogOpensSignIn() throws Exception {
        RuStoreUserUnauthorizedException cause = new RuStoreUserUnauthorizedException();
        RuStoreBillingClient.unavailableCause = cause;
        MainActivity main = start();
        assertFalse(IapBilling.connected);
        // Unavailability leaves connected false, shows a toast with this prefix and keeps the
        // requirement.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("При инициализации магазина"));
        assertTrue(purchaseRequired());

        RuStoreBillingClientActivity store = storeDialog(main);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Sign in to RuStore", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button opens the auth deep link and then finishes the store activity with
        // RESULT_OK.
        assertEquals(Uri.parse("rustore://auth"), shadowOf(store).getNextStartedActivity().getData());
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        PurchaseAvailabilityResult result = (PurchaseAvailabilityResult) shadowOf(store).getResultIntent()
                .getSerializableExtra("PURCHASE_AVAILABILITY_RESULT_KEY");
        // The result intent carries back the very exception that was set as unavailableCause.
        assertSame(cause, result.getCause());
    }

    @Test
    public void cancelledStoreDialogOnlyHandsBackTheResult() throws Exception {
        RuStoreBillingClient.unavailableCause = new RuStoreNotInstalledException();
        RuStoreBillingClientActivity store = storeDialog(start());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A not-installed cause changes the label on the positive button.
        assertEquals("How to install RuStore", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.cancel();
        shadowOf(getMainLooper()).idle();
        // Cancelling starts no activity, yet the store activity still finishes with RESULT_OK.
        assertNull(shadowOf(store).getNextStartedActivity());
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }
}
