/*
 * Runs a Google Play subscription purchase for one SDK order and reports it to the SDK's server.
 * pay stores the activity, order and callback in the shared singleton and connects the
 * BillingClient. It then chains asynchronously: product details are loaded once into
 * mProductDetails, owned subscriptions are queried, and then either an owned purchase of the
 * order's Google product is resent to the server or the purchase flow is launched. Purchases from
 * the flow come back through purchasesUpdatedListener and go to PayMgr; on a zero result they are
 * acknowledged and passed to the PayTdCallback. Server reports and toasts run on the main thread
 * through mHandler.
 */
package com.rentetor.sdk.thrid.google;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * One instance holds the BillingClient and the state of the order in progress, so a new pay call
 * replaces the mAct, mOrder and mCallback that any still-pending callbacks will use.
 */
public class GoogleSubscribePay {

    private static final String TAG = "GoogleSubscribePay";
    private Activity mAct;
    private BillingClient mBillingClient = null;
    private Toast mToast = null;
    private static GoogleSubscribePay mInstance;
    private PayTdCallback mCallback;
    private OrderInfo mOrder;
    /**
     * Keyed by the SDK product id (getProductid of each configured GoogleSubscribeBean), not by
     * the Google id. It is filled by NewquerySkuDetails and reused by later pay calls while it is
     * non-empty.
     */
    public Map<String, ProductDetails> mProductDetails=null;
    public Map<String, String> mSkuDetailMap;
    private BillingResult billingResult1 = null;
    // guards against handling more than one setup callback per pay() call
    private boolean ispay = true;

    private GoogleSubscribePay() { }

    /**
     * Lazily creates the single instance on the first call; the lock is only taken while mInstance
     * is still null.
     */
    public static GoogleSubscribePay getInstance() {
        if(mInstance == null) {
            synchronized (GoogleSubscribePay.class) {
                if(mInstance == null) {
                    mInstance = new GoogleSubscribePay();
                }
            }
        }
        return mInstance;
    }

