// Stand-in for Google Play Billing's ConsumeResponseListener (Play billing is not available here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    // Consume finished for the purchase with this token.
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
