/*
 * One order as the channel's pay code uses it, filled by the caller through setters with no
 * checks. DDianleSDK.Pay reads the pay flag and the product id, then fills googleProductId from
 * the loaded pay configuration before the order is handed to a pay class. The extra text has two
 * setters that write one field.
 */
package com.rentetor.sdk.bean;

/**
 * One order of the game as the channel SDK and the bill server see it.
 */
public class OrderInfo {
    /**
     * Int flag: DDianleSDK.Pay goes to a pay path only when it is 1, so an unset 0 ends in the
     * failure toast.
     */
    private int openGooglePay;
    /**
     * Set through its setter only; nothing in this class reads it back.
     */
    private int openMolPay;
    private String accountId;
    /**
     * Price as text; this class does not parse or check it.
     */
    private String amount;
    private String roleId;
    /**
     * The game's order id, carried as given.
     */
    private String cpOrderId;
    /**
     * The game's product id, the key Pay matches against the subscription list and the one-time
     * pay map.
     */
    private String productId;
    private String productName;
    /**
     * Empty until DDianleSDK.Pay copies the store id here from the subscription bean or the pay
     * map.
     */
    private String googleProductId;
    private String serverId;
    private String serverName;
    private String deviceId;
    /**
     * Single store for the extra text, written by both setExtra and setExtString.
     */
    private String extra;

    public int getOpenGooglePay() {
        return openGooglePay;
    }

    public void setOpenGooglePay(int openGooglePay) {
        this.openGooglePay = openGooglePay;
    }

    public void setOpenMolPay(int openMolPay) {
        this.openMolPay = openMolPay;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public void setGoogleProductId(String googleProductId) {
        this.googleProductId = googleProductId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The same extra string, under the name the supplement checks use.
     */
    public void setExtString(String extString) {
        // Writes the same field as setExtra, so the setter called last wins.
        this.extra = extString;
    }
}
