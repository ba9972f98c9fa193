package com.android.billingclient.api;

/** For tests only: tells the billing stand-in that this user owns a purchase. */
public final class OwnedPurchases {
    private OwnedPurchases() {
    }

    public static void add(Purchase purchase) {
        BillingClient.owned.add(purchase);
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
