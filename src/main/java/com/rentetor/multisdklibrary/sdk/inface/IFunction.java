/*
 * Lists the operations an SDK implementation provides to MultiSdkFunction, which calls each one.
 * Most are called from a Runnable passed to MultiSDK.runMainThread, while isFunctionSupport and
 * GetBillServer are called synchronously.
 */
package com.rentetor.multisdklibrary.sdk.inface;

import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;

/**
 * 只提供可选功能的接口
 */

public interface IFunction {
    void setUserSystem(String api);

    void login(String locale);

    void logout();

    void submitData(int event, RoleInfoBean rib);

    boolean isFunctionSupport(String funName);

    void extFunction(String param);

    /**
     * Receives PayParams only after MultiSdkFunction has checked that money parses as a positive
     * int.
     */
    void pay(PayParams payParams);

    void share(short shareType, String shareUrl);

    /*
     *监听机身物理返回键
     */
    void onClickBackKey();

    void fbEvent(int eventName);
    void fbEventDouble(int eventName, double sumDouble);

    //firebase 事件
    void FireBaseEvent(String eventName);

    //firebase wallet 虚拟货币消费
    void FireBaseVirtual(String eventName, int count, String currencyId, String spendcurrencyId);

    void FireBaseServerEvent(String eventName, String roleid, String time);

    //计费服务器URL
    String GetBillServer();

    void SetBillServer(String callbackurl);

    void DeleteSDKAccount();

    void SetFloatwindow(String isshow);
}
