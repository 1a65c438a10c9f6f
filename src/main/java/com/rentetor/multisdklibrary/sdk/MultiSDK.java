package com.rentetor.multisdklibrary.sdk;

import android.app.Activity;

import com.rentetor.multisdklibrary.sdk.inface.ISdkResultListener;

/**
 * Holds the host activity and hands the channel's results to the bridge's listener.
 */
public class MultiSDK {
    private static MultiSDK instance;
    private Activity context;
    private ISdkResultListener listener;

    public static MultiSDK getInstance() {
        if (instance == null) {
            instance = new MultiSDK();
        }
        return instance;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public void setSDKListener(ISdkResultListener listener) {
        this.listener = listener;
    }

    /**
     * Delivered on the UI thread, so a result from a background thread that the channel starts
     * while the bridge is being set up reaches the listener set in that same UI task. Results
     * with no listener are dropped.
     */
    public void onResult(final int code, final String data) {
        runMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(code, data);
                }
            }
        });
    }

    public void runMainThread(Runnable runnable) {
        context.runOnUiThread(runnable);
    }
}
