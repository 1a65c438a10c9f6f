/*
 * Stand-in for the Facebook SDK's app events logger, not the real library: there is no Facebook
 * server here, so each event is written to the log (tag "AppEventsLogger").
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, eventName + " " + valueToSum);
    }
}
