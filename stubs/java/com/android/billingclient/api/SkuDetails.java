// Stand-in for Play Billing, which no registry here serves: a product that a purchase flow is started for.
package com.android.billingclient.api;

public final class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
