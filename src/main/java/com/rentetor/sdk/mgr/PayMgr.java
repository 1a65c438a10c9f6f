package com.rentetor.sdk.mgr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Sends a Google purchase to the bill server, which checks it and credits the order.
 */
public class PayMgr {

    private static final String TAG = "PayMgr";
    private static PayMgr mInstance;

    private PayMgr() {
    }

    public static PayMgr getInstance() {
        if (mInstance == null) {
            synchronized (PayMgr.class) {
                if (mInstance == null) {
                    mInstance = new PayMgr();
                }
            }
        }
        return mInstance;
    }

    /**
     * Posts the purchase and the order to the bill server off the UI thread; the answer (or the
     * error) reaches the subscriber on the UI thread. With no bill server set the subscriber gets
     * onError at once.
     */
    public void pay(Activity activity, Purchase purchase, String sku, OrderInfo order, boolean subscribe,
                    Subscriber<PayModel> subscriber) {
        Retrofit retrofit = UniuApplication.BillServerRetrofitInstance();
        if (retrofit == null) {
            UniuSDkLoger.e(TAG, "no bill server");
            subscriber.onError(new IllegalStateException("no bill server"));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        put(fields, "purchaseToken", purchase.getPurchaseToken());
        put(fields, "purchaseData", purchase.getOriginalJson());
        put(fields, "signature", purchase.getSignature());
        put(fields, "orderId", purchase.getOrderId());
        put(fields, "sku", sku);
        put(fields, "cpOrderId", order.getCpOrderId());
        put(fields, "productId", order.getProductId());
        put(fields, "productName", order.getProductName());
        put(fields, "amount", order.getAmount());
        put(fields, "accountId", order.getAccountId());
        put(fields, "roleId", order.getRoleId());
        put(fields, "serverId", order.getServerId());
        put(fields, "deviceId", order.getDeviceId());
        put(fields, "extra", order.getExtra());
        put(fields, "subscribe", String.valueOf(subscribe));
        retrofit.create(ApiService.class).googlePay(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(subscriber);
    }

    /**
     * Retrofit refuses null form values; an unset field is sent empty.
     */
    private static void put(Map<String, String> fields, String key, String value) {
        fields.put(key, value == null ? "" : value);
    }
}
