/*
 * Robolectric tests that drive the plug-in the way Unity does. Most start a BridgeActivity through
 * TestSupport.start, call static SDKManager or PluginSdkManager methods and pump the main looper
 * with TestSupport.await. They then read what Unity received through TestSupport.unity, which
 * parses INFO logs under the Unity tag. Since start clears those logs, each test sees only its own
 * messages.
 */
package com.rentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;


import com.rentetor.bridge.BridgeActivity;
import com.rentetor.bridge.SDKManager;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.utils.ReConnectActivity;
import com.rentetor.stub.GameServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void startReachesUnityInitCallBack() throws Exception {
        TestSupport.start();
        assertEquals(Arrays.asList("initSuccess"), TestSupport.unity("InitCallBack"));
    }

    @Test
    public void permissionsAreCheckedAndRequested() throws Exception {
        BridgeActivity activity = TestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Code 1 is checked against the granted CAMERA and code 2 against the denied RECORD_AUDIO,
        // giving true then false.
        SDKManager.checkPermission((short) 1);
        SDKManager.checkPermission((short) 2);
        SDKManager.checkPermission((short) 99);
        TestSupport.await(() -> TestSupport.unity("checkPermissionCallBack").size() >= 2);
        // The list must hold exactly two answers once it has two, so code 99 must not have added
        // one by then.
        assertEquals(Arrays.asList("true", "false"), TestSupport.unity("checkPermissionCallBack"));

        SDKManager.getPermission((short) 2);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The same code 0x1001 (4097) is passed back to onRequestPermissionsResult below.
        assertEquals(0x1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Result 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so these two results are
        // expected to yield true then false.
        activity.onRequestPermissionsResult(0x1001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        activity.onRequestPermissionsResult(0x1001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        SDKManager.getPermission((short) 99);
        TestSupport.await(() -> TestSupport.unity("getPermissionCallBack").size() >= 2);
        assertEquals(Arrays.asList("true", "false"), TestSupport.unity("getPermissionCallBack"));
    }

    @Test
    public void backKeyAsksAndItsButtonEndsTheGame() throws Exception {
        BridgeActivity activity = TestSupport.start();
        // True means the activity consumed the back key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReConnectActivity.class.getName(), started.getComponent().getClassName());

        ReConnectActivity dialog = Robolectric.buildActivity(ReConnectActivity.class, started).setup().get();
        // The button id is looked up by resource name at run time instead of through a compiled R
        // field.
        dialog.findViewById(dialog.getResources().getIdentifier("dialog_button", "id", dialog.getPackageName()))
                .performClick();
        assertTrue(dialog.isFinishing());
        // Clicking the dialog's button finishes both the dialog and the game activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyToClipboardPutsTheText() throws Exception {
        TestSupport.start();
        SDKManager.copyToClipboard("room 42");
        // A condition that is always true just idles the main looper once, running anything the
        // call posted before the clipboard is read.
        TestSupport.await(() -> true);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // No looper pass runs here, so this call must set the clip and show its toast before it
        // returns.
        PluginSdkManager.copyToClipboard("room 43");
        assertEquals("room 43", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("copy success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payChecksStopBadMoneyWithAToast() throws Exception {
        TestSupport.start();
        // Each case pairs a money value with the expected toast: empty gives "amount cannot be
        // empty", 6.00 gives "amount must be a number" and 0 gives "amount must be greater than
        // 0".
        String[][] cases = {{"", "支付金额不能为空"}, {"6.00", "支付金额必须为数字"}, {"0", "支付金额必须大于0"}};
        for (String[] c : cases) {
            SDKManager.pay("{\"openGooglePay\":\"1\",\"openMolPay\":\"0\",\"money\":\"" + c[0] + "\"}");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Unity calls from its own thread, which has no Looper.
        Thread unityMain = new Thread(() -> SDKManager.pay("{\"openGooglePay\":\"1\",\"openMolPay\":\"0\",\"money\":\"\"}"));
        unityMain.start();
        unityMain.join();
        // The wait pumps the main looper until the empty-money toast shows, since the call came
        // from a thread with no Looper of its own.
        TestSupport.await(() -> "支付金额不能为空".equals(ShadowToast.getTextOfLatestToast()));

        // A paying status whose data is not JSON still reaches Unity.
        MultiSDK.getInstance().onResult(10, "cp-1");
        TestSupport.await(() -> !TestSupport.unity("PayCallback").isEmpty());
        assertEquals(Arrays.asList("cp-1"), TestSupport.unity("PayCallback"));
    }

    @Test
    public void callsBeforeInitAreDropped() throws Exception {
        TestSupport.reset();
        // TestSupport.reset without a started activity leaves the SDK uninitialised, and none of
        // these calls may throw.
        SDKManager.getSDKInterface();
        SDKManager.SetBillServer("http://127.0.0.1:18620/bill/");
        SDKManager.DeleteSDKAccount();
        SDKManager.SetFloatwindow("1");
        // An empty bill server shows that SetBillServer above was dropped.
        assertEquals("", SDKManager.GetBillServer());
    }

    @Test
    public void resumeTakesAudioFocusAndPauseGivesItBack() throws Exception {
        GameServers.start();
        TestSupport.reset();
        // Built here instead of through TestSupport.start, because the test needs the controller
        // to pause the activity; setup runs through onResume.
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class).setup();
        ShadowAudioManager audio = shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audio.getLastAudioFocusRequest().durationHint);
        controller.pause();
        // The listeners are compared by identity, so pause must give up focus with the same
        // listener it requested it with.
        assertTrue(audio.getLastAbandonedAudioFocusListener() == audio.getLastAudioFocusRequest().listener);
    }
}
