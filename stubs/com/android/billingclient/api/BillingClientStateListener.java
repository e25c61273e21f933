// Stand-in for Google Play Billing's BillingClientStateListener (Play billing is not available here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    // Connection set up, with its result.
    void onBillingSetupFinished(BillingResult billingResult);

    // Connection lost.
    void onBillingServiceDisconnected();
}
