/*
 * Contract between the Unity-facing bridge and a channel implementation: SDKManager forwards each
 * of its calls here with the same arguments, and only GetBillServer returns a value.
 */
package com.rentetor.bridge.inface;

public interface SDKInterface {
    void setUserSystem(String userSystem);
    void init();
    void login(String locale);
    void pay(String payItem);
    void logout();
    void setUserInfo(int type,String data);
    void share(short shareType, String shareUrl);
    void extFunction(String params);

    void fbEventDouble(int eventID, double d);
    void fbEvent(int eventID);
    void FireBaseEvent(String event);
    void FireBaseVirtual(String eventName, int ver, String virname, String item);
    void FireBaseServerEvent(String eventName, String roleid, String serverTime);
    String GetBillServer();
    void SetBillServer(String billtoken);
    void DeleteSDKAccount();
    void SetFloatwindow(String value);
}
