// Stand-in for Google Play Billing's BillingClient (billing library 8.x shape), not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to a pretend Play account held in this class: it owns nothing until a billing flow ends
 * PURCHASED, and a flow ends USER_CANCELED (unpaid) unless a test called setNextPurchase.
 * Every answer is posted to the main looper.
 */
public class BillingClient {

    /** Owned purchases of the pretend account, by product type. */
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    /** Order id and token of the purchase the next billing flow ends with, or null (unpaid). */
    private static String[] nextPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: the next billing flow ends PURCHASED with this Google order id and token.
     */
    public static synchronized void setNextPurchase(String orderId, String purchaseToken) {
        nextPurchase = new String[]{orderId, purchaseToken};
    }

    /**
     * Test hook: the account owns an unacknowledged purchase of this product.
     */
    public static synchronized void addOwnedPurchase(String productType, String productId, String orderId,
                                                     String purchaseToken, String obfuscatedAccountId) {
        List<String> products = new ArrayList<>();
        products.add(productId);
        owned(productType).add(Purchase.create(orderId, products, purchaseToken, obfuscatedAccountId, false));
    }

    /**
     * The purchases the account owns now, of one product type.
     */
    public static synchronized List<Purchase> getOwnedPurchases(String productType) {
        return new ArrayList<>(owned(productType));
    }

    /**
     * Test hook: an account that owns nothing, and unpaid flows.
     */
    public static synchronized void reset() {
        owned.clear();
        nextPurchase = null;
    }

    private static List<Purchase> owned(String productType) {
        List<Purchase> list = owned.get(productType);
        if (list == null) {
            list = new ArrayList<>();
            owned.put(productType, list);
        }
        return list;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * Answers details for every product asked for.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(details)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> purchases = getOwnedPurchases(params.productType);
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Starts the flow and answers OK; its outcome follows on the PurchasesUpdatedListener. A
     * subscription without the token of one of its offers is refused (DEVELOPER_ERROR).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productType = ProductType.INAPP;
        final List<String> products = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            ProductDetails details = item.productDetails;
            if (details.getSubscriptionOfferDetails() != null
                    && !details.getSubscriptionOfferDetails().get(0).getOfferToken().equals(item.offerToken)) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "offer token missing");
            }
            productType = details.getProductType();
            products.add(details.getProductId());
        }
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (nextPurchase != null) {
                Purchase purchase = Purchase.create(nextPurchase[0], products, nextPurchase[1],
                        params.obfuscatedAccountId, false);
                owned(productType).add(purchase);
                purchases.add(purchase);
                nextPurchase = null;
            }
        }
        if (purchases.isEmpty()) {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "user canceled"), null));
        } else {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Removes the owned purchase with this token.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final int code = replaceOwned(params.purchaseToken, false);
        mainHandler.post(() -> consumeListener.onConsumeResponse(result(code, ""), params.purchaseToken));
    }

    /**
     * Marks the owned purchase with this token acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener ackListener) {
        final int code = replaceOwned(params.purchaseToken, true);
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(result(code, "")));
    }

    /**
     * Drops the owned purchase with this token, or puts it back acknowledged; ITEM_NOT_OWNED
     * when the account has none with this token.
     */
    private static synchronized int replaceOwned(String purchaseToken, boolean acknowledge) {
        for (List<Purchase> list : owned.values()) {
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = list.get(i);
                if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(purchaseToken)) {
                    list.remove(i);
                    if (acknowledge) {
                        list.add(i, Purchase.create(purchase.getOrderId(), purchase.getProducts(), purchaseToken,
                                purchase.getAccountIdentifiers().getObfuscatedAccountId(), true));
                    }
                    return BillingResponseCode.OK;
                }
            }
        }
        return BillingResponseCode.ITEM_NOT_OWNED;
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
