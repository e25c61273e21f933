// Stand-in for Google Play Billing's SkuDetailsResponseListener (Play billing is not available here).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    // Product details answered.
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
