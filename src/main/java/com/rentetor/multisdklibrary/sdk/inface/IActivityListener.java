/*
 * Callbacks a channel component gets from the host activity, each named after the Activity method
 * it follows. Most carry the activity as well; the configuration and permission-result callbacks
 * carry only the platform's own arguments.
 */
package com.rentetor.multisdklibrary.sdk.inface;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A channel component that follows the host activity's lifecycle.
 */
public interface IActivityListener {
    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent, Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * grantResults lines up index by index with permissions, as in the platform callback.
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
