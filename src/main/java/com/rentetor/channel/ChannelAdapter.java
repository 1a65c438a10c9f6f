/*
 * Adapts a channel SDK to the multi-SDK function interface. It starts the channel SDK, turns its
 * login, init, logout and share callbacks into numbered results on MultiSDK, and builds channel
 * orders for payments. Firebase Analytics receives game events and purchase events, and the
 * purchase event name depends on the package and on the user-system string set in setUserSystem.
 * Completed payments, whether from pay or from the supplement checks run when role data of type 0
 * is submitted, go through FireBasePay. The channel id pid is shared by the login result and the
 * payment call.
 */
package com.rentetor.channel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentetor.bridge.bean.LoginResult;
import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.inface.IFunction;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.LoginCallback;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.thrid.google.GoogleSupplementPay;
import com.rentetor.sdk.thrid.google.GoogleSupplementSubscribePay;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChannelAdapter implements IFunction {
    private Activity mActivity;
    private String mLocale;
    private static String TAG = "DDLAdapter";
    /**
     * Channel id sent as channelid in each login result and parsed to the int 18 for every Pay
     * call, so it must stay numeric.
     */
    private String pid = "18";
    /**
     * Preference key under which the time of the first recorded login is kept, as epoch
     * milliseconds in string form.
     */
    private static final String SP_CONS = "SDKLoginEventSendTime";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * initSDK runs before mFirebaseAnalytics is assigned, so the analytics field stays null until
     * the constructor returns; the Firebase methods check it for null before logging.
     */
    public ChannelAdapter(Activity activity)
    {
        mActivity=activity;
        initSDK();
        // 获取 FirebaseAnalytics 实例
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);

    }

    public void initSDK()
    {
        // The advertising id is fetched on a separate thread because the Play services lookup may
        // not run on the main thread; any failure is only printed, and then no code 13 result is
        // sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo =AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                    String adid = adInfo.getId();
                    UniuSDkLoger.e(TAG,"adid--"+adid);
                    MultiSDK.getInstance().onResult(13,adid);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Each channel callback maps to one MultiSDK result code with a fixed message: init
        // success 1, init failure 2, login failure 4, logout 11.
        DDianleSDK.getInstance().init(mActivity, new LoginCallback() {
            @Override
            public void loginSuccess(UserInfoModel userInfoModel) {


                String strEmail="";
                try {
                    // A throwing or null email getter leaves strEmail as an empty string, so the
                    // login result always carries a non-null email.
                    strEmail= userInfoModel.getEmail();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(strEmail==null||strEmail.equals("")){
                    strEmail="";
                }


                // A missing value reads as "0", meaning no login time has been stored yet; a
                // stored value that is not a number makes Long.parseLong throw here.
                long sendTime = Long.parseLong(SharedPreferencesUtil.getValue(mActivity, SP_CONS, "0"));
                if (sendTime != 0) {
                    Date currentTime = new Date(System.currentTimeMillis());
                    Date sendTimeDate = new Date(sendTime);
                    areSameDay(currentTime, sendTimeDate);
                }
                else {
                    // Only the first login writes the time, so later logins keep the original
                    // value.
                    SharedPreferencesUtil.saveValue(mActivity, SP_CONS, ""+System.currentTimeMillis());
                }

                // The channel id field is filled with pid, not with a value from the user model.
                LoginResult loginSuc = new LoginResult(userInfoModel.getUId(), userInfoModel.getUserName(), pid,userInfoModel.getToken(),strEmail);
                // The token is kept out of the log
                UniuSDkLoger.e(TAG,"loginSuccess cuid--"+userInfoModel.getUId());
                // Code 3 carries the JSON text from LoginResult.toString, or an empty string if
                // building it failed.
                MultiSDK.getInstance().onResult(3,loginSuc.toString());
            }

            @Override
            public void loginFailed() {
                MultiSDK.getInstance().onResult(4,"loginFailed");
            }

            @Override
            public void logout() {
                MultiSDK.getInstance().onResult(11,"logoutSucc");
            }

            @Override
            public void InitSuc() {
                MultiSDK.getInstance().onResult(1,"initSuccess");
            }

            @Override
            public void InitFail() {
                MultiSDK.getInstance().onResult(2,"initFailed");
            }
        });
    }

    /**
     * Firebase event name logged alongside purchase for each completed payment; it starts as
     * uniuPurchase and is changed only by setUserSystem.
     */
    String payeventname="uniuPurchase";
    @Override
    public void setUserSystem(String userSystem) {
        DDianleSDK.getInstance().setUserSystem(userSystem);
        // The event name changes only for one package name: it becomes the _TH variant, and then a
        // user-system host marker can override that. If the string holds both markers, the second
        // check wins and gives uniuPurchase_SGMY. Other packages keep whatever payeventname
        // already holds.
        if(mActivity.getPackageName().equals("com.au.dance.th"))
        {
            payeventname="uniuPurchase_TH";
            if(userSystem.contains("in-user-sys.rentetor.com"))
            {
                payeventname="uniuPurchase_YN";
            }
            if(userSystem.contains("xm-user-sys.rentetor.com"))
            {
                payeventname="uniuPurchase_SGMY";
            }
        }

    }

    @Override
    public void login( String mLocale) {
        // The locale is kept so that logout can start a fresh login with it.
        this.mLocale = mLocale;
        DDianleSDK.getInstance().login(mLocale);
         }

    @Override
    public void logout() {
        // When no user is logged in, logout starts a login with the last locale instead, which is
        // null if login was never called.
        if(DDianleSDK.getInstance().isLogined){
            DDianleSDK.getInstance().logout();
        }else{
            login(mLocale);
        }
    }



    @Override
    public void submitData( int dataType, RoleInfoBean roleInfo) {
        // Type 0 hides the float window, runs the supplement payment checks and sets the Firebase
        // user id to the role id; type 1 only hides the float window.
        switch (dataType) {
            case 0:
                DDianleSDK.getInstance().hideFloatWindow();
               SendGame(roleInfo);
                if(mFirebaseAnalytics!=null){
                    mFirebaseAnalytics.setUserId(""+roleInfo.getRoleId());
                }
                break;
            case 1:
                DDianleSDK.getInstance().hideFloatWindow();
                break;
            case 2:
                if(roleInfo.getRoleLevel()%5==0){
                }
                break;
        }
    }
    @Override
    public void pay(PayParams payParams) {

        String openGooglePay=payParams.getOpenGooglePay();
        String openMolPay=payParams.getOpenMolPay();
        String accountId=payParams.getAccountId();
        String money=payParams.getMoney();
        String roleId=payParams.getRoleId();
        String orderId=payParams.getOrderId();
        String productId=payParams.getProductId();
        String productName=payParams.getProductName();
        String serverId=payParams.getServerId();
        String serverName=payParams.getServerName();
        String deviceId=payParams.getDeviceId();
        String extString=payParams.getExtString();

        OrderInfo orderInfo=new OrderInfo();
        // Both flags must be integer strings; null or non-numeric values make Integer.parseInt
        // throw NumberFormatException before any order is sent.
        orderInfo.setOpenGooglePay(Integer.parseInt(openGooglePay));
        orderInfo.setOpenMolPay(Integer.parseInt(openMolPay));
        orderInfo.setAccountId(accountId);
        orderInfo.setAmount(money);
        orderInfo.setRoleId(roleId);
        orderInfo.setCpOrderId(orderId);
        orderInfo.setProductId(productId);
        orderInfo.setProductName(productName);
        orderInfo.setServerId(serverId);
        orderInfo.setServerName(serverName);
        orderInfo.setDeviceId(deviceId);
        orderInfo.setExtra(extString);
        DDianleSDK.getInstance().Pay(orderInfo, Integer.parseInt(pid), new PayTdCallback() {
            @Override
            public void payTdCall(String transId, String productids,String priceCents,String currency,String coupon,String achievement_id,String description) {
                // priceCents is an integer count of hundredths, so "499" gives 4.99; a non-integer
                // string throws inside the callback and no purchase is logged.
                double newprice = Integer.parseInt(priceCents)/100.0;
                FireBasePay(newprice,currency,transId,productids);
            }
        });
    }


    @Override
    public void share(short type, String url) {

        // Share outcomes reach MultiSDK as code 14 on success, 16 on cancel and 15 on failure,
        // each with an empty message.
        DDianleSDK.getInstance().facebookShare(type, url, new ShareCallback() {
            @Override
            public void shareSuccess() {
                MultiSDK.getInstance().onResult(14,"");
            }

            @Override
            public void shareCancel() {
                MultiSDK.getInstance().onResult(16,"");
            }

            @Override
            public void shareFailed() {
                MultiSDK.getInstance().onResult(15,"");
            }
        });
    }

    @Override
    public void extFunction(String JsonName) {

    }

    @Override
    public void fbEventDouble(int eventID, double d) {
        DDianleSDK.getInstance().fbEventDouble(eventID,d);
    }

    @Override
    public void fbEvent(int eventID) {
        DDianleSDK.getInstance().fbEvent(eventID);
    }
    @Override
    public void FireBaseEvent(String eventName) {
        // Logs the event name with an empty parameter bundle.
        Bundle params = new Bundle();
        if(mFirebaseAnalytics!=null) {
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    @Override
    public void FireBaseVirtual(String virtualname,int vir_count,String vir_name,String sitem_name)
    {
        Bundle params = new Bundle();
        params.putInt("value", vir_count);
        // currency is always USD here, whatever the caller's virtual currency is.
        params.putString("currency", "USD");
        params.putString("virtual_currency_name", vir_name);
        // item_name is added only for the spend_virtual_currency event; virtualname must not be
        // null, since equals is called on it.
        if(virtualname.equals("spend_virtual_currency"))
        {
            params.putString("item_name", sitem_name);
        }
        // 上报事件
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(virtualname, params);
        }
        else {
            Log.e("FireBasePay", "mFirebaseAnalytics is null!");
        }
    }
    @Override
    public void FireBaseServerEvent(String ServerEventName,String roleid,String serverTime)
    {
        Bundle params = new Bundle();
        params.putString("UniuRoleid", roleid);
        params.putString("UniuServerTime", serverTime);
        // 上报事件
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(ServerEventName, params);
        }
        else {
            Log.e("FireBasePay", "mFirebaseAnalytics is null!");
        }
    }

    /**
     * Builds one purchase bundle holding a single item with the given id and the fixed name m
     * coin, then logs it twice, as purchase and under payeventname. Any exception while building
     * or logging is caught and printed, so a reporting failure does not propagate to the payment
     * callback.
     */
    public void FireBasePay(double value, String currency, String transactionId,String itemid) {

        try {
        // 定义购买物品项
        Bundle item = new Bundle();
        item.putString("item_id", itemid); // 物品 ID
        item.putString("item_name", "m coin"); // 物品名称
        ArrayList<Bundle> items = new ArrayList<>();
        items.add(item);

        // 定义交易参数
        Bundle params = new Bundle();
        params.putDouble("value", value); // 交易金额
        params.putString("currency", currency); // 货币代码，例如 USD
        params.putString("transaction_id", transactionId); // 交易 ID
        params.putParcelableArrayList("items", items); // 购买物品项

            Log.e("FireBasePay", "Reporting purchase event: " + transactionId);

            // 上报事件
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("purchase", params);
                mFirebaseAnalytics.logEvent(payeventname, params);
            }
            else {
                Log.e("FireBasePay", "mFirebaseAnalytics is null!");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean isFunctionSupport(String functionName) {
        // Reports every function name as unsupported.
        return false;
    }

    @Override
    public void onClickBackKey() {

     }

    @Override
    public String GetBillServer() {
        return DDianleSDK.getInstance().GetBillServer();
    }

    @Override
    public void SetBillServer(String billtoken) {
        DDianleSDK.getInstance().SetBillServer(billtoken);
    }

    @Override
    public void DeleteSDKAccount() {
        DDianleSDK.getInstance().DeleteSDKAccount();
    }

    @Override
    public void SetFloatwindow(String value) {
        DDianleSDK.getInstance().SetFloatwindow(value);
    }

    /**
     * True when both dates fall on the same year, month and day in the default time zone; for
     * example, 23:59 and 00:01 of the next day give false.
     */
    public  boolean areSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        return sameDay;
    }

    /**
     * Builds an order from the role data alone, with no amount or product id, and passes it to
     * both supplement helpers. Only the first helper takes a callback, which reports any
     * transaction it returns through FireBasePay with the same cents conversion as pay.
     */
    public void SendGame(RoleInfoBean roleInfoBean){
        OrderInfo orderInfo=new OrderInfo();
        orderInfo.setProductName("钻石");
        orderInfo.setAccountId(roleInfoBean.getAccountId());
        orderInfo.setServerId(""+roleInfoBean.getServerId());
        orderInfo.setServerName(roleInfoBean.getServerName());
        orderInfo.setRoleId(""+roleInfoBean.getRoleId());
        orderInfo.setExtString("");
        orderInfo.setDeviceId(roleInfoBean.getDevideId());


        GoogleSupplementPay.getInstance().SupplementPay(mActivity,orderInfo, new PayTdCallback() {
            @Override
            public void payTdCall(String transId, String productids,String priceCents,String currency,String coupon,String achievement_id,String description) {
                double newprice = Integer.parseInt(priceCents)/100.0;
                FireBasePay(newprice,currency,transId,productids);
            }
        });
        GoogleSupplementSubscribePay.getInstance().SupplementPay(mActivity,orderInfo);
    }


}
