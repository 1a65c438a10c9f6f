// Stand-in for Google Play Billing's ProductDetailsResponseListener (8.x shape), not the real library.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
