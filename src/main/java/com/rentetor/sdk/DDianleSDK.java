/*
 * Lazily created singleton that links the game to the channel's user server, payments, events,
 * share and float window. init stores the activity and callback, sets up the application layer and
 * loads the pay configuration into Constant's static maps. login saves the returned account in
 * preferences, and Pay later reads those maps to pick the subscription or one-time pay path. Each
 * network call is built from a new ApiService, runs on the io scheduler and delivers its result on
 * the main looper, so callbacks reach the game on the UI thread. init must come first, because
 * most methods read mActivity or mCallback, which only init sets.
 */
package com.rentetor.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.rentetor.multisdklibrary.sdk.utils.StringUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.bean.SdkApiModel;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.LoginCallback;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.mgr.ApiService;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.thrid.google.GooglePay;
import com.rentetor.sdk.thrid.google.GoogleSubscribeBean;
import com.rentetor.sdk.thrid.google.GoogleSubscribePay;
import com.rentetor.sdk.util.ResourceUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The channel SDK: guest login at the user server, the pay configuration, Google payments,
 * Facebook events and share, and the float window.
 */
public class DDianleSDK {
    /**
     * Tag for every log line from this class.
     */
    private static final String TAG = "DDianleSDK";
    /**
     * Preference key for the account uid: written by login, read and cleared by DeleteSDKAccount.
     */
    private static final String SP_UID = "DDianleUid";
    /**
     * Preference key for the login token, kept and cleared together with the uid.
     */
    private static final String SP_TOKEN = "DDianleToken";
    /**
     * Preference key for the fallback device id, used only when the device has no ANDROID_ID.
     */
    private static final String SP_DEVICE_ID = "DDianleDeviceId";
    /**
     * Preference key for the bill server address, so it survives restarts of the game.
     */
    private static final String SP_BILL_SERVER = "AndroidBillServer";

    private static DDianleSDK mInstance;
    private Activity mActivity;
    private LoginCallback mCallback;
    private FloatWindowManager mFloatWindow;
    /**
     * Set true only after a successful login and false by logout; login failure leaves it
     * unchanged.
     */
    public boolean isLogined = false;

    private DDianleSDK() {
    }

