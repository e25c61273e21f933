// Stand-in for Google Play Billing's ConsumeParams (Play billing is not available here): the token to consume.
package com.android.billingclient.api;

public class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    // Starts building params.
    public static Builder newBuilder() {
        return new Builder();
    }

    // The purchase token to consume.
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private String purchaseToken;

        Builder() {}

        // Sets the purchase token to consume.
        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        // Builds the params.
        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
