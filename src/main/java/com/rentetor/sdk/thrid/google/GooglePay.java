/*
 * Runs a Google Play in-app purchase for one order through the Play Billing Library, from
 * connecting to consuming the purchase and notifying the caller. pay stores the activity, order
 * and callback, reuses one BillingClient, and once the connection succeeds it loads product
 * details, then looks for owned but unconsumed purchases. An owned purchase of the order's Google
 * product is sent to the server again. Otherwise the billing flow is launched. The purchases
 * listener sends each bought product to the server through PayMgr, and a zero result consumes the
 * purchase and calls PayTdCallback. Toasts and the resubmission of owned purchases go through a
 * main-looper Handler so they run on the main thread.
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
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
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
 * Holds the state of the latest pay call in instance fields, so a second call replaces the
 * activity, order and callback that every later callback reads.
 */
public class GooglePay {

    private static final String TAG = "GooglePay";
    private static GooglePay mInstance;
    private Activity mAct;

    /**
     * 订单信息
     */
    private OrderInfo mOrder;
    public Map<String, String> mSkuDetailMap;
    private BillingClient mBillingClient = null;
    private PayTdCallback mCallback;
    private Toast mToast = null;
    /**
     * Keyed by the config key from Constant.getgooglePayMap, not by the Google product id. It
     * stays null until the first query, and once it is non-empty, later pay calls skip the product
     * query.
     */
    public Map<String, ProductDetails> mProductDetails = null;

    private GooglePay() {
    }

    /**
     * Creates the single instance lazily, checking again under the class lock so two threads do
     * not both construct one.
     */
    public static GooglePay getInstance() {
        if (mInstance == null) {
            synchronized (GooglePay.class) {
                if (mInstance == null) {
                    mInstance = new GooglePay();
                }
            }
        }
        return mInstance;

    }