    public static DDianleSDK getInstance() {
        if (mInstance == null) {
            synchronized (DDianleSDK.class) {
                if (mInstance == null) {
                    mInstance = new DDianleSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * The activity given to init.
     */
    public Activity getContext() {
        // Null until init runs; LanguageBean.getLanguage reads its resources through this.
        return mActivity;
    }

    /**
     * Answers InitSuc once the pay configuration has loaded, InitFail when it cannot be loaded.
     */
    public void init(Activity activity, LoginCallback callback) {
        // Stored before the network call so that any method called afterwards can use the activity
        // and callback.
        mActivity = activity;
        mCallback = callback;
        // Runs before loadSDKApi, which is the first network call made here.
        UniuApplication.onCreate(activity.getApplication());
        loadSDKApi(callback);
    }

    public void setUserSystem(String url) {
        // Only stores the address in Constant's static field; nothing in this class rebuilds
        // anything after the change.
        Constant.ForeignSdkServerUrl = url;
    }

    /**
     * Guest login with this device's id; the account is saved and handed to loginSuccess.
     */
    public void login(String locale) {
        // Set before the request, so texts read later through LanguageBean use this locale. Float
        // window labels are read only when that window is first built, so a later locale change
        // does not relabel it.
        LanguageBean.setLocale(locale);
        api().guestLogin(getDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread())
                .subscribe(new Subscriber<UserInfoModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        UniuSDkLoger.e(TAG, "login error: " + e);
                        // A failed login only reports to the game; the saved uid and token from
                        // any earlier login are kept.
                        mCallback.loginFailed();
                    }

                    @Override
                    public void onNext(UserInfoModel model) {
                        // The uid and token are saved before loginSuccess, so a DeleteSDKAccount
                        // call made from inside that callback already finds them.
                        SharedPreferencesUtil.saveValue(mActivity, SP_UID, model.getUId());
                        SharedPreferencesUtil.saveValue(mActivity, SP_TOKEN, model.getToken());
                        isLogined = true;
                        mCallback.loginSuccess(model);
                    }
                });
    }

    public void logout() {
        isLogined = false;
        // Local only: no server call is made and the saved uid and token stay in preferences.
        mCallback.logout();
    }

    /**
     * Removes the saved account at the user server; when it is gone, drops it here and logs out.
     */
    public void DeleteSDKAccount() {
        // Both read as "" when no login has succeeded, and are sent as they are.
        String uid = SharedPreferencesUtil.getValue(mActivity, SP_UID, "");
        String token = SharedPreferencesUtil.getValue(mActivity, SP_TOKEN, "");
        api().removeUser(uid, token)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread())
                .subscribe(new Subscriber<PayModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is only logged; the game gets no callback and the stored
                        // account stays.
                        UniuSDkLoger.e(TAG, "removeUser error: " + e);
                    }

                    @Override
                    public void onNext(PayModel model) {
                        // Result 0 means the server removed the account. Any other result keeps
                        // everything and logs the server's message.
                        if (model.getResult() == 0) {
                            // Overwritten with "", which getValue also returns when a key is
                            // absent.
                            SharedPreferencesUtil.saveValue(mActivity, SP_UID, "");
                            SharedPreferencesUtil.saveValue(mActivity, SP_TOKEN, "");
                            // Clears isLogined and tells the game through its logout callback.
                            logout();
                        } else {
                            UniuSDkLoger.e(TAG, "removeUser failed: " + model.getMessage());
                        }
                    }
                });
    }

    public String GetBillServer() {
        // "" until SetBillServer has stored an address.
        return SharedPreferencesUtil.getValue(mActivity, SP_BILL_SERVER, "");
    }

    public void SetBillServer(String url) {
        SharedPreferencesUtil.saveValue(mActivity, SP_BILL_SERVER, url);
    }

    /**
     * "1" shows the float window (also after its hide entry), "0" hides it.
     */
    public void SetFloatwindow(String value) {
        // Only "1" and "0" act; any other value, null included, does nothing. Clearing isHide
        // first undoes an earlier use of the hide entry.
        if ("1".equals(value)) {
            FloatWindowManager.isHide = false;
            getFloatWindow().show();
        } else if ("0".equals(value)) {
            // Does nothing if the window was never built.
            hideFloatWindow();
        }
    }

    public void hideFloatWindow() {
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
        }
    }

    public void facebookShare(short type, String url, ShareCallback callback) {
        FacebookSDK.share(mActivity, type, url, callback);
    }

    public void fbEvent(int eventId) {
        FacebookSDK.logEvent(eventId);
    }

    public void fbEventDouble(int eventId, double value) {
        FacebookSDK.logEvent(eventId, value);
    }

    /**
     * Loads the pay configuration into Constant's maps in the background.
     */
    public void getSDKApi() {
        // With no callback, the game hears nothing about the outcome; only Constant's maps are
        // replaced when it succeeds.
        loadSDKApi(null);
    }

    /**
     * Subscription products go to GoogleSubscribePay, all others to GooglePay; pid is not used.
     */
    public void Pay(OrderInfo order, int pid, PayTdCallback callback) {
        // The only branch that pays; any flag other than 1 falls through to the failure toast.
        if (order.getOpenGooglePay() == 1) {
            List<GoogleSubscribeBean> subscribes = Constant.getgoogleSubscribePayList();
            if (subscribes != null) {
                // The first subscription bean whose product id matches wins. For example, a bean
                // with product id "month" and store id "sub.month" turns an order for "month" into
                // a GoogleSubscribePay call with googleProductId "sub.month". An order for
                // "gems60" finds no bean and goes on to the one-time map.
                for (GoogleSubscribeBean bean : subscribes) {
                    if (bean.getProductid().equals(order.getProductId())) {
                        order.setGoogleProductId(bean.getGoogleid());
                        GoogleSubscribePay.getInstance().pay(mActivity, order, callback);
                        return;
                    }
                }
            }
            Map<String, String> payMap = Constant.getgooglePayMap();
            if (payMap != null) {
                // Once the one-time map has loaded, the order always goes to GooglePay, carrying
                // whatever id the map holds for its product.
                order.setGoogleProductId(payMap.get(order.getProductId()));
                GooglePay.getInstance().pay(mActivity, order, callback);
                return;
            }
        }
        // Reached when the flag is not 1, or when neither configuration list has loaded, e.g.
        // before loadSDKApi has answered.
        Toast.makeText(mActivity, LanguageBean.getLanguage("usersys_pay_fail"), Toast.LENGTH_SHORT).show();
    }

    /**
     * callback, when given, is told whether the configuration loaded.
     */
    private void loadSDKApi(final LoginCallback callback) {
        // The io scheduler runs the request, and mainThread delivers onNext and onError to the UI
        // thread.
        api().getSDKApi(Constant.GETSDKAPI)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread())
                .subscribe(new Subscriber<SdkApiModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        UniuSDkLoger.e(TAG, "getSDKApi error: " + e);
                        if (callback != null) {
                            // The game is told only when a callback was given, as from init.
                            callback.InitFail();
                        }
                    }

                    @Override
                    public void onNext(SdkApiModel model) {
                        // All three are replaced together from one response. Until the first
                        // success they stay at whatever Constant starts them with, and Pay falls
                        // through to the toast when both are null.
                        Constant.googlePayMap = model.googlePay;
                        Constant.googleAmountMap = model.googleAmount;
                        Constant.googleSubscribePayList = model.googleSubscribe;
                        if (callback != null) {
                            callback.InitSuc();
                        }
                    }
                });
    }

    /**
     * Built on first use, on the UI thread (the SDK's calls arrive there), with its two entries.
     */
    private FloatWindowManager getFloatWindow() {
        // Built once, so the labels use the locale in force at first show. Both entries act on
        // this same instance.
        if (mFloatWindow == null) {
            mFloatWindow = new FloatWindowManager(mActivity);
            mFloatWindow.addMenu(LanguageBean.getLanguage("usersys_account"),
                    ResourceUtil.getMipmapId(mActivity, "ddl_float_account"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The account entry runs the same local logout as the game's own
                            // logout call.
                            logout();
                        }
                    });
            mFloatWindow.addMenu(LanguageBean.getLanguage("usersys_hide"),
                    ResourceUtil.getMipmapId(mActivity, "ddl_float_hide"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the window as hidden by the player; SetFloatwindow("1") clears
                            // this mark again.
                            FloatWindowManager.isHide = true;
                            mFloatWindow.dismiss();
                        }
                    });
        }
        return mFloatWindow;
    }

    /**
     * ANDROID_ID, or a random id kept in the SDK's preferences when the device has none.
     */
    private String getDeviceId() {
        // ANDROID_ID is read first; the stored id is used only when it is null or blank.
        String id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isEmpty(id)) {
            id = SharedPreferencesUtil.getValue(mActivity, SP_DEVICE_ID, "");
            if (StringUtils.isEmpty(id)) {
                // The random id is saved at once, so later calls and later runs send the same id
                // to guest login.
                id = UUID.randomUUID().toString();
                SharedPreferencesUtil.saveValue(mActivity, SP_DEVICE_ID, id);
            }
        }
        return id;
    }

    private static ApiService api() {
        // Each call builds a new ApiService from the Retrofit instance UniuApplication returns.
        return UniuApplication.SDKServerRetrofitInstance().create(ApiService.class);
    }

    private static Scheduler mainThread() {
        // Wraps a main-looper Handler's post as an Rx Scheduler, so observeOn runs subscriber
        // callbacks on the UI thread; each call makes a new Handler.
        return Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }
}
