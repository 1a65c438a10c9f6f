// Stand-in for Google Play Billing's PurchasesUpdatedListener, not the real library.
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the outcome of a billing flow; purchases is null unless the flow ended OK.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
