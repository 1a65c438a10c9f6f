/*
 * Reads and writes strings in one private preferences file shared by every caller of these two
 * methods.
 */
package com.rentetor.sdk.util;

import android.content.Context;

/**
 * String values kept in the SDK's SharedPreferences file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "uniu_sdk";

    public static String getValue(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void saveValue(Context context, String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value in memory.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
