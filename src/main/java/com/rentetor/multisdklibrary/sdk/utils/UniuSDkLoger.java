package com.rentetor.multisdklibrary.sdk.utils;

import android.util.Log;

/**
 * Log output of the multi-SDK layer and the channel SDK.
 */
public class UniuSDkLoger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
