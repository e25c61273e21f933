// Stand-in for Google Play Billing's PurchasesUpdatedListener (Play billing is not available here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    // Purchases changed (list may be null).
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
