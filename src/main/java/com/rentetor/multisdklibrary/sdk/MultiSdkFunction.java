/*
 * Forwards optional SDK features to an IFunction implementation that init obtains once by passing
 * 1 to ReflectFactory.initComponent and casting the result. Every forwarding method checks
 * iFunction and silently does nothing while it is still null, so init must run before any other
 * call has an effect. Most calls are wrapped in a Runnable handed to MultiSDK.runMainThread, so
 * they run later rather than inside the caller. isFunctionSupport and GetBillServer instead call
 * the implementation directly on the calling thread, because they must return its answer. All
 * callers share the one instance returned by getInstance, and with it the one iFunction.
 */
package com.rentetor.multisdklibrary.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.multisdklibrary.sdk.inface.IFunction;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;
import com.rentetor.multisdklibrary.sdk.utils.StringUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

public class MultiSdkFunction {
    /**
     * Created on the first getInstance call and then reused, so the iFunction it holds is shared
     * by every caller.
     */
    private static MultiSdkFunction instance;
    /**
     * Assigned only in init. While it is null, every forwarding method returns without calling
     * anything.
     */
    private IFunction iFunction;

    public static MultiSdkFunction getInstance()
    {
        if (instance == null)
            instance = new MultiSdkFunction();
        return instance;
    }

    /**
     * Only a call made while iFunction is null creates the implementation, and later calls keep
     * the existing one. If initComponent returns null, iFunction stays null and the next init call
     * tries again.
     */
    public void init() {
        if (iFunction == null) {
            iFunction = (IFunction) ReflectFactory.getInstance().initComponent(1);
            UniuSDkLoger.e("MultiSDK", iFunction + "MultiSDK初始化");
        }
    }

