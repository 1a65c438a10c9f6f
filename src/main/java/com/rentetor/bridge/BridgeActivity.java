/*
 * Adapts the Unity player activity to the SDK layer. Each lifecycle callback and new intent or
 * activity result is handed to `SDKManager.getSDKInterface()`. Transient audio focus is requested
 * while the activity is resumed and abandoned when it pauses. The back key is routed to the SDK
 * exit flow or to `ReConnectActivity`. Permission results with request code 0x1001 are answered to
 * Unity as "getPermissionCallBack", and all other codes go to the SDK.
 */
package com.rentetor.bridge;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.utils.ReConnectActivity;

public class BridgeActivity extends UnityPlayerActivity {

    private static final String TAG = "BridgeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sensor landscape lets the device turn between both landscape orientations but never into
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        SDKManager.getSDKInterface().setmContext(this);
    }

    /**
     * The listener only logs focus changes. The same instance is passed to both
     * `requestAudioFocus` and `abandonAudioFocus`, because the listener is what identifies the
     * request that abandon releases.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange focusChange = " + focusChange);
        }
    };

    /**
     * True requests transient focus on the music stream and false abandons it. Both branches
     * return true only when the system answers `AUDIOFOCUS_REQUEST_GRANTED`.
     */
    public boolean muteAudio(boolean bMute) {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        boolean success = false;

        if (bMute) {
            int result = am.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            success = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);

        } else {
            int result = am.abandonAudioFocus(mOnAudioFocusChangeListener);
            success = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }

        Log.d(TAG, "pauseMusic bMute=" + bMute + " result=" + success);

        return success;
    }


    /**
     * In this callback and the ones below, the SDK interface is called before the Unity base
     * class.
     */
    @Override
    protected void onStart() {
        SDKManager.getSDKInterface().onStart();
        super.onStart();
    }

    @Override
    public void onPause() {
        SDKManager.getSDKInterface().onPause();
        super.onPause();
        // Abandoning here and requesting again in `onResume` keeps focus held only while the
        // activity is in the foreground.
        muteAudio(false);
    }

    @Override
    public void onResume() {
        SDKManager.getSDKInterface().onResume();
        super.onResume();
        muteAudio(true);
    }

    @Override
    public void onStop() {
        SDKManager.getSDKInterface().onStop();
        super.onStop();
    }

    @Override
    public void onRestart() {
        SDKManager.getSDKInterface().onRestart();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        SDKManager.getSDKInterface().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        SDKManager.getSDKInterface().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKManager.getSDKInterface().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Any `Throwable` is logged and swallowed so a configuration change cannot crash the
            // activity. If the SDK call throws, super is skipped.
            SDKManager.getSDKInterface().onConfigurationChanged(newConfig);
            super.onConfigurationChanged(newConfig);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "onConfigurationChanged Exception.", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press is always consumed and returns true, whichever branch runs. Every other key
        // goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //开始与sdk结合
            if (MultiSdkFunction.getInstance().isFunctionSupport("exit")) {
                // When the SDK reports support for "exit", it handles the back press. Otherwise
                // `ReConnectActivity` is started.
                MultiSdkFunction.getInstance().onKeyBack();
            } else {
                Intent reintent = new Intent(this, ReConnectActivity.class);
                startActivity(reintent);
            }
            //结束与sdk结合
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Only the first result is checked. An empty array, as on a cancelled request, sends
        // nothing to Unity.
        if (requestCode == 0x1001) {
            if (grantResult.length > 0) {
                if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    SDKManager.javaSendMessageToUnity("getPermissionCallBack", "true");
                } else {
                    SDKManager.javaSendMessageToUnity("getPermissionCallBack", "false");
                }
            }
        } else {
            // Every request code other than 0x1001 is forwarded, so SDK-owned permission requests
            // get their results.
            SDKManager.getSDKInterface().onRequestPermissionsResult(requestCode, permissions, grantResult);
        }
    }
}
