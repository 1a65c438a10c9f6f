// Stand-in for Google Play Billing's AccountIdentifiers, not the real library.
package com.android.billingclient.api;

/**
 * The account id the app passed to the billing flow.
 */
public class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
