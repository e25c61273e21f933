// Stand-in for Google Play Billing's BillingClient (Play billing is not available here). It answers
// UNPAID: connecting succeeds, the catalogue knows only "tier_one", every billing flow ends
// cancelled, and a purchase exists only when a test reports one with reportPurchase.
// Purchases are recorded per client instance.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    // Billing response codes.
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {}

        // Allows pending purchases (no effect here).
        public Builder enablePendingPurchases() {
            return this;
        }

        // Sets the listener for purchase updates.
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        // Builds the client.
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // token -> reported purchase that is still owned (state 1, not consumed)
    private final Map<String, Purchase> owned = new LinkedHashMap<>();

    protected BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    // Starts building a client.
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Connects; always succeeds (OK is posted to the main looper).
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    // Looks up the asked skus; posts OK with details for those the catalogue knows ("tier_one" only).
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if ("tier_one".equals(sku)) found.add(new SkuDetails("tier_one", "Tier one", "$2.99"));
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    // Launches the purchase flow: returns OK, then the flow ends cancelled with no purchase.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    // The purchases still owned (only ones reported through reportPurchase).
    public List<Purchase> queryPurchases(String skuType) {
        synchronized (owned) {
            return new ArrayList<>(owned.values());
        }
    }

    // Consumes a purchase: OK if a reported, owned purchase has that token (it stops being owned), else ITEM_NOT_OWNED.
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        final int code;
        synchronized (owned) {
            code = token != null && owned.remove(token) != null
                    ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        mainHandler.post(() -> responseListener.onConsumeResponse(new BillingResult(code), token));
    }

    // Test hook: records a purchase (owned if state 1) and reports it to the listener with OK, on the calling thread.
    public void reportPurchase(Purchase purchase) {
        if (purchase.b() == 1 && purchase.c() != null) {
            synchronized (owned) {
                owned.put(purchase.c(), purchase);
            }
        }
        if (listener != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    new ArrayList<>(Collections.singletonList(purchase)));
        }
    }
}
