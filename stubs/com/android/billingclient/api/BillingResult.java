// Stand-in for Google Play Billing's BillingResult (Play billing is not available here): a response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    // The response code (see BillingClient.BillingResponseCode).
    public int getResponseCode() {
        return responseCode;
    }
}
