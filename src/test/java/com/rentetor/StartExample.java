/*
 * Plays the game's side against the plug-in. TestSupport.start builds BridgeActivity and waits for
 * init. Each step then makes one SDKManager call, runs the main looper until the awaited Unity
 * callback or a new toast shows up, and prints what arrived. Two counters persist across steps, so
 * each step prints only what is new, and a wait longer than ten seconds fails the test.
 */
package com.rentetor;

import static org.junit.Assert.assertTrue;

import com.rentetor.bridge.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not part of the default test run): does Unity's part, starting BridgeActivity and
 * calling what the game's C# calls, and prints every message Unity receives and each toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Index into the "Unity" log list of the first entry not yet printed; ShadowLog is cleared
     * only in start, so the list only grows.
     */
    private int seenMessages;
    private int seenToasts;

    @Test
    public void run() throws Exception {
        TestSupport.start();
        // Calls nothing and awaits nothing; it just prints the messages left by start, such as
        // InitCallBack.
        step("start", () -> { });
        step("setUserSystem + login", () -> {
            SDKManager.setUserSystem("http://127.0.0.1:18620/");
            SDKManager.login("en");
        }, "LoginCallback");
        step("SetBillServer / GetBillServer", () -> {
            SDKManager.SetBillServer("http://127.0.0.1:18620/bill/");
        });
        System.out.println("GetBillServer -> " + SDKManager.GetBillServer());
        step("setUserInfo(0)", () -> SDKManager.setUserInfo(0, "{\"serverId\":1,\"serverName\":\"s1\","
                + "\"roleId\":1001,\"roleName\":\"Ann\",\"roleLevel\":3,\"roleSex\":\"f\",\"rolePower\":10,"
                + "\"vipLevel\":0,\"mGems\":5,\"dgId\":0,\"dgName\":\"\",\"partyRoleId\":0,"
                + "\"partyRoleName\":\"\",\"devideId\":\"dev1\",\"accountId\":\"acc1\"}"));
        step("pay", () -> SDKManager.pay("{\"openGooglePay\":\"1\",\"openMolPay\":\"0\",\"money\":\"99\","
                + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"orderId\":\"cp-1\","
                + "\"accountId\":\"acc1\",\"roleId\":\"1001\",\"roleName\":\"Ann\",\"roleLevel\":\"3\","
                + "\"serverId\":\"1\",\"serverName\":\"s1\",\"danceClubName\":\"\",\"GemsCount\":5,"
                + "\"vipLevel\":0,\"deviceId\":\"dev1\",\"extString\":\"\"}"), "toast");
        step("share(0, link)", () -> SDKManager.share((short) 0, "https://example.com/invite"), "SharedCallback");
        step("FireBaseEvent", () -> SDKManager.FireBaseEvent("tutorial_begin"));
        step("checkPermission(1)", () -> SDKManager.checkPermission((short) 1), "checkPermissionCallBack");
        step("copyToClipboard", () -> SDKManager.copyToClipboard("room 42"));
        step("SetFloatwindow(1)", () -> SDKManager.SetFloatwindow("1"));
        step("logout", SDKManager::logout, "LogoutCallback");
        byte[] qr = PluginSdkManager.MakeQR("https://example.com/invite");
        System.out.println("MakeQR -> " + qr.length + " bytes of JPEG");
        // This is the only assertion; every other step fails only through an await timeout or an
        // exception.
        assertTrue(qr.length > 0);
    }

    /** Runs one call, waits for the awaited answer (Unity method or "toast"), prints what came. */
    private void step(String name, Runnable call, String... awaited) throws Exception {
        System.out.println("== " + name);
        call.run();
        for (String what : awaited) {
            // A toast is awaited until the shown count passes seenToasts; a Unity method is
            // satisfied by any INFO message under that name since start.
            TestSupport.await(() -> what.equals("toast")
                    ? ShadowToast.shownToastCount() > seenToasts : !TestSupport.unity(what).isEmpty());
        }
        // The always-true condition idles the main looper once more, so work posted by the
        // callbacks just awaited runs before printing.
        TestSupport.await(() -> true);
        java.util.List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; seenMessages < unity.size(); seenMessages++) {
            if (unity.get(seenMessages).type == android.util.Log.INFO) {
                System.out.println("Unity <- " + unity.get(seenMessages).msg);
            }
        }
        // If one step shows several toasts, only the latest text is printed, and seenToasts jumps
        // to the new total.
        if (seenToasts < ShadowToast.shownToastCount()) {
            seenToasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
