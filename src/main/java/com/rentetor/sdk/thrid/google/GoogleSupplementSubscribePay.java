package com.rentetor.sdk.thrid.google;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.mgr.PayMgr;
import com.rentetor.sdk.util.LoadingDialog;

import rx.Subscriber;

/**
 * Singleton that sends owned subscriptions (SUBS) that are not acknowledged yet to the server. It
 * fills the order from the subscription list, then acknowledges each purchase the server accepts.
 * Outcomes are only logged.
 */
public class GoogleSupplementSubscribePay {

    private static final String TAG = "GoogleSubscribePay";
    private Activity mAct;
    private BillingClient mBillingClient = null;
    private static GoogleSupplementSubscribePay mInstance;
    private OrderInfo mOrder;
    // guards against handling more than one setup callback per SupplementPay() call
    private boolean ispay = true;

    private GoogleSupplementSubscribePay() { }

    public static GoogleSupplementSubscribePay getInstance() {
        if(mInstance == null) {
            synchronized (GoogleSupplementSubscribePay.class) {
                if(mInstance == null) {
                    mInstance = new GoogleSupplementSubscribePay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Stores the activity and order in fields. The billing client is built only on the first call;
     * it never launches a billing flow, so its purchase listener only logs.
     */
    public void SupplementPay(Activity act, OrderInfo order) {
        mAct = act;
        mOrder = order;
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(act)
                    .setListener((billingResult, purchases) ->
                            UniuSDkLoger.e(TAG, "onPurchasesUpdated,responseCode-->" + billingResult.getResponseCode()))
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .build())
                    .build();
        }
        ispay = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (ispay) {
                    ispay = false;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        NewqueryCachedPurchases();
                    } else {
                        UniuSDkLoger.e(TAG, "start Google Connection fail");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UniuSDkLoger.e(TAG, "Googleon BillingServiceDisconnected ");
            }
        });
    }

    public void NewqueryCachedPurchases() {
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase item : list) {
                    if (item.isAcknowledged()) {
                        continue;
                    }
                    for (String sku : item.getProducts()) {
                        // Each purchase goes out with an order of its own, copied from mOrder as
                        // in GoogleSupplementPay.
                        OrderInfo order = new Gson().fromJson(new Gson().toJson(mOrder), OrderInfo.class);
                        order.setCpOrderId(item.getAccountIdentifiers().getObfuscatedAccountId());
                        for (GoogleSubscribeBean bean : Constant.getgoogleSubscribePayList()) {
                            if (sku.equals(bean.getGoogleid())) {
                                order.setProductId(bean.getProductid());
                                // "$9.99" becomes 999, as in GoogleSupplementPay.
                                order.setAmount(Integer.valueOf(bean.getAmount().replace(".", "").replace("$", "")) + "");
                            }
                        }
                        purchasedSuccToServer(item, sku, order);
                    }
                }
            }
        });
    }

    private void purchasedSuccToServer(Purchase purchase, String sku, OrderInfo order) {
        LoadingDialog.show(mAct);
        PayMgr.getInstance().pay(mAct, purchase, sku, order, true, new Subscriber<PayModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.hideLoading();
                UniuSDkLoger.e(TAG, "purchasedSuccToServer-->error-->" + e.getMessage());
            }

            @Override
            public void onNext(PayModel payModel) {
                LoadingDialog.hideLoading();
                UniuSDkLoger.e(TAG, payModel.toString());
                if (payModel.getResult() == 0) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    mBillingClient.acknowledgePurchase(params,
                            result -> UniuSDkLoger.e(TAG, "acknowledgePurchase:" + result.getResponseCode()));
                }
            }
        });
    }
}
