/*
 * Starts payments the way Unity does, with one JSON string passed to SDKManager.pay. It then
 * checks what reaches the bill server, what stays owned in the billing client, and which Firebase
 * purchase events are logged. BillingClient.setNextPurchase queues the purchase the next billing
 * flow returns, and addOwnedPurchase seeds purchases the device already owns.
 * GameServers.billRequests holds one map of form fields for each request the bill server received.
 * A toast marks the end of each flow, so awaitToast is the usual wait point.
 */
package com.rentetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.rentetor.bridge.SDKManager;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.stub.GameServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Payments as Unity starts them through SDKManager: Google Play (the billing stand-in) and the
 * bill server (the loopback stand-in), then consume / acknowledge and the Firebase events.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Bill server address passed to SetBillServer. The resend test pays once before setting it.
     */
    private static final String BILL = "http://127.0.0.1:18620/bill/";

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // Both are static and would otherwise carry purchases and requests over from the previous
        // test.
        BillingClient.reset();
        GameServers.billRequests.clear();
    }

    /** SDKManager.pay with every key SDKInterfaceImpl.pay reads. */
    private static void pay(String openGooglePay, String productId, String money) throws Exception {
        // money is in cents, and orderId comes back in the request as cpOrderId. productId picks
        // the product: gem_300 reaches the server as sku gp.gem300, and vip_month as the
        // subscription gp.vip.
        JSONObject json = new JSONObject()
                .put("openGooglePay", openGooglePay).put("openMolPay", "0").put("money", money)
                .put("productId", productId).put("productName", "gems").put("orderId", "cp-" + productId)
                .put("accountId", "acc1").put("roleId", "7").put("roleName", "r").put("roleLevel", "3")
                .put("serverId", "2").put("serverName", "s2").put("danceClubName", "d")
                .put("GemsCount", 10).put("vipLevel", 1).put("deviceId", "dev1").put("extString", "x");
        SDKManager.pay(json.toString());
    }

    private static void awaitToast(String text) throws Exception {
        // Polls until the latest toast has exactly this text. An earlier toast with the same text
        // that is still the latest also satisfies it.
        TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The Firebase "purchase" events logged so far. */
    private static List<String> purchaseEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Only messages starting with "purchase " count, so virtual-currency and other events
            // logged under the same tag are left out.
            if (item.msg.startsWith("purchase ")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    private static String event(String productId, String orderId, String value) {
        // Expected message for one purchase. Currency is always USD and item_name is always m
        // coin. value is the money in cents divided by 100, so money 499 gives 4.99 and 99 gives
        // 0.99.
        return "purchase {currency=USD, items=[{item_id=" + productId + ", item_name=m coin}], "
                + "transaction_id=" + orderId + ", value=" + value + "}";
    }

    @Test
    public void unpaidOrClosedPaymentReachesNoBillServer() throws Exception {
        SDKManager.SetBillServer(BILL);
        // With openGooglePay 1 and, after the reset, no purchase queued, the billing flow ends as
        // a user cancel.
        pay("1", "gem_60", "99");
        awaitToast(LanguageBean.getLanguage("user_cancel"));

        // With openGooglePay and openMolPay both 0, the pay ends with the pay-fail toast.
        pay("0", "gem_60", "99");
        awaitToast(LanguageBean.getLanguage("usersys_pay_fail"));
        // Neither attempt sends a request, leaves an owned purchase or logs a purchase event.
        assertTrue(GameServers.billRequests.isEmpty());
        assertTrue(BillingClient.getOwnedPurchases(BillingClient.ProductType.INAPP).isEmpty());
        assertTrue(purchaseEvents().isEmpty());
    }

    @Test
    public void paidPurchaseIsCheckedConsumedAndReported() throws Exception {
        SDKManager.SetBillServer(BILL);
        // The next billing flow returns order GPA.1 with purchase token tok1.
        BillingClient.setNextPurchase("GPA.1", "tok1");
        pay("1", "gem_300", "499");
        awaitToast(LanguageBean.getLanguage("usersys_pay_succ"));

        assertEquals(1, GameServers.billRequests.size());
        Map<String, String> request = GameServers.billRequests.get(0);
        // The request carries the Play order id and token, the mapped sku, the game's own order id
        // as cpOrderId, and subscribe false. purchaseData is the raw purchase, so it contains the
        // token.
        assertEquals("tok1", request.get("purchaseToken"));
        assertEquals("GPA.1", request.get("orderId"));
        assertEquals("gp.gem300", request.get("sku"));
        assertEquals("cp-gem_300", request.get("cpOrderId"));
        assertEquals("false", request.get("subscribe"));
        assertTrue(request.get("purchaseData").contains("tok1"));
        // An accepted one-time product is consumed, so nothing stays owned.
        assertTrue(BillingClient.getOwnedPurchases(BillingClient.ProductType.INAPP).isEmpty());
        List<String> events = purchaseEvents();
        assertEquals(1, events.size());
        assertEquals(event("gem_300", "GPA.1", "4.99"), events.get(0));
    }

    @Test
    public void unacceptedPurchaseStaysOwnedAndIsResent() throws Exception {
        // No bill server yet: the purchase cannot be checked.
        BillingClient.setNextPurchase("GPA.2", "");
        // The empty token is what the server refuses later. This first pay ends on network_error,
        // before any request is made.
        pay("1", "gem_60", "99");
        awaitToast(LanguageBean.getLanguage("network_error"));
        assertTrue(GameServers.billRequests.isEmpty());

        // The next pay of that product sends the owned purchase; the server refuses it (no token).
        SDKManager.SetBillServer(BILL);
        // The same product is paid again. The request the server receives is for the owned GPA.2,
        // and its refusal text is what the toast shows.
        pay("1", "gem_60", "99");
        awaitToast("no purchaseToken");
        assertEquals(1, GameServers.billRequests.size());
        assertEquals("GPA.2", GameServers.billRequests.get(0).get("orderId"));
        // A refused purchase is neither consumed nor reported, so it stays owned for a later
        // resend.
        List<Purchase> owned = BillingClient.getOwnedPurchases(BillingClient.ProductType.INAPP);
        assertEquals(1, owned.size());
        assertEquals("GPA.2", owned.get(0).getOrderId());
        assertTrue(purchaseEvents().isEmpty());
    }

    @Test
    public void subscriptionIsCheckedAndAcknowledged() throws Exception {
        SDKManager.SetBillServer(BILL);
        // The stand-in refuses a subscription flow without the product's offer token.
        BillingClient.setNextPurchase("GPA.3", "tok3");
        // vip_month is a subscription: money 999 gives value 9.99, and the request has subscribe
        // true.
        pay("1", "vip_month", "999");
        awaitToast(LanguageBean.getLanguage("usersys_pay_succ"));

        assertEquals(1, GameServers.billRequests.size());
        Map<String, String> request = GameServers.billRequests.get(0);
        assertEquals("gp.vip", request.get("sku"));
        assertEquals("true", request.get("subscribe"));
        List<Purchase> owned = BillingClient.getOwnedPurchases(BillingClient.ProductType.SUBS);
        assertEquals(1, owned.size());
        assertTrue(owned.get(0).isAcknowledged());
        assertEquals("cp-vip_month", owned.get(0).getAccountIdentifiers().getObfuscatedAccountId());
        assertEquals(event("vip_month", "GPA.3", "9.99"), purchaseEvents().get(0));
    }

    @Test
    public void roleInfoResendsOwnedUnfinishedPurchases() throws Exception {
        SDKManager.SetBillServer(BILL);
        // Two one-time products and one unacknowledged subscription are owned before any role info
        // arrives.
        BillingClient.addOwnedPurchase(BillingClient.ProductType.INAPP, "gp.gem60", "GPA.4", "tok4", "cp4");
        BillingClient.addOwnedPurchase(BillingClient.ProductType.INAPP, "gp.gem300", "GPA.7", "tok7", "cp7");
        BillingClient.addOwnedPurchase(BillingClient.ProductType.SUBS, "gp.vip", "GPA.5", "tok5", "cp5");
        JSONObject role = new JSONObject()
                .put("serverId", 2).put("serverName", "s2").put("roleId", 7).put("roleName", "r")
                .put("roleLevel", 3).put("roleSex", "1").put("rolePower", 5).put("vipLevel", 1)
                .put("mGems", 10).put("dgId", 0).put("dgName", "").put("partyRoleId", 0)
                .put("partyRoleName", "").put("devideId", "dev1").put("accountId", "acc1");
        // Sending role info resends the owned, unfinished purchases. The wait ends once all three
        // are sent, both one-time products are consumed and the subscription is acknowledged.
        SDKManager.setUserInfo(0, role.toString());
        TestSupport.await(() -> GameServers.billRequests.size() == 3
                && BillingClient.getOwnedPurchases(BillingClient.ProductType.INAPP).isEmpty()
                && !BillingClient.getOwnedPurchases(BillingClient.ProductType.SUBS).isEmpty()
                && BillingClient.getOwnedPurchases(BillingClient.ProductType.SUBS).get(0).isAcknowledged());

        // Each purchase goes out with its own product, amount and cp order id.
        Map<String, String> expected = Map.of("gp.gem60", "gem_60 99 cp4 false",
                "gp.gem300", "gem_300 499 cp7 false", "gp.vip", "vip_month 999 cp5 true");
        // Requests may arrive in any order, so each is matched through its sku. The role id comes
        // from the role info, not from a pay call.
        for (Map<String, String> request : GameServers.billRequests) {
            assertEquals(expected.get(request.get("sku")), request.get("productId") + " " + request.get("amount")
                    + " " + request.get("cpOrderId") + " " + request.get("subscribe"));
            assertEquals("7", request.get("roleId"));
        }
        List<String> events = purchaseEvents();
        // Sorted because the resend order is not fixed. Only the two one-time products produce
        // purchase events here; the subscription produces none.
        Collections.sort(events);
        assertEquals(List.of(event("gem_300", "GPA.7", "4.99"), event("gem_60", "GPA.4", "0.99")), events);
        awaitToast(LanguageBean.getLanguage("usersys_pay_succ"));

        // An acknowledged subscription is not sent again.
        GameServers.billRequests.clear();
        // A second, unacknowledged subscription joins the already acknowledged GPA.5.
        BillingClient.addOwnedPurchase(BillingClient.ProductType.SUBS, "gp.vip", "GPA.6", "tok6", "cp6");
        SDKManager.setUserInfo(0, role.toString());
        TestSupport.await(() ->
                BillingClient.getOwnedPurchases(BillingClient.ProductType.SUBS).get(1).isAcknowledged());
        // Exactly one request, for GPA.6: the acknowledged subscription is not sent again.
        assertEquals(1, GameServers.billRequests.size());
        assertEquals("GPA.6", GameServers.billRequests.get(0).get("orderId"));
    }
}
