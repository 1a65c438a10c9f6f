/*
 * Bridges calls from the Unity player to a channel SDK implementation and sends results back to
 * Unity. setmContext stores the activity and runs init, which prepares the multi-SDK library,
 * obtains a lifecycle listener and builds the SDKInterfaceImpl that most static methods forward
 * to. Until init has run, those forwarders do nothing, and getSDKInterface must already have
 * created the singleton because every forwarder reads sdkManager.sdk. Permission checks, clipboard
 * copies and messages to Unity are handled here directly on the stored activity, and the host
 * activity's lifecycle calls are passed on to the listener.
 */
package com.rentetor.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;
import com.rentetor.bridge.constants.U3DPermissionEnum;
import com.rentetor.bridge.inface.SDKInterface;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.IActivityListener;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

public class SDKManager {
    /**
     * The one instance, created lazily by getSDKInterface; the static methods reach the SDK
     * implementation through it.
     */
    private static  SDKManager  sdkManager;
    /**
     * Shared by every static method and set in setmContext to the same object as mContext; while
     * it is null, Unity messages and clipboard copies are silently dropped.
     */
    public static Activity mActivity;
    public static Context mContext;
    /**
     * Null until init assigns a new SDKInterfaceImpl; each forwarder checks it before delegating.
     */
    private SDKInterface sdk;
    /**
     * Component obtained from ReflectFactory during init; the lifecycle methods below skip their
     * call while it is null.
     */
    private static IActivityListener activityListener;

