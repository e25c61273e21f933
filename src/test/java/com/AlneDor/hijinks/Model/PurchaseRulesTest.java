/*
 * Tests purchase bookkeeping below the UI: the running-task slot in AppStorage, consuming
 * purchases through PurchaseManager, and a refused verification. Unconsumed and unvalidated
 * purchases are maps from token to order id. consumePurchase drops the token when billing reports
 * OK or not owned, calls onFinished only on OK, and keeps the token on other codes. A refused
 * verification calls onPurchaseFailed, keeps the unvalidated entry and leaves tier one locked.
 */
package com.AlneDor.hijinks.Model;

import static org.junit.Assert.*;

import com.AlneDor.hijinks.AppTestSupport;
import com.AlneDor.hijinks.HelpActivity;
import com.AlneDor.hijinks.PurchaseActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest extends AppTestSupport {

    @Test
    public void taskSlotHoldsOneTaskOfAClassUntilItsDelayOrRemoval() {
        VerifyPurchaseTask task = new VerifyPurchaseTask(null, null);
        String name = VerifyPurchaseTask.class.getName();
        // The first claim succeeds; a second task of the same class is refused while its class
        // name is in runningTasks.
        assertTrue(AppStorage.claimTaskSlot(task, 200));
        assertFalse(AppStorage.claimTaskSlot(new VerifyPurchaseTask(null, null), 200));
        // With a 200 delay the slot frees itself, keyed by class name.
        waitFor(() -> !AppStorage.runningTasks.contains(name));

        assertTrue(AppStorage.claimTaskSlot(task, 5000));
        // With a long delay, removeRunningTask frees the slot at once.
        AppStorage.removeRunningTask(name);
        assertTrue(AppStorage.claimTaskSlot(task, 5000));
        // runningTasks is static, so the slot is released before the test ends.
        AppStorage.removeRunningTask(name);
    }

    @Test
    public void consumeDropsTheTokenOnOkAndOnNotOwnedButRunsOnFinishedOnlyOnOkAndKeepsItOnOtherCodes() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).create().get();
        BillingClient billing = BillingClient.newBuilder(activity).build();
        // Only token1 is reported to billing, so token2 counts as not owned.
        billing.reportPurchase(new Purchase("order1", "token1", "tier_one", 1));
        AppStorage.addUnconsumedPurchase(activity, "token1", "order1");
        AppStorage.addUnconsumedPurchase(activity, "token2", "order2");
        AtomicInteger finished = new AtomicInteger();

        PurchaseManager.consumePurchase(activity, billing, "token1", finished::incrementAndGet);
        // Lets the asynchronous consume callback run.
        idleFor(100);
        assertEquals(1, finished.get());
        assertEquals(Collections.singletonMap("token2", "order2"), AppStorage.getUnconsumedPurchases(activity));

        PurchaseManager.consumePurchase(activity, billing, "token2", finished::incrementAndGet); // not owned
        idleFor(100);
        assertEquals(1, finished.get());
        assertTrue(AppStorage.getUnconsumedPurchases(activity).isEmpty());

        AppStorage.addUnconsumedPurchase(activity, "token3", "order3");
        // This client answers every consume with ERROR before returning, so no idle is needed.
        BillingClient failing = new BillingClient(null) {
            @Override
            public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
                listener.onConsumeResponse(new BillingResult(BillingClient.BillingResponseCode.ERROR), params.getPurchaseToken());
            }
        };
        PurchaseManager.consumePurchase(activity, failing, "token3", finished::incrementAndGet);
        assertEquals(1, finished.get());
        // On an error code the token stays and onFinished is not called.
        assertEquals(Collections.singletonMap("token3", "order3"), AppStorage.getUnconsumedPurchases(activity));
    }

    @Test
    public void refusedVerificationKeepsTheUnvalidatedPurchaseAndTierOneLocked() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).create().get();
        AppStorage.addUnvalidatedPurchase(activity, "token1", "order1");
        AtomicInteger failed = new AtomicInteger();
        PurchaseManager.verifyPurchase(activity, "token1", "order1", new PurchaseActivity.PurchaseListener() {
            public void onPurchaseSucceeded() { fail(); }
            public void onPurchaseFailed() { failed.incrementAndGet(); }
            public void onPurchaseCancelled() { fail(); }
        }, null);
        // Verification ends asynchronously, so the test polls until the failure callback has run
        // once.
        waitFor(() -> failed.get() == 1);
        assertEquals(Collections.singletonMap("token1", "order1"), AppStorage.getUnvalidatedPurchases(activity));
        assertFalse(AppStorage.isUnlockedTierOne(activity));
    }
}
