/*
 * Drives the channel SDK through SDKManager's static calls, the same way the Unity side does. It
 * then checks the messages sent back to Unity objects, the log lines of the Facebook and Firebase
 * loggers, and the float window's popups. Answers arrive asynchronously, so most tests call
 * TestSupport.start and then wait with TestSupport.await. TestSupport.unity returns every message
 * sent under one callback name, in arrival order. GameServers runs the local servers the SDK talks
 * to. The one test that stops them restarts them in a finally block so the tests after it find
 * them up.
 */
package com.rentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentetor.bridge.BridgeActivity;
import com.rentetor.bridge.SDKManager;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.stub.GameServers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * The channel SDK (ChannelAdapter, DDianleSDK) as Unity reaches it through SDKManager, with the
 * game's servers played by the loopback stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {

    /** Calls login and returns the n-th (1-based) LoginCallback message. */
    private static String login(int n) throws Exception {
        SDKManager.login("en");
        // LoginCallback messages pile up across a test, so callers pass n in the order of their
        // logins. Waiting for at least n answers and then taking index n-1 returns this call's
        // answer; the third login, for example, reads get(2).
        TestSupport.await(() -> TestSupport.unity("LoginCallback").size() >= n);
        return TestSupport.unity("LoginCallback").get(n - 1);
    }

    @Test
    public void startWithoutPayConfigurationAnswersInitFailed() throws Exception {
        // The servers go down before the bridge activity is built, so its start-up runs without
        // them. The expected answer is exactly one initFailed message.
        GameServers.stop();
        try {
            TestSupport.reset();
            ShadowLog.clear();
            // The activity is built here, after the reset, so its init happens while the servers
            // are down.
            Robolectric.buildActivity(BridgeActivity.class).setup();
            TestSupport.await(() -> !TestSupport.unity("InitCallBack").isEmpty());
            assertEquals(Arrays.asList("initFailed"), TestSupport.unity("InitCallBack"));
        } finally {
            // Restarted in finally so that a failed assertion does not leave the servers down for
            // the tests that follow.
            GameServers.start();
        }
    }

    @Test
    public void guestLoginGivesTheDeviceItsAccount() throws Exception {
        TestSupport.start();
        JSONObject first = new JSONObject(login(1));
        // A guest login carries a non-empty cuid, channel id 18, and empty idfa and email fields.
        assertFalse(first.getString("cuid").isEmpty());
        assertEquals("18", first.getString("channelid"));
        assertEquals("", first.getString("idfa"));
        assertEquals("", first.getString("email"));

        JSONObject second = new JSONObject(login(2));
        // Same device, same account: the cuid repeats, while each login is issued a fresh token.
        assertEquals(first.getString("cuid"), second.getString("cuid"));
        assertNotEquals(first.getString("token"), second.getString("token"));

        // Nothing is expected to answer at this address. The third login therefore fails, and
        // Unity gets the plain string loginFailed instead of a JSON object, which is why login(3)
        // is compared as text.
        SDKManager.setUserSystem("http://127.0.0.1:1/");
        assertEquals("loginFailed", login(3));
    }

    @Test
    public void logoutBeforeLoginLogsIn() throws Exception {
        TestSupport.start();
        // With no session yet, logout starts a login instead of a logout. So the first wait is on
        // LoginCallback, and LogoutCallback must stay empty.
        SDKManager.logout();
        TestSupport.await(() -> !TestSupport.unity("LoginCallback").isEmpty());
        assertTrue(TestSupport.unity("LogoutCallback").isEmpty());

        // Now that a login has answered, the same call logs out and reports exactly one
        // logoutSucc.
        SDKManager.logout();
        TestSupport.await(() -> !TestSupport.unity("LogoutCallback").isEmpty());
        assertEquals(Arrays.asList("logoutSucc"), TestSupport.unity("LogoutCallback"));
    }

    @Test
    public void deleteSDKAccountRemovesItAtTheServer() throws Exception {
        TestSupport.start();
        String uid = new JSONObject(login(1)).getString("cuid");
        // Deleting the account answers on the logout callback, not on a callback of its own.
        SDKManager.DeleteSDKAccount();
        TestSupport.await(() -> !TestSupport.unity("LogoutCallback").isEmpty());
        assertEquals("logoutSucc", TestSupport.unity("LogoutCallback").get(0));
        // The server forgot the account, so the device gets a new one.
        assertNotEquals(uid, new JSONObject(login(2)).getString("cuid"));
    }

    @Test
    public void billServerIsKept() throws Exception {
        TestSupport.start();
        // The address is kept in shared preferences, so the getter and the retrofit instance both
        // read the same value back.
        SDKManager.SetBillServer("http://127.0.0.1:18620/bill/");
        TestSupport.await(() -> true);
        assertEquals("http://127.0.0.1:18620/bill/", SDKManager.GetBillServer());
        // Stored under the key UniuApplication.BillServerRetrofitInstance reads.
        assertEquals("http://127.0.0.1:18620/bill/",
                SharedPreferencesUtil.getValue(RuntimeEnvironment.getApplication(), "AndroidBillServer", ""));
        assertEquals("http://127.0.0.1:18620/bill/", UniuApplication.BillServerRetrofitInstance().baseUrl().toString());
        // A later address is the one the next payment uses.
        SDKManager.SetBillServer("http://127.0.0.1:18620/bill2/");
        assertEquals("http://127.0.0.1:18620/bill2/", UniuApplication.BillServerRetrofitInstance().baseUrl().toString());
    }

    @Test
    public void shareAnswersSuccessOrFailed() throws Exception {
        TestSupport.start();
        // Two shares in sequence: a well-formed link answers success, a string that is not a link
        // answers failed, and the callback list keeps that order.
        SDKManager.share((short) 0, "https://www.rentetor.com/game");
        TestSupport.await(() -> !TestSupport.unity("SharedCallback").isEmpty());
        SDKManager.share((short) 0, "not a link");
        TestSupport.await(() -> TestSupport.unity("SharedCallback").size() >= 2);
        assertEquals(Arrays.asList("success", "failed"), TestSupport.unity("SharedCallback"));
    }

    @Test
    public void eventsReachFacebookAndFirebase() throws Exception {
        TestSupport.start();
        // The expected Facebook lines are login_success for this call and payment_success with the
        // 4.99 amount for the next one.
        SDKManager.fbEvent(7);
        SDKManager.fbEventDouble(9, 4.99);
        SDKManager.FireBaseVirtual("spend_virtual_currency", 30, "gem", "dress");
        SDKManager.FireBaseVirtual("earn_virtual_currency", 5, "gem", "dress");
        // Only the Firebase count is awaited. The Facebook lines, logged by the earlier calls, are
        // read without a wait of their own.
        TestSupport.await(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").size() >= 2);
        List<ShadowLog.LogItem> facebook = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals("login_success", facebook.get(0).msg);
        assertEquals("payment_success 4.99", facebook.get(1).msg);
        List<ShadowLog.LogItem> firebase = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Both Firebase events add currency USD. The earn event leaves item_name out even though
        // the same item was passed.
        assertEquals("spend_virtual_currency {currency=USD, item_name=dress, value=30, virtual_currency_name=gem}",
                firebase.get(0).msg);
        assertEquals("earn_virtual_currency {currency=USD, value=5, virtual_currency_name=gem}", firebase.get(1).msg);
    }

    @Test
    public void floatWindowOpensItsMenuDocksAndHides() throws Exception {
        BridgeActivity activity = TestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // SetFloatwindow("1") shows the float button as a popup, which getLatestPopupWindow then
        // returns.
        SDKManager.SetFloatwindow("1");
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue(window.isShowing());

        // A drag to the right half docks the window at the right edge.
        View button = window.getContentView();
        // Press at x 10, move to x 700 and release. The window's root layout x must end at screen
        // width minus window width, which is its right-edge position.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_MOVE, 700);
        touch(button, MotionEvent.ACTION_UP, 700);
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth - window.getWidth(),
                ((WindowManager.LayoutParams) button.getRootView().getLayoutParams()).x);

        // A tap opens the menu bar; its hide entry hides the window until SetFloatwindow("1").
        touch(button, MotionEvent.ACTION_DOWN, 10);
        // A press and a release at the same x count as a tap. The tap opens a second popup, the
        // menu bar.
        touch(button, MotionEvent.ACTION_UP, 10);
        PopupWindow menuBar = shadowOf(app).getLatestPopupWindow();
        assertNotEquals(window, menuBar);
        assertTrue(menuBar.isShowing());
        ViewGroup row = (ViewGroup) menuBar.getContentView();
        TextView account = (TextView) row.getChildAt(0);
        assertEquals("Switch account", account.getText().toString());
        // The account entry closes the menu bar and leads to a logout answer.
        account.performClick();
        assertFalse(menuBar.isShowing());
        TestSupport.await(() -> !TestSupport.unity("LogoutCallback").isEmpty());

        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_UP, 10);
        // The second tap shows the same menu bar object again instead of building a new one.
        assertTrue(menuBar.isShowing());
        TextView hide = (TextView) row.getChildAt(1);
        assertEquals("Hide", hide.getText().toString());
        // Hide closes both popups. After that, SetFloatwindow("1") shows the button again and "0"
        // hides it.
        hide.performClick();
        assertFalse(window.isShowing());
        assertFalse(menuBar.isShowing());

        SDKManager.SetFloatwindow("1");
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        SDKManager.SetFloatwindow("0");
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // clearMenus keeps the last two entries.
        FloatWindowManager manager = new FloatWindowManager(activity);
        // A fresh manager on the same activity gets the account and hide entries first and three
        // plain entries after them.
        manager.addMenu(LanguageBean.getLanguage("usersys_account"), 0, null);
        manager.addMenu(LanguageBean.getLanguage("usersys_hide"), 0, null);
        for (String text : new String[]{"a", "b", "c"}) {
            manager.addMenu(text, 0, null);
        }
        // After clearMenus only two entries are shown and the first is "a", so the account and
        // hide entries added first are gone.
        manager.clearMenus();
        manager.show(0, 0);
        // The menu bar is shown after the button, so it is the latest popup read below.
        manager.showMenuBar();
        ViewGroup kept = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, kept.getChildCount());
        assertEquals("a", ((TextView) kept.getChildAt(0)).getText().toString());
    }

    @Test
    public void advertisingIdReachesUnity() throws Exception {
        TestSupport.start();
        // No call beyond start is made: the advertising id reaches Unity on its own. It arrives as
        // 36 lowercase hex digits and hyphens, the UUID layout.
        TestSupport.await(() -> !TestSupport.unity("sdkGetADID").isEmpty());
        assertTrue(TestSupport.unity("sdkGetADID").get(0).matches("[0-9a-f-]{36}"));
    }

    private static void touch(View view, int action, float x) {
        // Down time and event time are the same instant, y is fixed at 10 and meta state is 0.
        // Only x and the action vary.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch because obtain takes it from a shared pool.
        event.recycle();
    }
}