    private SDKManager(){
    }
    /**
     * Must receive an Activity, since the context is cast to one and a plain Context throws
     * ClassCastException; both static fields are stored before init runs, so the library calls in
     * init see them.
     */
    public void setmContext(Context mContext) {
        SDKManager.mContext = mContext;
        mActivity = (Activity) mContext;
        init();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; call it before
     * setmContext or any static method, as those dereference sdkManager.
     */
    public static SDKManager getSDKInterface(){
        if (sdkManager == null) {
            synchronized (SDKManager.class) {
                sdkManager = new SDKManager();
            }
        }
        return sdkManager;
    }
    /**
     * Order matters here: ReflectFactory gets the context before initComponent is asked for the
     * listener, MultiSDK gets the activity before MultiSdkFunction is initialised, and the SDK
     * implementation is built and initialised last.
     */
    public static void init(){
        ReflectFactory.getInstance().init(mContext);
        MultiSDK.getInstance().setContext(mActivity);
        activityListener = (IActivityListener) ReflectFactory.getInstance().initComponent(2);
        MultiSdkFunction.getInstance().init();
        sdkManager.sdk = new SDKInterfaceImpl();
        if(sdkManager.sdk != null ){
            sdkManager.sdk.init();
        }
    }
    /**
     * Every forwarder from here on has the same shape: return quietly (or return an empty string)
     * while sdk is null, otherwise pass the arguments through unchanged.
     */
    public static void setUserSystem(String userSystem){
        if(sdkManager.sdk != null ){
            sdkManager.sdk.setUserSystem(userSystem);
        }
    }

    public static void login(String mLocale){
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.login(mLocale);
    }

    public static void pay(String payParams){
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.pay(payParams);
    }

    public static void logout(){
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.logout();
    }

    public static void setUserInfo(int type,String data){
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.setUserInfo(type,data);
    }
    /**
     *分享
     */
    public  static void share(short type,String url){
        UniuSDkLoger.e("Unity","shareType-->"+type+";shareUrl-->"+url);
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.share(type,url);
    }

    public static void extFunction(String paramsJson){
            if(sdkManager.sdk == null ){
                return;
            }
            sdkManager.sdk.extFunction(paramsJson);
    }

    /**
     * 检查权限
     */
    public static void checkPermission(short type ){
        // Answers through the checkPermissionCallBack message instead of a return value, with the
        // text true or false.
        UniuSDkLoger.e("Unity","checkPermission-->"+type);

        // Without an SDK implementation the permission is reported as granted without asking the
        // system.
        if(sdkManager.sdk == null ){
            javaSendMessageToUnity("checkPermissionCallBack","true");
            return;
        }
        // A type missing from the U3DPermissionEnum.pM map ends the call with no callback at all,
        // so the Unity side gets no answer.
        if (!U3DPermissionEnum.pM.containsKey(type)) {
            return;
        }
        String permission = U3DPermissionEnum.pM.get(type);
        UniuSDkLoger.e("Unity","checkPermission-->"+permission);
        if(ContextCompat.checkSelfPermission(mActivity,permission) == PackageManager.PERMISSION_GRANTED){
            javaSendMessageToUnity("checkPermissionCallBack","true");
        }else{
            javaSendMessageToUnity("checkPermissionCallBack","false");
        }
    }


    /**
     * 申请权限
     */
    public static void getPermission(short type ){
        // Asks the system for the mapped permission; like checkPermission it replies true at once
        // when sdk is null and stays silent for an unknown type.
        UniuSDkLoger.e("Unity","getPermission-->"+type);
        if(sdkManager.sdk == null ){
            javaSendMessageToUnity("getPermissionCallBack","true");
            return;
        }
        if (!U3DPermissionEnum.pM.containsKey(type)) {
            return;
        }
        String permission = U3DPermissionEnum.pM.get(type);
        UniuSDkLoger.e("Unity","getPermission-->"+permission);
        // The outcome arrives later through onRequestPermissionsResult with request code 4097,
        // which only forwards it to activityListener; this method sends no getPermissionCallBack
        // once the request is made.
        ActivityCompat.requestPermissions(mActivity,new String[]{permission}, 4097);
    }

    /**
     *
     * 拷贝到剪贴板
     * @param message
     */
    public static void copyToClipboard(final String message) {
        UniuSDkLoger.e("Unity","copyToClipboard-->"+message);

        // Nothing is copied while mActivity is null. The base context is captured here and the
        // write is posted through runOnUiThread, so a caller on another thread can return before
        // the copy takes place.
        if (mActivity != null) {
            final Context baseContext = mActivity.getBaseContext();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) baseContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Au2", message);
                    clipboard.setPrimaryClip(clip);
                }
            });
        }
    }

    /**
     * Sends msg to the named method on the Unity object UniuSDK; the send is posted through
     * runOnUiThread and is dropped while mActivity is null.
     */
    public static void javaSendMessageToUnity(final String fn,final String msg) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniuSDkLoger.e("SDKManager", "##########callbackName = " + fn + "#########messageContent= " + msg);
                    UnityPlayer.UnitySendMessage("UniuSDK", fn, msg);
                    UniuSDkLoger.e("SDKManager", "SendOver");
                }
            });
        }
    }

    /**
     * Same as the two-argument form, but the caller chooses the target Unity object.
     */
    public static void javaSendMessageToUnity(final String objectName, final String callbackName,final String messageContent) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniuSDkLoger.e("SDKManager", "##ObjectName-->"+objectName+"##callbackName-->" + callbackName + "##messageContent-->" + messageContent);
                    UnityPlayer.UnitySendMessage(objectName, callbackName, messageContent);
                    UniuSDkLoger.e("SDKManager", "SendOver-->FullParam");
                }
            });
        }
    }

    public static void  fbEventDouble(int eventID , double value ){
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.fbEventDouble(eventID,value);
    }

    public static void  fbEvent(int eventID ){
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.fbEvent(eventID);
    }
    public static void FireBaseEvent(String eventName)
    {
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.FireBaseEvent(eventName);
    }

    public  static void FireBaseVirtual(String eventName,int ver,String virname,String item)
    {
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.FireBaseVirtual(eventName,ver,virname,item);
    }
    public  static  void FireBaseServerEvent(String eventName,String roleid,String serverTime)
    {
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.FireBaseServerEvent(eventName,roleid,serverTime);
    }
    /**
     * Returns an empty string while sdk is null; otherwise the value is fetched once for the log
     * and again for the result.
     */
    public static String GetBillServer()
    {
        if(sdkManager.sdk == null ){
            return  "";
        }
        UniuSDkLoger.e("GetBillServer",sdkManager.sdk.GetBillServer());
        return sdkManager.sdk.GetBillServer();
    }
    public static void SetBillServer(String billtoken){
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.SetBillServer(billtoken);
    }

    public static void DeleteSDKAccount()
    {
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.DeleteSDKAccount();
    }
    public static  void SetFloatwindow(String value)
    {
        if(sdkManager.sdk == null ){
            return;
        }
        sdkManager.sdk.SetFloatwindow(value);
    }

    /**
     * The lifecycle methods are instance methods for the host activity to call from its matching
     * callbacks; each forwards with the stored mActivity and does nothing while activityListener
     * is null.
     */
    public void onStart(){
        if(activityListener != null){
            activityListener.onStart(mActivity);
        }
    }

    public void onPause(){
        if(activityListener != null){
            activityListener.onPause(mActivity);
        }
    }

    public void onResume(){
        if(activityListener != null){
            activityListener.onResume(mActivity);
        }
    }
    public void onStop(){
        if(activityListener != null){
            activityListener.onStop(mActivity);
        }
    }

    public void onRestart(){
        if(activityListener != null){
            activityListener.onRestart(mActivity);
        }
    }

    public void onDestroy(){
        if(activityListener != null){
            activityListener.onDestroy(mActivity);
        }
    }

    public void onNewIntent(Intent intent){
        if(activityListener != null){
            activityListener.onNewIntent(intent,mActivity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(activityListener != null){
            activityListener.onActivityResult(requestCode,resultCode,data,mActivity);
        }
    }

    /**
     * Unlike the other lifecycle forwards, this one and onRequestPermissionsResult pass no
     * activity.
     */
    public void onConfigurationChanged(Configuration newConfig){
        if(activityListener != null){
            activityListener.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Receives the answer to getPermission's request code 4097, among others, and hands it to the
     * listener unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(activityListener != null){
            activityListener.onRequestPermissionResult(requestCode,permissions,grantResults);
        }
    }

}