    /**
     * All later steps are asynchronous callbacks that read mAct, mOrder and mCallback, so these
     * must be set before the connection starts.
     */
    public void pay(Activity activity, OrderInfo order, PayTdCallback callback) {
        mAct = activity;
        mOrder = order;
        mCallback = callback;
        // 创建BillingClient(google Play)
        if (mBillingClient == null) {
            // Built once and reused across calls, with purchasesUpdatedListener receiving every
            // purchase result from launchBillingFlow.
            mBillingClient = BillingClient.newBuilder(mAct)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        // The setup callback acts only while this flag is set and clears it at once, so a repeated
        // setup callback for the same call does not query and launch twice.
        ispay = true;

        UniuSDkLoger.e("GooglePay","startConnection");
        // Called on every pay, so the setup callback, not this method, decides whether the
        // purchase steps run.
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                UniuSDkLoger.e("GooglePay", "startConnection " + ispay);
                if (ispay) {
                    ispay = false;
                    // 连接google billing 成功
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        UniuSDkLoger.e("GooglePay", "startConnection success  pay");

                        NewquerySkuDetails();

                    } else { // 连接google billing 失败
                        // On a failed connection only a toast is shown, and mCallback is not
                        // called.
                        showTextToast("start Google Connection fail");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged, with no reconnect here; the next pay call connects
                // again.
                UniuSDkLoger.e("GooglePay", "Googleon BillingServiceDisconnected ");
            }

        });

    }


    /**
     * 查询商品信息
     */
    private void NewquerySkuDetails() {
        // With details already cached, the product query is skipped and the flow goes straight to
        // checking owned purchases.
        if (mProductDetails != null && mProductDetails.size() != 0) {
            UniuSDkLoger.e(TAG, "didnt google NewquerySkuDetails");
            NewqueryCachedPurchases();
        } else {
            // The map is created empty before the async query, so a failed query leaves it empty
            // and the next pay call queries again.
            mProductDetails = new HashMap<String, ProductDetails>();
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Each value of the config map is a Google product id requested as an INAPP product.
            // For example, an entry "a" -> "b" requests product "b", and on reply its details are
            // stored under "a".
            for (String id : Constant.getgooglePayMap().keySet()) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(Constant.getgooglePayMap().get(id))
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            mBillingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    (billingResult, productDetailsList) -> {
                        UniuSDkLoger.e("GooglePay", "NewquerySkuDetails,responseCode-->" + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // With a null list the owned-purchase check is never reached, so this
                            // pay call ends without a toast or callback.
                            if (productDetailsList.getProductDetailsList() != null) {

                                UniuSDkLoger.e("GooglePay", "productDetailsList size" + productDetailsList.getProductDetailsList().size());
                                for (ProductDetails productDetail : productDetailsList.getProductDetailsList()) {
                                    UniuSDkLoger.e("GooglePay", "Get Google productDetailsList: " + new Gson().toJson(productDetail));
                                    UniuSDkLoger.e("GooglePay", "getProductId: " + productDetail.getProductId());
                                    // 以配置表中的商品id为键保存商品详情
                                    for (String id : Constant.getgooglePayMap().keySet()) {
                                        UniuSDkLoger.e("GooglePay", "getgooglePayMap(): " + Constant.getgooglePayMap().get(id));
                                        if (productDetail.getProductId().equals(Constant.getgooglePayMap().get(id))) {
                                            mProductDetails.put(id, productDetail);
                                        }
                                    }
                                }
                                UniuSDkLoger.e("GooglePay", mProductDetails.size() + ":  赋值后的map");
                                UniuSDkLoger.e("GooglePay", new Gson().toJson(mProductDetails) + "---" + mProductDetails.size() + ":  赋值后的map");

                                NewqueryCachedPurchases();
                            }
                        } else {
                            // On failure the map stays empty and the flow stops here with only a
                            // log line.
                            UniuSDkLoger.e("GooglePay", "NewquerySkuDetails fail," + "responseCode-->" + billingResult.getResponseCode() + "--" + billingResult.getDebugMessage() + "---" + new Gson().toJson(billingResult));
                        }
                    }
            );

        }
    }

    /**
     * 查询是否有未消费或者确认的订单
     */
    public void NewqueryCachedPurchases() {
        UniuSDkLoger.e(TAG, "NewqueryCachedPurchases");
        // An in-app purchase that has not been consumed is still returned here as owned.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (list != null && list.size() > 0) {
                        UniuSDkLoger.e(TAG, "list.size()=" + list.size());
                        for (Purchase purchase : list) {
                            UniuSDkLoger.e(TAG, "NewPurchasesResult-->" + purchase.toString());
                            UniuSDkLoger.e(TAG, "getSkus-->" + new Gson().toJson(purchase.getProducts()));
                            List<String> skusList = purchase.getProducts();
                            if (skusList != null && skusList.size() > 0) {
                                for (String sku : skusList) {
                                    // 如果购买时传递的sku一致,则完成订单,否则给出提示并检查其它消费的商品
                                    if (sku.equals(mOrder.getGoogleProductId())) {
                                        // The purchase is serialized with Gson into a Bundle and
                                        // rebuilt in mHandler, so the server submission starts
                                        // from the main thread.
                                        Message message = Message.obtain();
                                        message.what = 0x01;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("sku", sku);
                                        bundle.putString("purchase", new Gson().toJson(purchase));
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                    } else {//发现消费掉不一样的商品
                                        // For a different owned product, the billing flow for the
                                        // order is launched and a toast shows the google_lost_tip
                                        // text formatted with that product's amount from
                                        // getgoogleAmountMap. This repeats for each such product,
                                        // so several mismatches launch the flow several times.
                                        String lostGoogle = LanguageBean.getLanguage("google_lost_tip");
                                        String lostMsg = String.format(lostGoogle, Constant.getgoogleAmountMap().get(sku));
                                        NewlaunchBillingFlow();
                                        showTextToast(lostMsg);
                                    }
                                }
                            } else {//订单中没有商品
                                UniuSDkLoger.e(TAG, "Purchase getSkus is null1");
                                // 创建支付流程
                                NewlaunchBillingFlow();
                            }
                        }
                    } else {
                        UniuSDkLoger.e(TAG, "Purchase.PurchasesResult getPurchasesList is null1");
                        // With nothing owned, the purchase for the current order starts right
                        // away.
                        NewlaunchBillingFlow();
                    }
                } else {
                    UniuSDkLoger.e(TAG, "queryCachedPurchases fail,responseCode is" + billingResult.getResponseCode());
                    // A failed query shows a toast and launches no purchase.
                    showTextToast("query Google Cached Purchases fail");
                }

            }
        });
    }


    private boolean ispay = true;
    /**
     * 创建支付订单
     */
    private void NewlaunchBillingFlow() {

        try {
            if (mProductDetails != null && mProductDetails.size() > 0) {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(mProductDetails.get(mOrder.getProductId()))
                        .build());
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                // The returned code only tells whether the flow started. The purchase outcome
                // arrives later in purchasesUpdatedListener.
                UniuSDkLoger.e(TAG, "launchBillingFlow-->" + "responseCode-->" + mBillingClient.launchBillingFlow(mAct, billingFlowParams).getResponseCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 购买结果回调函数
    private PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
        UniuSDkLoger.e(TAG, "onPurchasesUpdated,responseCode-->" + billingResult.getResponseCode() + "-->" + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            UniuSDkLoger.e(TAG, "purchases.size()" + list.size());
            for (Purchase purchase : list) {

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    UniuSDkLoger.i(TAG,"Purchase success");
                    UniuSDkLoger.e(TAG,purchase.toString());
                    final List<String> skuList = purchase.getProducts();
                    if (skuList!=null && skuList.size() > 0) {
                        for (String sku : skuList) {
                            // Each product in one purchase is submitted separately with the same
                            // Purchase object and its own sku.
                            purchasedSuccToServer(purchase, sku); // 一次请求包含多个商品时需要遍历请求
                        }
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    UniuSDkLoger.i(TAG,"Purchase pending,need to check");
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            String cancel = LanguageBean.getLanguage("user_cancel");
            showTextToast(cancel);
        } else {
            String failTip = LanguageBean.getLanguage("usersys_pay_fail");
            showTextToast(failTip);
        }
    };

    // 向服务器提交购买成功信息
    private void purchasedSuccToServer(final Purchase purchase, String sku) {
        UniuSDkLoger.e(TAG, "purchasedSuccToServer");
        LoadingDialog.show(mAct);
        PayMgr.getInstance().pay(mAct, purchase,sku, mOrder,false, new Subscriber<PayModel>() {

            @Override
            public void onCompleted() {
                UniuSDkLoger.e(TAG,"onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                UniuSDkLoger.e(TAG,"purchasedSuccToServer-->error-->" + e.getMessage());
                String errNet = LanguageBean.getLanguage("network_error");
                LoadingDialog.hideLoading();
                showTextToast(errNet);
            }

            @Override
            public void onNext(PayModel pay) {
                UniuSDkLoger.e(TAG,"onNext");
                LoadingDialog.hideLoading();
                UniuSDkLoger.e(TAG,pay.toString());
                // A result of 0 means the server accepted the purchase. Consumption is then
                // requested and the callback fires at once, without waiting for the consume
                // result. Any other result shows the server's message.
                if (pay.getResult() == 0) {
                    consumePurchase(purchase);
                    // 支付回调通知appsdk Pay支付成功
                    mCallback.payTdCall(purchase.getOrderId(), mOrder.getProductId(), mOrder.getAmount(), "USD", mOrder.getProductName(), "GooglePay",purchase.getOriginalJson());
                } else {
                    LoadingDialog.hideLoading();
                    showTextToast(pay.getMessage());
                }
            }
        });
    }

    /**
     * 消费商品
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder comparamsBuilder = ConsumeParams.newBuilder();
        comparamsBuilder.setPurchaseToken(purchase.getPurchaseToken());
        mBillingClient.consumeAsync(comparamsBuilder.build(), consumeResponseListener);
    }

    // 消费商品回调函数
    private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult result, String purchaseToken) {
            UniuSDkLoger.e(TAG, "consumePurchase:" + result.getResponseCode() + "--" + result.getDebugMessage());
            UniuSDkLoger.e(TAG, "onConsumeResponse-->purchaseToken:" + purchaseToken);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String OKSucc = LanguageBean.getLanguage("usersys_pay_succ");
                showTextToast(OKSucc);
                UniuSDkLoger.e(TAG, "onConsumeResponse-->purchaseToken:" + purchaseToken);
            } else {
                String failTip = LanguageBean.getLanguage("usersys_pay_fail");
                showTextToast(failTip);
            }

        }
    };

    /**
     * Bound to the main looper, so billing callbacks on other threads can post work here. Message
     * 0x01 resubmits an owned purchase and 0x02 shows a toast.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x01) {
                String sku = msg.getData().getString("sku");
                String purchase = msg.getData().getString("purchase");
                UniuSDkLoger.e(TAG, "--mHandler-" + purchase);
                // Rebuilds the Purchase from the JSON made by Gson in NewqueryCachedPurchases
                // before sending it to the server.
                Purchase mpurchase = new Gson().fromJson(purchase, Purchase.class);
                purchasedSuccToServer(mpurchase, sku);
            } else if (msg.what == 0x02) {
                String tip = msg.getData().getString("ToastMsg");
                // One Toast is reused, so a new message replaces the text of the current toast. It
                // is created with the activity from the pay call active at that time.
                if (mToast == null) {
                    mToast = Toast.makeText(mAct, tip, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(tip);
                }
                mToast.show();
            }
        }
    };

    /**
     * 确认商品（非消耗）
     */
    private void AcknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledge = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            mBillingClient.acknowledgePurchase(acknowledge, acknowledgePurchaseResponseListener);
        }
    }

    // 确认商品回调函数
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                String OKSucc = LanguageBean.getLanguage("usersys_pay_succ");
                showTextToast(OKSucc);
            } else {
                String failTip = LanguageBean.getLanguage("usersys_pay_fail");
                showTextToast(failTip);
            }
        }
    };

    private BillingResult billingResult1 = null;
    /**
     * 显示Toast
     */
    public void showTextToast(String str) {
        Message message = Message.obtain();
        message.what = 0x02;
        Bundle bundle = new Bundle();
        bundle.putString("ToastMsg", str);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }


}
