package com.rentetor.sdk.thrid.google;

/**
 * A subscription product of the pay configuration: the game's product id, the Google product id
 * and its price.
 */
public class GoogleSubscribeBean {
    private String productid;
    private String googleid;
    private String amount;

    public String getProductid() {
        return productid;
    }

    public String getGoogleid() {
        return googleid;
    }

    public String getAmount() {
        return amount;
    }
}
