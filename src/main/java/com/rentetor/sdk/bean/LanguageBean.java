package com.rentetor.sdk.bean;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.rentetor.multisdklibrary.sdk.utils.StringUtils;
import com.rentetor.sdk.DDianleSDK;

import java.util.Locale;

/**
 * The SDK's texts: string resources by name, in the locale the game logged in with.
 */
public class LanguageBean {
    private static String locale = "";

    public static void setLocale(String loginLocale) {
        locale = loginLocale;
    }

    /**
     * Falls back to the default resources when the locale has none, and to the key itself when no
     * string has that name.
     */
    public static String getLanguage(String key) {
        Context context = DDianleSDK.getInstance().getContext();
        Resources res = context.getResources();
        if (!StringUtils.isEmpty(locale)) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(Locale.forLanguageTag(locale.replace('_', '-')));
            res = context.createConfigurationContext(config).getResources();
        }
        int id = res.getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : res.getString(id);
    }
}
