package com.rentetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.rentetor.bridge.BridgeActivity;
import com.rentetor.stub.GameServers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: a fresh start of the plug-in as Unity does it, and waiting for answers.
 * Robolectric keeps static fields between tests, so the singletons are dropped before each start.
 */
public final class TestSupport {
    private static final String[] SINGLETONS = {
            "com.rentetor.bridge.SDKManager", "com.rentetor.multisdklibrary.sdk.MultiSDK",
            "com.rentetor.multisdklibrary.sdk.MultiSdkFunction",
            "com.rentetor.multisdklibrary.sdk.utils.ReflectFactory", "com.rentetor.sdk.DDianleSDK",
            "com.rentetor.sdk.mgr.PayMgr", "com.rentetor.sdk.thrid.google.GooglePay",
            "com.rentetor.sdk.thrid.google.GoogleSubscribePay",
            "com.rentetor.sdk.thrid.google.GoogleSupplementPay",
            "com.rentetor.sdk.thrid.google.GoogleSupplementSubscribePay",
            "com.rentetor.audio.RecordAudioUtil", "com.rentetor.PluginSdkManager"};

    private TestSupport() {
    }

    /** Drops every singleton and the state that the float window and login leave. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.rentetor.sdk.floatwindow.FloatWindowManager.isHide = false;
        com.rentetor.sdk.bean.LanguageBean.setLocale("");
    }

    /** Starts the servers and a BridgeActivity, and waits for Unity's InitCallBack. */
    public static BridgeActivity start() throws Exception {
        GameServers.start();
        reset();
        ShadowLog.clear();
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class).setup().get();
        // Constant can load only once DDianleSDK has its context; a test may have moved the server.
        com.rentetor.sdk.constants.Constant.ForeignSdkServerUrl = "";
        await(() -> !unity("InitCallBack").isEmpty());
        return activity;
    }

    /** The messages Unity got through the given method of any object, oldest first (the stand-in
     * logs them at INFO; the plug-in's own logs under the same tag are errors). */
    public static List<String> unity(String method) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            int open = item.msg.indexOf('(');
            if (item.type == Log.INFO && open > 0 && item.msg.substring(0, open).endsWith("." + method)) {
                found.add(item.msg.substring(open + 1, item.msg.length() - 1));
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
