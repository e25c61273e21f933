// Stand-in for Google Play Billing's Purchase (Play billing is not available here): a purchase a test reports.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String sku;
    private final int purchaseState;

    public Purchase(String orderId, String purchaseToken, String sku, int purchaseState) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    // The order id.
    public String a() {
        return orderId;
    }

    // The purchase state (1 purchased, 2 pending).
    public int b() {
        return purchaseState;
    }

    // The purchase token.
    public String c() {
        return purchaseToken;
    }

    // The sku.
    public String e() {
        return sku;
    }

    // Whether the purchase is acknowledged (always false here).
    public boolean f() {
        return false;
    }
}
