package com.rentetor;

import android.util.Log;

/**
 * Log output of the plug-in tools; on by default, setsDebugLog("1") turns it off.
 */
public class SDkLoger {
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
