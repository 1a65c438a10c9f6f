// Stand-in for Google Play Billing's Purchase, not the real library.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase kept as its JSON and a signature only (plain strings, so Gson can write and read
 * it); the getters read the JSON.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;

    /**
     * The library's constructor parses the JSON and throws JSONException on bad input. This stub
     * stores the text unchecked, so malformed JSON fails only later, as an IllegalStateException
     * from json() when a getter runs.
     */
    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /**
     * Builds the JSON of a purchase. The stand-in has no signing key: the signature is a digest
     * of the JSON.
     */
    static Purchase create(String orderId, List<String> products, String purchaseToken,
                           String obfuscatedAccountId, boolean acknowledged) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("productIds", new JSONArray(products))
                    .put("purchaseToken", purchaseToken)
                    .put("purchaseState", PurchaseState.PURCHASED)
                    .put("acknowledged", acknowledged)
                    .put("obfuscatedAccountId", obfuscatedAccountId);
            String text = json.toString();
            return new Purchase(text, Integer.toHexString(text.hashCode()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject json() {
        try {
            return new JSONObject(originalJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return json().optString("orderId", null);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray array = json().optJSONArray("productIds");
        for (int i = 0; array != null && i < array.length(); i++) {
            products.add(array.optString(i));
        }
        return products;
    }

    public String getPurchaseToken() {
        return json().optString("purchaseToken", null);
    }

    public int getPurchaseState() {
        return json().optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged() {
        return json().optBoolean("acknowledged");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json().optString("obfuscatedAccountId", null));
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
