// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener, not the real library.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