    /**
     * Bound to the main looper, so server reports and toasts run on the UI thread whatever thread
     * the billing callback used. what 1 carries a purchase as Gson JSON plus its product id; what
     * 2 carries toast text.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==1) {
                String sku = msg.getData().getString("sku");
                String purchaseJson = msg.getData().getString("purchase");
                UniuSDkLoger.e(TAG, "--mHandler-"+purchaseJson);
                // The purchase is rebuilt from JSON because the Bundle holds only strings; the
                // rebuilt object is what purchasedSuccToServer reports.
                Purchase purchase = new Gson().fromJson(purchaseJson, Purchase.class);
                purchasedSuccToServer(purchase, sku);
            }
            else if(msg.what ==2){
                String msgToast = msg.getData().getString("ToastMsg");
                // One Toast is reused, so a new message replaces the text on screen instead of
                // queueing another. It stays bound to the activity that was current when the first
                // toast was shown.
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
     * Entry point for a subscription order. The BillingClient is built once, wired to
     * purchasesUpdatedListener, and reused on later calls.
     */
    public void pay(Activity act, OrderInfo order, PayTdCallback callback) {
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
        // Re-armed for this call, so the next setup callback starts the chain exactly once.
        ispay=true;
        UniuSDkLoger.e(TAG, "startConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                UniuSDkLoger.e(TAG, "startConnection "+ispay);
                if(ispay) {
                    ispay = false;
                    // Only a successful setup continues the chain; a failed setup ends it with a
                    // toast.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        UniuSDkLoger.e(TAG, "startConnection success  pay");
                        NewquerySkuDetails();
                    } else {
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

    /**
     * Queries subscription details only when the cache is null or empty. It continues to
     * NewqueryCachedPurchases directly when the cache is filled, or after a successful query. The
     * query asks for every configured Google id, not only the order's.
     */
    private void NewquerySkuDetails(){
        if (mProductDetails == null || mProductDetails.size() == 0){
            // The map is created empty before the async query returns. If the query fails, the map
            // stays empty, the chain stops with no toast, and the next call queries again.
            mProductDetails=new HashMap<>();
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (GoogleSubscribeBean googleSubscribeBean : Constant.getgoogleSubscribePayList()) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(googleSubscribeBean.getGoogleid())
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build()
                );
            }
         QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,(billingResult, productDetailsList) -> {
                UniuSDkLoger.e(TAG,"NewquerySkuDetails,responseCode-->"+billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList.getProductDetailsList()!=null) {
                    UniuSDkLoger.e(TAG,"productDetailsList size"+productDetailsList.getProductDetailsList().size());
                    for (ProductDetails productDetail : productDetailsList.getProductDetailsList()) {
                        UniuSDkLoger.e(TAG,"Get Google productDetailsList: "+new Gson().toJson(productDetail));
                        UniuSDkLoger.e(TAG,"getProductId: "+productDetail.getProductId());
                        for (GoogleSubscribeBean googleSubscribeBean : Constant.getgoogleSubscribePayList()) {
                            UniuSDkLoger.e(TAG,"getgoogleSubscribePayList(): "+googleSubscribeBean.getGoogleid());
                            // Each returned Google id is matched back to its configured bean and
                            // stored under that bean's SDK product id; ids with no matching bean
                            // are dropped.
                            if (productDetail.getProductId().equals(googleSubscribeBean.getGoogleid())){
                                mProductDetails.put(googleSubscribeBean.getProductid(),productDetail);
                            }
                        }
                    }
                    UniuSDkLoger.e(TAG,mProductDetails.size()+":  赋值后的map");
                    UniuSDkLoger.e(TAG, new Gson().toJson(mProductDetails)+"---"+mProductDetails.size()+":  赋值后的map");
                    NewqueryCachedPurchases();
                }
            });
        }
        else {
            UniuSDkLoger.e(TAG,"didnt google NewquerySkuDetails");
            NewqueryCachedPurchases();
        }

    }
    /**
     * Checks owned subscriptions before buying. For each product of each owned purchase: if it
     * equals the order's Google product id, the purchase is posted (what 1) for a server report.
     * Otherwise the flow for the order is launched and a tip about the owned product is shown.
     * With no purchases, or a purchase with no products, the flow is launched; a failed query only
     * shows a toast.
     */
    public void NewqueryCachedPurchases() {
        UniuSDkLoger.e(TAG,"NewqueryCachedPurchases");
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    if(list != null && list.size() > 0) {
                        UniuSDkLoger.e(TAG, "list.size()=" + list.size());
                        for (Purchase item : list) {
                            UniuSDkLoger.e(TAG, "NewPurchasesResult-->" + item.toString());
                            UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(item.getProducts()));
                            List<String> skupurchaseList = item.getProducts();
                            if (skupurchaseList != null && skupurchaseList.size() > 0) {
                                for (String sku : skupurchaseList) {
                                    // The match uses getGoogleProductId, while
                                    // NewlaunchBillingFlow looks up mProductDetails by
                                    // getProductId; both ids come from the same order.
                                    if (sku.equals(mOrder.getGoogleProductId())) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("sku", sku);
                                        bundle.putString("purchase", new Gson().toJson(item));
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                    } else {
                                        // The localized tip is a format string. If a configured
                                        // bean has this owned id, its amount fills the
                                        // placeholder; otherwise the text is shown unformatted.
                                        String googletips = LanguageBean.getLanguage("google_lost_tip");
                                        for (GoogleSubscribeBean subscribeBean : Constant.getgoogleSubscribePayList()) {
                                            if (subscribeBean.getGoogleid().equals(sku)) {
                                                googletips = String.format(googletips, subscribeBean.getAmount());
                                            }
                                        }
                                        NewlaunchBillingFlow();
                                        showTextToast(googletips);
                                    }
                                }
                            } else {
                                UniuSDkLoger.e(TAG, "Purchase getSkus is null1");
                                NewlaunchBillingFlow();
                            }
                        }
                    } else {
                        UniuSDkLoger.e(TAG, "Purchase.PurchasesResult getPurchasesList is null1");
                        NewlaunchBillingFlow();
                    }
                }else {
                    UniuSDkLoger.e(TAG,"queryCachedPurchases fail,responseCode is"+billingResult.getResponseCode());
                    showTextToast("query Google Cached Purchases fail");
                }
            }
        });
    }
    /**
     * Opens the Play purchase screen for the order's subscription using the cached details;
     * nothing happens while the cache is null or empty.
     */
    private void NewlaunchBillingFlow() {
        try {
            if (mProductDetails != null&&mProductDetails.size()>0) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(mProductDetails.get(mOrder.getProductId()))
                                .setOfferToken(mProductDetails.get(mOrder.getProductId()).getSubscriptionOfferDetails().get(0).getOfferToken())
                                .build()
                );
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(mOrder.getCpOrderId())
                        .build();
                // The returned code only says whether the screen opened; the purchase result
                // arrives later in purchasesUpdatedListener.
                BillingResult billingResult = mBillingClient.launchBillingFlow(mAct, billingFlowParams);
                UniuSDkLoger.e(TAG,"launchBillingFlow-->"+"responseCode-->"+billingResult.getResponseCode());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives flow results. PURCHASED purchases are reported once for each product they contain,
     * PENDING ones are only logged, and a user cancel or any other failure shows a localized
     * toast.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult,  purchases) -> {
        UniuSDkLoger.e(TAG,"onPurchasesUpdated,responseCode-->"+billingResult.getResponseCode()+"-->"+billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            UniuSDkLoger.e(TAG,"purchases.size()"+purchases.size());
            for (Purchase purchase : purchases) {
                if(purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED){
                    UniuSDkLoger.i(TAG,"Purchase success");
                    UniuSDkLoger.e(TAG,purchase.toString());
                    List<String> skuList = purchase.getProducts();
                    if (skuList != null && skuList.size() > 0){
                        for (String sku : skuList) {
                            purchasedSuccToServer(purchase, sku);
                        }
                    }
                }else {
                    if(purchase.getPurchaseState()== Purchase.PurchaseState.PENDING){
                        UniuSDkLoger.i(TAG,"Purchase pending,need to check");
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showTextToast(LanguageBean.getLanguage("user_cancel"));
        } else {
           showTextToast(LanguageBean.getLanguage("usersys_pay_fail"));
        }
    };

    /**
     * Shows a loading dialog and sends the purchase to the server through PayMgr with the flag
     * true; GoogleSupplementPay passes false. On a result of 0 it acknowledges the purchase and
     * fires the callback with the order's product id, amount and name, the fixed currency USD and
     * the purchase's original JSON. Any other result, or an error, hides the dialog and shows a
     * toast.
     */
    private void purchasedSuccToServer(Purchase purchase, String sku) {
        UniuSDkLoger.e(TAG, "purchasedSuccToServer");
        LoadingDialog.show(mAct);
        PayMgr.getInstance().pay(mAct, purchase, sku,mOrder, true, new Subscriber<PayModel>() {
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
                    //订阅商品得用acknowledgepurchase方法来处理
                    AcknowledgePurchase(purchase);
                    // The callback fires right after the acknowledge request is sent, without
                    // waiting for its response, so it runs whether or not the acknowledgement
                    // succeeds.
                    mCallback.payTdCall(purchase.getOrderId(), mOrder.getProductId(),
                            mOrder.getAmount(), "USD", mOrder.getProductName(), "GooglePay", purchase.getOriginalJson());
                } else {
                    LoadingDialog.hideLoading();
                    showTextToast(payModel.getMessage());
                }
            }
        });
    }

    /**
     * A purchase that is already acknowledged is skipped, so no acknowledge request is sent and no
     * toast from the listener appears for it.
     */
    private void AcknowledgePurchase(Purchase purchase){
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgePurchaseResponseListener);
        }
    }
    /**
     * The only place the success toast for a subscription appears; a failed acknowledgement shows
     * the failure text instead.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener=new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                String resultStr = LanguageBean.getLanguage("usersys_pay_succ");
                showTextToast(resultStr);
            }
            else {
                String resultStr = LanguageBean.getLanguage("usersys_pay_fail");
                showTextToast(resultStr);
            }
        }
    };

    /**
     * Posts to the handler instead of showing directly, so it can be called from billing or
     * network callback threads.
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
