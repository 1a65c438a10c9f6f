package com.rentetor.sdk.bean;

import com.rentetor.sdk.thrid.google.GoogleSubscribeBean;

import java.util.List;
import java.util.Map;

/**
 * The pay configuration: game product id to Google product id, Google product id to price, and
 * the subscription products.
 */
public class SdkApiModel {
    public Map<String, String> googlePay;
    public Map<String, String> googleAmount;
    public List<GoogleSubscribeBean> googleSubscribe;
}
