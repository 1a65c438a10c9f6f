/*
 * Stand-in for Unity's player (com.unity3d.player), not the real engine: it keeps the current
 * activity and logs each message the plug-in sends to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Logs "object.method(message)" under the tag "Unity".
     */
    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("Unity", objectName + "." + methodName + "(" + message + ")");
    }
}
