// Stand-in for Google Play Billing's ConsumeParams, not the real library.
package com.android.billingclient.api;

/**
 * The token of the purchase to consume. Callers name ConsumeParams.Builder, so it has one.
 */
public class ConsumeParams {

    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
