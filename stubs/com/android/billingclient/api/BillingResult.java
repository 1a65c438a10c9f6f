// Stand-in for Google Play Billing's BillingResult (billing library 8.x shape), not the real library.
package com.android.billingclient.api;

/**
 * A response code with a debug message, as every billing call answers.
 */
public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