    public void setUserSystem(final String api) {
        // The null check runs on the calling thread before posting. The Runnable reads iFunction
        // again later, when it actually runs.
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {

                UniuSDkLoger.e("MultiSDK", iFunction + "setUserSystem");
                // The api string is passed through unchanged.
                iFunction.setUserSystem(api);
            }
        });
    }

    public void login(final Activity activity, final String locale) {
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {

                UniuSDkLoger.e("MultiSDK", iFunction + "MultiSDK登录");
                // Only locale is handed to the implementation.
                iFunction.login(locale);
            }
        });
    }

    public void logout(final Activity activity) {
        if (iFunction == null) {
            return;
        }

        // "logout1" is logged before the call is posted and "logout2" only after the
        // implementation's logout returns, so the two log lines bracket the posted work.
        UniuSDkLoger.e("MultiSDK", "logout1");
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                iFunction.logout();
                UniuSDkLoger.e("MultiSDK", "logout2");
            }
        });
    }

    public void submitData(final int event, final RoleInfoBean rib, final Activity activity) {
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {

                // The event code and the role bean are passed unchanged, with no checks in this
                // method.
                iFunction.submitData(event, rib);
            }
        });
    }

    /**
     * The checks run in order and each stops at the first failure with a log and a toast, shown on
     * the UI thread: null params, empty money, money that is not an integer, and money that is not
     * positive. For example, "6" passes, while "6.00", "0" and values beyond int range are rejected.
     */
    public void pay(final PayParams payParams) {
        if (payParams == null) {
            UniuSDkLoger.e("MultiSDK", "payParams is empty");
            MultiSDK.getInstance().runMainThread(() -> Toast.makeText(MultiSDK.getInstance().getContext(), "支付参数不能为空", Toast.LENGTH_SHORT).show());
            return;
        }
        if (StringUtils.isEmpty(payParams.getMoney())) {
            UniuSDkLoger.e("MultiSDK", "money is empty");
            MultiSDK.getInstance().runMainThread(() -> Toast.makeText(MultiSDK.getInstance().getContext(), "支付金额不能为空", Toast.LENGTH_SHORT).show());
            return;
        }
        // The parsed price is used only for the range check. The implementation receives the
        // original PayParams with its money string untouched.
        int price = 0;
        try {
            price = Integer.parseInt(payParams.getMoney());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            UniuSDkLoger.e("MultiSDK", "money is not number");
            MultiSDK.getInstance().runMainThread(() -> Toast.makeText(MultiSDK.getInstance().getContext(), "支付金额必须为数字", Toast.LENGTH_SHORT).show());
            return;
        }
        if (price <= 0) {
            UniuSDkLoger.e("MultiSDK", "money <=0");
            MultiSDK.getInstance().runMainThread(() -> Toast.makeText(MultiSDK.getInstance().getContext(), "支付金额必须大于0", Toast.LENGTH_SHORT).show());
            return;
        }
        // This check comes after validation, so invalid payment input still produces a log and a
        // toast even before init has run.
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK", "begin Pay");
                iFunction.pay(payParams);
            }
        });
    }

    public void share(final short shareType, final String shareUrl) {
        // TextUtils.isEmpty rejects both null and "". Unlike pay, a rejected share is only logged
        // and shows no toast.
        if (TextUtils.isEmpty(shareUrl)) {
            UniuSDkLoger.e("MultiSDK", "shareUrl is null");
            return;
        }
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK", "share begin");
                iFunction.share(shareType, shareUrl);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread because the answer is returned. Before init it
     * reports false for every name.
     */
    public boolean isFunctionSupport(String funcName) {
        if (iFunction == null) {
            return false;
        }
        return iFunction.isFunctionSupport(funcName);
    }

    public void extFunction(final String extStr) {
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                // extStr is forwarded as is, and its format is defined only by the implementation.
                iFunction.extFunction(extStr);
            }
        });
    }

    public void onKeyBack(){
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                // Maps the game's back-key signal to the implementation's onClickBackKey.
                iFunction.onClickBackKey();
            }
        });
    }

    public void fbEventDouble(final int eventName,final double sumDouble){
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK", iFunction + "facebook 统计");
                // The int event code and the double amount are passed unchanged to the
                // implementation.
                iFunction.fbEventDouble(eventName,sumDouble);
            }
        });
    }

    public void fbEvent(final int eventName){
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK", iFunction + "facebook 统计");
                iFunction.fbEvent(eventName);
            }
        });
    }

    public void FireBaseEvent(final String eventName){
    if (iFunction == null) {
        return;
    }
    MultiSDK.getInstance().runMainThread(new Runnable() {
        @Override
        public void run() {
            UniuSDkLoger.e("MultiSDK", iFunction + "FireBaseEvent");
            // The event name is passed through unchanged, and nothing is returned to the caller.
            iFunction.FireBaseEvent(eventName);
        }
    });
}

    public void FireBaseVirtual(final String eventName, final int count, final String currencyId, final String spendcurrencyId){
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK", iFunction + "FireBaseVirtual");
                // All four values go to the implementation in the same order they were received.
                iFunction.FireBaseVirtual(eventName,count,currencyId,spendcurrencyId);
            }
        });
    }

    public void FireBaseServerEvent(final String eventName,final String roleid,final String time){
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                UniuSDkLoger.e("MultiSDK", iFunction + "FireBaseServerEvent");
                iFunction.FireBaseServerEvent(eventName,roleid,time);
            }
        });
    }

    /**
     * Synchronous like isFunctionSupport. It returns "" before init, so a caller cannot tell that
     * case apart from an implementation that returns "".
     */
    public String GetBillServer(){
        if (iFunction == null) {
            return "";
        }
        UniuSDkLoger.e("MultiSDK", iFunction + "GetBillServer");
        return iFunction.GetBillServer();
    }

    public void SetBillServer(final String callbackurl){
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                // The full callback URL is written to the log before it is forwarded.
                UniuSDkLoger.e("MultiSDK", iFunction + "SetBillServer "+callbackurl);
                iFunction.SetBillServer(callbackurl);
            }
        });
    }

    public void DeleteSDKAccount(){
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                // Forwarded with no confirmation or checks at this layer.
                iFunction.DeleteSDKAccount();
            }
        });
    }

    public void SetFloatwindow(final String isshow){
        if (iFunction == null) {
            return;
        }
        MultiSDK.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                // isshow is passed as a string. This method does not parse or validate it.
                iFunction.SetFloatwindow(isshow);
            }
        });
    }

}
