/*
 * Stand-in for Firebase Analytics, not the real library: there is no Firebase project here, so
 * each event is written to the log (tag "FirebaseAnalytics") as "name {key=value, ...}", keys
 * sorted, nested Bundles (e.g. in the "items" list) written the same way.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.TreeSet;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + " " + format(params));
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    private static String format(Object value) {
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            StringBuilder sb = new StringBuilder("{");
            for (String key : new TreeSet<>(bundle.keySet())) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(format(bundle.get(key)));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(format(item));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(value);
    }
}
