// Stand-in for Google Play Billing's SkuDetailsParams (Play billing is not available here): which skus to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    // Starts building params.
    public static Builder newBuilder() {
        return new Builder();
    }

    // The skus asked for (never null).
    public List<String> getSkusList() {
        return skusList;
    }

    // The sku type asked for ("inapp").
    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private List<String> skusList = new ArrayList<>();
        private String skuType;

        Builder() {}

        // Sets the skus to look up.
        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList == null ? new ArrayList<>() : new ArrayList<>(skusList);
            return this;
        }

        // Sets the sku type.
        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        // Builds the params.
        public SkuDetailsParams build() {
            return new SkuDetailsParams(new ArrayList<>(skusList), skuType);
        }
    }
}
