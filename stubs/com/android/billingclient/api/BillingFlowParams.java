// Stand-in for Google Play Billing's BillingFlowParams (Play billing is not available here): the product to buy.
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    // Starts building params.
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        Builder() {}

        // Sets the product to buy.
        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        // Builds the params.
        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
