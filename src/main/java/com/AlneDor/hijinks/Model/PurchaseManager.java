/*
 * Sends a purchase token to a VerifyPurchaseTask and, on success, unlocks tier one and consumes
 * the purchase through the Play Billing client. verifyPurchase first claims an AppStorage task
 * slot for 30 seconds, so a second verification started while the slot is held does nothing. A
 * successful result frees the slot at once.
 */
package com.AlneDor.hijinks.Model;

import com.AlneDor.hijinks.PurchaseActivity;
import com.AlneDor.hijinks.ReloadableActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;

public class PurchaseManager {
    public static void verifyPurchase(final ReloadableActivity activity, final String purchaseToken, final String purchase, final PurchaseActivity.PurchaseListener listener, final BillingClient billingClient) {
        VerifyPurchaseTask.VerifyCallback verifyCallback = new VerifyPurchaseTask.VerifyCallback() {
            @Override
            public void onResult(String result) {
                // Only the exact string "success" counts; any other result reports failure and
                // leaves the slot held until its timer frees it.
                if (result.equals("success")) {
                    AppStorage.removeRunningTask(VerifyPurchaseTask.class.getName());
                    AppStorage.removeUnvalidatedPurchase(activity, purchaseToken);
                    AppStorage.setUnlockedTierOne(true, activity);
                    if (listener != null) {
                        listener.onPurchaseSucceeded();
                    }
                    // Consumption runs asynchronously after the listener hears of success, with no
                    // completion callback.
                    consumePurchase(activity, billingClient, purchaseToken, null);
                } else {
                    if (listener != null) {
                        listener.onPurchaseFailed();
                    }
                }
            }
        };
        VerifyPurchaseTask task = new VerifyPurchaseTask(activity, verifyCallback);
        // When the slot is already held the task is not run and the listener is never called.
        if(AppStorage.claimTaskSlot(task, 1000 * 30)) {
            task.execute(new Object[]{AppStorage.currentUserId(), purchaseToken});
        }
    }
    public static void consumePurchase(final ReloadableActivity activity, BillingClient billingClient, String purchaseToken, final Runnable onFinished) {
        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                try {
                    // OK and ITEM_NOT_OWNED both drop the stored unconsumed entry for the returned
                    // token, but only OK runs onFinished; any other code leaves the entry stored.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //Transaction was consumed and can be finished.
                        AppStorage.removeUnconsumedPurchase(activity, outToken);
                        if (onFinished != null) {
                            onFinished.run();
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        AppStorage.removeUnconsumedPurchase(activity, outToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchaseToken);
        ConsumeParams params = consumeParams.build();
        billingClient.consumeAsync(params, onConsumeListener);
    }
}
