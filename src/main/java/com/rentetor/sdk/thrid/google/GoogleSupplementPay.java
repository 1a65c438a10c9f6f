/*
 * Reports Google Play one-time purchases the user already owns to the SDK's server and then
 * consumes them. SupplementPay stores the activity, order and callback, connects the BillingClient
 * and queries owned INAPP purchases. For each product of each purchase it derives an order from
 * mOrder and the configuration maps, then posts it to mHandler. On the main thread each order goes
 * to PayMgr, and a zero result consumes the purchase and fires the PayTdCallback.
 */
package com.rentetor.sdk.thrid.google;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.mgr.PayMgr;
import com.rentetor.sdk.util.LoadingDialog;

import java.util.List;

import rx.Subscriber;

/**
 * Singleton sharing one BillingClient; each SupplementPay call overwrites the mAct, mOrder and
 * mCallback that still-pending callbacks will use.
 */
public class GoogleSupplementPay {

    private static final String TAG = "GooglePay";
    private Activity mAct;
    private BillingClient mBillingClient = null;
    private Toast mToast = null;
    private static GoogleSupplementPay mInstance;
    private PayTdCallback mCallback;
    private OrderInfo mOrder;
    // guards against handling more than one setup callback per SupplementPay() call
    private boolean ispay = true;

    private GoogleSupplementPay() { }

