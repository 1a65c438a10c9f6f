// Stand-in for Google Play Billing's QueryPurchasesParams, not the real library.
package com.android.billingclient.api;

/**
 * The product type whose owned purchases are asked for. Its own builder.
 */
public class QueryPurchasesParams {

    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
