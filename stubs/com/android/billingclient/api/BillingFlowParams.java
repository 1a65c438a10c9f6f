// Stand-in for Google Play Billing's BillingFlowParams, not the real library.
package com.android.billingclient.api;

import java.util.List;

/**
 * What a billing flow buys, and the account id the app ties to the purchase. Its own builder.
 */
public class BillingFlowParams {

    List<ProductDetailsParams> productDetailsParamsList;
    String obfuscatedAccountId;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list) {
        this.productDetailsParamsList = list;
        return this;
    }

    public BillingFlowParams setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    /**
     * One product of the flow; a subscription also needs the token of one of its offers.
     */
    public static class ProductDetailsParams {

        ProductDetails productDetails;
        String offerToken;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public ProductDetailsParams setOfferToken(String offerToken) {
            this.offerToken = offerToken;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