    public static GoogleSupplementPay getInstance() {
        if(mInstance == null) {
            synchronized (GoogleSupplementPay.class) {
                if(mInstance == null) {
                    mInstance = new GoogleSupplementPay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Main-thread handler. what 1 carries the purchase JSON and product id in the Bundle and the
     * derived OrderInfo in obj; what 2 shows a reused toast.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==1) {
                String sku = msg.getData().getString("sku");
                String purchaseJson = msg.getData().getString("purchase");
                UniuSDkLoger.e(TAG, "--mHandler-"+purchaseJson);
                Purchase purchase = new Gson().fromJson(purchaseJson, Purchase.class);
                // The order comes from msg.obj rather than mOrder, so each product keeps its own
                // product id, order id and amount.
                purchasedSuccToServer(purchase, sku, (OrderInfo) msg.obj);
            }
            else if(msg.what ==2){
                String msgToast = msg.getData().getString("ToastMsg");
                if(mToast == null) {
                    mToast = Toast.makeText(mAct,msgToast, Toast.LENGTH_SHORT);
                }else {
                    mToast.setText(msgToast);
                }
                mToast.show();
            }
        }
    };

    /**
     * Entry point. The client is built once, and a successful setup leads straight to the
     * owned-purchase query; no purchase flow is opened.
     */
    public void SupplementPay(Activity act, OrderInfo order, PayTdCallback callback) {
        mAct = act;
        mOrder = order;
        mCallback = callback;
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(act)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .build())
                    .build();
        }
        // Re-armed so that the next setup callback runs the query exactly once.
        ispay=true;
        UniuSDkLoger.e(TAG, "startConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                UniuSDkLoger.e(TAG, "startConnection "+ispay);
                if(ispay){
                    ispay=false;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        UniuSDkLoger.e(TAG, "startConnection success  addpay");
                        NewqueryCachedPurchases();
                    }else {
                        showTextToast("start Google Connection fail");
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
        UniuSDkLoger.e(TAG,"NewqueryCachedPurchases");
        // A failed query or an empty list ends silently, with no toast. Consumed items are not
        // returned by this query, so a purchase consumed after a successful report is not sent
        // again by a later call.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),(billingResult, list) -> {
            if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && list != null&&list.size()>0){
                UniuSDkLoger.e(TAG,"list.size()="+list.size());
                for(Purchase item : list){
                    UniuSDkLoger.e(TAG,"PurchasesResult-->"+item.toString());
                    UniuSDkLoger.e(TAG,"getSkus-->"+new Gson().toJson(item.getProducts()));
                    String cpOrderId = item.getAccountIdentifiers().getObfuscatedAccountId();
                    List<String> skusList = item.getProducts();
                    if (skusList != null&&skusList.size()>0){
                        for (String sku : skusList) {
                            // Each purchase goes out with an order of its own, copied from mOrder.
                            OrderInfo order = new Gson().fromJson(new Gson().toJson(mOrder), OrderInfo.class);
                            // Reverse lookup: googlePayMap maps an SDK product id to a Google id,
                            // so the key whose value equals this product becomes the order's
                            // product id. With no match, the copy keeps mOrder's product id and
                            // cpOrderId.
                            for (String productid : Constant.getgooglePayMap().keySet()) {
                                if (sku.equals(Constant.getgooglePayMap().get(productid))){
                                    order.setProductId(productid);
                                    order.setCpOrderId(cpOrderId);
                                    UniuSDkLoger.e(TAG,"getSkus-->"+productid);
                                }
                            }
                            // googleAmountMap is keyed by Google id, so this loop finds the price
                            // entry for the purchased product.
                            for (String amount : Constant.getgoogleAmountMap().keySet()) {
                                if (sku.equals(amount)){

                                    String constantamount = Constant.getgoogleAmountMap().get(amount);
                                    UniuSDkLoger.e(TAG,"constantamount-->"+constantamount);
                                    // Dropping the dot and dollar sign turns a price string into
                                    // an integer; for example, "$4.99" becomes 499, which is
                                    // stored as the text "499".
                                    int cents = Integer.valueOf(constantamount.replace(".","").replace("$", ""));
                                    order.setAmount(cents+"");
                                    UniuSDkLoger.e(TAG,"getSkus-->"+cents);
                                }
                            }
                            // One message per product id, carrying its order.
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = order;
                            Bundle bundle = new Bundle();
                            bundle.putString("sku", sku);
                            bundle.putString("purchase", new Gson().toJson(item));
                            msg.setData(bundle);
                            UniuSDkLoger.e(TAG,"mHandler-->");
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }


    /**
     * Only logs the result, because this class never launches a purchase flow of its own.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult,  purchases) -> UniuSDkLoger.e(TAG,"onPurchasesUpdated,responseCode-->"+billingResult.getResponseCode()+"-->"+billingResult.getDebugMessage());

    /**
     * Same server path as GoogleSubscribePay but with flag false and the derived order. On result
     * 0 the purchase is consumed, and the callback gets the derived order's product id, amount and
     * name with currency USD.
     */
    private void purchasedSuccToServer(Purchase purchase, String sku, OrderInfo order) {
        UniuSDkLoger.e(TAG, "purchasedSuccToServer");
        LoadingDialog.show(mAct);
        PayMgr.getInstance().pay(mAct, purchase, sku,order, false, new Subscriber<PayModel>() {
            @Override
            public void onCompleted() {
                UniuSDkLoger.e(TAG, "onCompleted");

            }

            @Override
            public void onError(Throwable e) {
                UniuSDkLoger.e(TAG, "purchasedSuccToServer-->error-->" + e.getMessage());
                String errorTips = LanguageBean.getLanguage("network_error");
                LoadingDialog.hideLoading();
                showTextToast(errorTips);
            }

            @Override
            public void onNext(PayModel payModel) {
                UniuSDkLoger.e(TAG, "onNext");
                LoadingDialog.hideLoading();
                UniuSDkLoger.e(TAG, payModel.toString());
                if (payModel.getResult() == 0) {
                    //消耗掉
                    consumePurchase(purchase);
                    // The callback runs right after the consume request is sent, not after its
                    // response arrives.
                    mCallback.payTdCall(purchase.getOrderId(), order.getProductId(),
                            order.getAmount(), "USD", order.getProductName(), "GooglePay", purchase.getOriginalJson());
                } else {
                    LoadingDialog.hideLoading();
                    showTextToast(payModel.getMessage());
                }
            }
        });
    }
    /**
     * Consuming removes the item from owned purchases, so it can be bought again and the next
     * NewqueryCachedPurchases does not return it.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        mBillingClient.consumeAsync(consumeParams.build(), consumeResponseListener);
    }

    /**
     * Shows the success or failure text once the consume result arrives; the purchase token is
     * only logged.
     */
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            UniuSDkLoger.e(TAG,"consumePurchase:" +billingResult.getResponseCode()+ "--" + billingResult.getDebugMessage());
            UniuSDkLoger.e(TAG,"onConsumeResponse-->purchaseToken:"+purchaseToken);
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                String resultStr = LanguageBean.getLanguage("usersys_pay_succ");
                showTextToast(resultStr);
                UniuSDkLoger.e(TAG, "onConsumeResponse-->purchaseToken:" + purchaseToken);
            }
            else {
                String resultStr = LanguageBean.getLanguage("usersys_pay_fail");
                showTextToast(resultStr);
            }
        }
    };

    /**
     * Shown as a toast through mHandler (what 2), like in GoogleSubscribePay.
     */
    public void showTextToast(String msg) {
        Message message = Message.obtain();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("ToastMsg", msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }
}
