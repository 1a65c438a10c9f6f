/*
 * Shared constants and mutable static state for the SDK: login and event codes, endpoint paths,
 * the SDK server URL that UniuApplication fills in, and Google Play product maps filled elsewhere.
 * When a map is still null, its getter asks DDianleSDK to fetch the SDK API. Loading the class
 * runs the GETSDKAPI initializer, so DDianleSDK must already hold its context.
 */
package com.rentetor.sdk.constants;

import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.thrid.google.GoogleSubscribeBean;

import java.util.List;
import java.util.Map;

/**
 * Description : 所以的key 常量、参数常量
 */

public class Constant {

    /**
     * Non-final, so reading or writing it triggers class initialization and with it the GETSDKAPI
     * lookup below.
     */
    public static String ForeignSdkServerUrl ="";

    /**
     * Path fragments for a base URL; final String literals like these are inlined at compile time,
     * so reading them does not initialize this class.
     */
    public static final String UNIU_GUEST = "Guest/GuestLogin";
    public static final String UNIU_REMOVE = "Security/removeuser";
    public static final String UNIU_OTHER = "thirdlogin";

    //用户在登录或者注册时最多保存的用户名和密码
    public static final int ACCOUNT_HISTORY_MAX = 6;

    /**
     * Evaluated once, when the class is first initialized; a context set on DDianleSDK afterwards
     * does not change it.
     */
    public static final String GETSDKAPI = SDKUtils.getMetaData(DDianleSDK.getInstance().getContext(),"uniupayurl");

    public static final String SECRETKEY = "YOUR_SECRET_KEY";

    public static String facebookPath = "";


    //google pay subject
    public static Map<String, String> googlePayMap = null;
    public static List<GoogleSubscribeBean> googleSubscribePayList = null;
    public static Map<String, String> googleAmountMap = null;

    /**
     * The field is read again after getSDKApi returns, so the result is still null unless that
     * call filled it before returning; callers must check.
     */
    public static Map<String, String> getgooglePayMap() {
        if(googlePayMap == null) {
            UniuSDkLoger.e("GooglePay", "googlePayMap is null ");
            DDianleSDK.getInstance().getSDKApi();
        }
        return googlePayMap;
    }

    /**
     * Same pattern as getgooglePayMap: it logs, requests the SDK API, then returns whatever the
     * field holds at that moment.
     */
    public static Map<String, String> getgoogleAmountMap() {
        if(googleAmountMap == null) {
            UniuSDkLoger.e("GooglePay", "googleAmountMap is null ");
            DDianleSDK.getInstance().getSDKApi();
        }
        return googleAmountMap;
    }

    /**
     * Same pattern again; a null list comes back unchanged if getSDKApi did not fill it before
     * returning.
     */
    public static List<GoogleSubscribeBean> getgoogleSubscribePayList() {
        if(googleSubscribePayList == null) {
            UniuSDkLoger.e("GooglePay", "googleSubscribePayList is null ");
            DDianleSDK.getInstance().getSDKApi();
        }
        return googleSubscribePayList;
    }


    public class LoginType {
        public static final int LOGIN_TYPE_WX = 5;//微信登录
        public static final int LOGIN_TYPE_QQ = 6;//QQ登录
        public static final int LOGIN_TYPE_SINA = 3;//新浪微博登录
        public static final int LOGIN_TYPE_FB = 4;//FB登录
        public static final int LOGIN_TYPE_GG = 5;//G+登录
    }

    public class MessageType{
        public static final int MSG_QQ = 0;
        public static final int MSG_WX = 1;
        public static final int MSG_FB = 2;
        public static final int MSG_GG = 3;
    }

    public class AutoLoginType{
        public static final String LOGIN_SDK = "sdklogin";
        public static final String LOGIN_WX = "wxlogin";
        public static final String LOGIN_QQ = "qqlogin";
        public static final String LOGIN_FB = "fblogin";
        public static final String LOGIN_GG = "gglogin";
    }

    /**
     * Event codes numbered 1 to 9, from opening the game through a successful payment.
     */
    public class FBEVENTENUM {
        public static final int OPEN_GAME = 1;
        public static final int BEGIN_DOWNLOAD = 2;
        public static final int DOWNLOAD_SUCCESS = 3;
        public static final int ACCOUNT_REGIST_SUCCESS = 4;
        public static final int CLICK_LOGIN_BUTTON = 5;
        public static final int CLICK_CREATE_ROLE = 6;
        public static final int LOGIN_SUCCESS = 7;
        public static final int COMPLETE_NOVICE_TUTORIAL = 8;
        public static final int PAYMENT_SUCCESS = 9;
    }

}
