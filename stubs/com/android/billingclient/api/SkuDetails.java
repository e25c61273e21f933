// Stand-in for Google Play Billing's SkuDetails (Play billing is not available here): a product's sku, title and price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    // The formatted price.
    public String b() {
        return price;
    }

    // The sku (product id).
    public String c() {
        return sku;
    }

    // The title.
    public String d() {
        return title;
    }
}
