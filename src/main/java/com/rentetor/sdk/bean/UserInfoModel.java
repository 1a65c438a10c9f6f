package com.rentetor.sdk.bean;

/**
 * The user server's account, as it answers a login.
 */
public class UserInfoModel {
    private String uid;
    private String username;
    private String token;
    private String email;

    public String getUId() {
        return uid;
    }

    public String getUserName() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }
}
