// Stand-in for Google Play Billing's PendingPurchasesParams, not the real library.
package com.android.billingclient.api;

/**
 * Which pending purchases the app accepts. The stand-in never makes a purchase pending, so the
 * setting has no effect. Like the other params here, it is its own builder.
 */
public class PendingPurchasesParams {

    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
