package com.rentetor.sdk.callback;

/**
 * Told of a purchase the bill server accepted: the Google order id, the game's product id, the
 * amount in cents, the currency, the product name, the channel and the purchase JSON.
 */
public interface PayTdCallback {
    void payTdCall(String transId, String productId, String priceCents, String currency, String coupon, String achievementId, String description);
}
