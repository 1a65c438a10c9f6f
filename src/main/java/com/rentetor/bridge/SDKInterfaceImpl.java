/*
 * Implements `SDKInterface` by forwarding Unity's calls to the `MultiSdkFunction` singleton, and
 * relays results from `MultiSDK` back to Unity as named messages. `init` must run first: it
 * registers the result listener and stores the current Unity activity in `mContext`, which
 * `login`, `logout` and `setUserInfo` pass on. `pay` and `setUserInfo` turn JSON strings from
 * Unity into `PayParams` and `RoleInfoBean` objects before handing them to the SDK. The remaining
 * methods pass their arguments straight through.
 */
package com.rentetor.bridge;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.bridge.inface.SDKInterface;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.ISdkResultListener;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKInterfaceImpl implements SDKInterface {
    /**
     * Assigned only in `init`, so it stays null until `init` has run.
     */
    private Activity mContext;

    @Override
    public void init() {
        UniuSDkLoger.e("BridgeLayer", "==初始化==");
        // The activity is read once. If Unity's current activity changes later, this field still
        // holds the earlier one.
        mContext = UnityPlayer.currentActivity;
        //初始化回调
        MultiSDK.getInstance().setSDKListener(new ISdkResultListener() {
            @Override
            public void onResult(int code, String data) {
                // Maps SDK result codes to Unity messages: 1 and 2 go to `InitCallBack`, 3 and 4
                // to `LoginCallback`, 7 to 10 to `PayCallback`, 11 and 12 to `LogoutCallback`, 13
                // to `sdkGetADID`, 14 and 15 to `SharedCallback`, and 17 to `RepairingTheclient`.
                // The code itself is never sent, so both codes of a pair reach Unity as the same
                // message, with only `data` to tell them apart. Codes such as 5, 6 and 16 match no
                // case and are dropped.
                switch (code) {
                    //初始化状态
                    case 1:
                        SDKManager.javaSendMessageToUnity("InitCallBack", data);
                        break;
                    case 2:
                        SDKManager.javaSendMessageToUnity("InitCallBack", data);
                        break;

                    //用户登录状态
                    case 3:
                        SDKManager.javaSendMessageToUnity("LoginCallback", data);
                        break;
                    case 4:
                        SDKManager.javaSendMessageToUnity("LoginCallback", data);
                        break;

                    //支付状态
                    case 7:
                        SDKManager.javaSendMessageToUnity("PayCallback", data);
                        break;
                    case 8:
                        SDKManager.javaSendMessageToUnity("PayCallback", data);
                        break;
                    case 9:
                        SDKManager.javaSendMessageToUnity("PayCallback", data);
                        break;
                    case 10:
                        // Adds "state":"paying" to the SDK data, e.g. {"orderId":"a"} becomes
                        // {"orderId":"a","state":"paying"}. An existing state key is overwritten;
                        // data that is not JSON is passed on as it is.
                        JSONObject item = null;
                        try {
                            item = new JSONObject(data);
                            item.put("state", "paying");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKManager.javaSendMessageToUnity("PayCallback", item != null ? item.toString() : data);
                        break;
                    //登出
                    case 11:
                        SDKManager.javaSendMessageToUnity("LogoutCallback", data);
                        break;
                    case 12:
                        SDKManager.javaSendMessageToUnity("LogoutCallback", data);
                        break;
                    case 13:
                        SDKManager.javaSendMessageToUnity("sdkGetADID", data);
                        break;
                    case 14:
                        // Share results ignore `data` and send the fixed text "success" for 14 and
                        // "failed" for 15.
                        SDKManager.javaSendMessageToUnity("SharedCallback", "success");
                        break;
                    case 15:
                        SDKManager.javaSendMessageToUnity("SharedCallback", "failed");
                        break;
                    case 17:
                        // Code 17 sends an empty string instead of the SDK data.
                        SDKManager.javaSendMessageToUnity("RepairingTheclient","");
                        break;
                }
            }
        });
    }

    @Override
    public void setUserSystem(String json) {
        MultiSdkFunction.getInstance().setUserSystem(json);
    }

    @Override
    public void login(String aid) {
        UniuSDkLoger.e("BridgeLayer", "==登陆==");
        // Uses the activity captured in `init`.
        MultiSdkFunction.getInstance().login(mContext, aid);
    }

    //支付代码
    @Override
    public void pay(String str) {
        UniuSDkLoger.e("BridgeLayer", "==支付==");
        // The JSON fields are read in order with `getString` and `getInt`, so every key must be
        // present. If a key is missing or has the wrong type, the `JSONException` stops the parse
        // at that field. The fields set before it are kept and the rest keep their defaults, and
        // `pay` is still called with the partly filled object. For example, if "roleId" is
        // missing, money through accountId are set and roleName onward are not.
        PayParams params = new PayParams();
        try {
            JSONObject playerInfo = new JSONObject(str);
            params.setOpenGooglePay(playerInfo.getString("openGooglePay"));
            params.setOpenMolPay(playerInfo.getString("openMolPay"));
            params.setMoney(playerInfo.getString("money"));
            params.setProductId(playerInfo.getString("productId"));
            params.setProductName(playerInfo.getString("productName"));
            params.setOrderId(playerInfo.getString("orderId"));
            params.setAccountId(playerInfo.getString("accountId"));
            params.setRoleId(playerInfo.getString("roleId"));
            params.setRoleName(playerInfo.getString("roleName"));
            params.setRoleLevel(playerInfo.getString("roleLevel"));
            params.setServerId(playerInfo.getString("serverId"));
            params.setServerName(playerInfo.getString("serverName"));
            params.setDanceClubName(playerInfo.getString("danceClubName"));
            // This key starts with a capital G, unlike the other keys, and must match that case
            // exactly.
            params.setGemsCount(playerInfo.getInt("GemsCount"));
            params.setVipLevel(playerInfo.getInt("vipLevel"));
            params.setDeviceId(playerInfo.getString("deviceId"));
            params.setExtString(playerInfo.getString("extString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MultiSdkFunction.getInstance().pay(params);
    }

    //退出代码
    @Override
    public void logout() {
        UniuSDkLoger.e("BridgeLayer", "==退出==");
        MultiSdkFunction.getInstance().logout(mContext);
    }

    //设置用户数据
    @Override
    public void setUserInfo(int infoId, String str) {
        UniuSDkLoger.e("BridgeLayer", "==用户信息==" + str + "---" + infoId);
        RoleInfoBean roleInfo = new RoleInfoBean();
        // Info id 4 passes the raw string through without parsing. Every other id expects the JSON
        // role object below.
        if (infoId == 4) {
            roleInfo.setExcString(str);
        } else {
            try {
                JSONObject playerInfo = new JSONObject(str);
                roleInfo.setServerId(playerInfo.getInt("serverId"));
                roleInfo.setServerName(playerInfo.getString("serverName"));
                roleInfo.setRoleId(playerInfo.getInt("roleId"));
                roleInfo.setRoleName(playerInfo.getString("roleName"));
                roleInfo.setRoleLevel(playerInfo.getInt("roleLevel"));
                // Profession and balance id and name are fixed values; they are not read from the
                // JSON.
                roleInfo.setProfessionId("0");
                roleInfo.setPorfessionName("无");
                roleInfo.setGender(playerInfo.getString("roleSex"));
                roleInfo.setPower(playerInfo.getInt("rolePower"));
                roleInfo.setVipLevel(playerInfo.getInt("vipLevel"));
                roleInfo.setBalanceId(1);
                roleInfo.setBalanceName("钻石");
                roleInfo.setBalanceNum(playerInfo.getInt("mGems"));
                roleInfo.setPartyId(playerInfo.getInt("dgId"));
                roleInfo.setPartyName(playerInfo.getString("dgName"));
                roleInfo.setPartyRoleId(playerInfo.getInt("partyRoleId"));
                roleInfo.setPartyRoleName(playerInfo.getString("partyRoleName"));
                roleInfo.setDevideId(playerInfo.getString("devideId"));
                roleInfo.setAccountId(playerInfo.getString("accountId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even when parsing failed, submitting whatever fields were set before the exception.
        MultiSdkFunction.getInstance().submitData(infoId, roleInfo, mContext);
    }

    //开放接口
    @Override
    public void extFunction(String str) {
        // Extension calls and everything below forward their arguments to the SDK unchanged.
        MultiSdkFunction.getInstance().extFunction(str);
    }

    //分享
    @Override
    public void share(short shareType, String path) {
        //分享操作
        MultiSdkFunction.getInstance().share(shareType, path);
    }

    @Override
    public void fbEventDouble(int eventID, double sum) {
        MultiSdkFunction.getInstance().fbEventDouble(eventID, sum);
    }

    @Override
    public void fbEvent(int eventID) {
        MultiSdkFunction.getInstance().fbEvent(eventID);
    }
    @Override
    public void FireBaseEvent(String eventname) {

        MultiSdkFunction.getInstance().FireBaseEvent(eventname);
    }
    @Override
    public void FireBaseVirtual(String itemname , int itemprice,String itemtype,String itemid) {
        MultiSdkFunction.getInstance().FireBaseVirtual( itemname ,itemprice, itemtype, itemid);
    }
    @Override
    public void FireBaseServerEvent(String portType, String name , String server ) {

        MultiSdkFunction.getInstance().FireBaseServerEvent(portType,name,server);
    }

    @Override
     public String GetBillServer() {
        // Returns the SDK's value as is, with no fallback on null.
        return MultiSdkFunction.getInstance().GetBillServer();
    }
    @Override
    public void SetBillServer(String server) {
         MultiSdkFunction.getInstance().SetBillServer(server);
    }
    @Override
    public void DeleteSDKAccount() {
         MultiSdkFunction.getInstance().DeleteSDKAccount();
    }

    @Override
    public void SetFloatwindow(String type) {
        // The type string goes to the SDK unchecked.
        MultiSdkFunction.getInstance().SetFloatwindow(type);
    }
}
