// Stand-in for Google Play Billing's AcknowledgePurchaseParams, not the real library.
package com.android.billingclient.api;

/**
 * The token of the purchase to acknowledge. Its own builder.
 */
public class AcknowledgePurchaseParams {

    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
