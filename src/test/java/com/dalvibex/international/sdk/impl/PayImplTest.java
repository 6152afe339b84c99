/*
 * Drives WanGame.pay through stub store clients (BillingClient, PurchaseClient, IapClient,
 * EvrobexBillingClient). Their payNext and failNextConsume set the outcome of the next purchase
 * and consume. Each callback message is appended to got in order. The tests then check three
 * things: that list, the orders and logs on the fixture server, and the Firebase "purchase"
 * events. The login helper picks the store number before logging in. The stores these tests use
 * are 1 for offline pay, 3 for Google Play, 5 for ONE store, 6 for Huawei and 7 for aptoide, as
 * the counted pay types show. The pay helper returns the first message a payment adds. Ordering
 * matters: the Play product is registered in setUp, and a purchase left unconsumed by one payment
 * is settled by the next payment or by the timer.
 */
package com.dalvibex.international.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dalvibex.international.sdk.WanFixture;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.evrobex.sdk.billing.EvrobexBillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.iap.IapClient;
import com.onestore.iap.api.PurchaseClient;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import wanserver.WanServer;

/** Every payment path of PayImpl, from WanGame.pay (or the Pool channel's pay) to the stores, the server and the trackers. */
@RunWith(RobolectricTestRunner.class)
public class PayImplTest {
    /**
     * Holds "ok" for each onSuccess and the message of each onError, in arrival order; it also
     * holds channel messages in poolPay and "cancel" when a pay page closes.
     */
    private final List<String> got = new ArrayList<>();
    private WanServer server;
    private Activity game;
    private PayInfo info;

    @Before
    public void setUp() throws Exception {
        server = WanFixture.start();
        game = WanFixture.game();
        WanGame.getInstance().onDestroy(game); // drops the payment state and game callback an earlier test left
        WanGame.getInstance().setUserCallback(null);
        WanGame.getInstance().onCreate(game);
        // Only gems_60 is registered with the stub Play client, so paying gems_x fails with
        // "SkuDetail is empty".
        BillingClient.putProduct("gems_60", "60 gems", 990000, "USD");
    }

    @After
    public void tearDown() {
        WanGame.getInstance().onDestroy(game);
        WanFixture.stop();
    }

    @Test
    public void googlePay() throws Exception {
        login(3, "a");
        // Without payNext the stub purchase is not paid, and the payment ends in "1, User
        // canceled", as the later call in this test shows.
        BillingClient.payNext();
        assertEquals("ok", pay("gems_60"));
        JSONObject order = counted("google");
        assertEquals("paid", order.getString("status"));
        assertEquals("google", order.getString("pay_type"));
        assertEquals("gems_60", order.getString("product_id"));
        assertTrue(node("paySuccess").getString("sdk_start_pay").length() > 0);
        // unpaid (the user leaves the Play sheet) and a product the store does not sell
        long events = events();
        assertEquals("1, User canceled", pay("gems_60"));
        assertEquals("6, SkuDetail is empty:gems_x", pay("gems_x"));
        assertEquals("payError", node("payError").getString("pay_status"));
        // Neither failed payment adds a purchase event.
        assertEquals(events, events());
    }

    @Test
    public void replenishTimer() throws Exception {
        login(3, "a");
        BillingClient.payNext();
        BillingClient.failNextConsume();
        // The purchase is paid but its consume fails; the request and result are uploaded to the
        // server log.
        assertEquals("2, Network connection is down", pay("gems_60"));
        assertTrue(uploaded().contains("result:\nNetwork connection is down"));
        // The single order on the server is the one left unconsumed, and it is compared with the
        // order counted at the end.
        String left = server.orders.keySet().iterator().next();
        long events = events();
        // a payment runs (the web page is open): the timer leaves the purchase alone
        server.switchStatus = "2";
        WebActivity web = open();
        long busy = logged("busy type, return!");
        // The stop and restart cycle makes the timer run its check; with the page open it only
        // logs "busy type, return!".
        WanGame.getInstance().onStop(game);
        WanGame.getInstance().onRestart(game);
        assertTrue(WanFixture.waitFor(() -> logged("busy type, return!") > busy));
        // Closing the page ends the open payment with "cancel".
        WanFixture.page(web, "closePayWindow", "");
        // another player: the server rejects the purchase made for player a's order
        WanGame.getInstance().logout(game);
        long rejected = logged("google pay error: 6, server checking data is empty.");
        login(3, "b");
        // The count of rejection logs must rise after player b logs in, and no purchase is counted
        // for b.
        assertTrue(WanFixture.waitFor(() -> logged("google pay error: 6, server checking data is empty.") > rejected));
        assertEquals(events, events());
        // player a again: verified and consumed in the background, without a callback
        WanGame.getInstance().logout(game);
        login(3, "a");
        assertTrue(WanFixture.waitFor(() -> events() > events));
        assertEquals(left, countedId("google"));
        // The background settlement adds no callback, so got holds only the consume error and the
        // page's cancel.
        assertEquals("[2, Network connection is down, cancel]", got.toString());
    }

    @Test
    public void oneStorePay() throws Exception {
        server.oneStoreKey = "";
        login(5, "a");
        // With no pay key from the server, the payment fails before the store is reached.
        assertEquals("sever return pay key is null!!", pay("gems_60"));
        server.oneStoreKey = "one-store-key";
        PurchaseClient.payNext();
        assertEquals("ok", pay("gems_60"));
        // the key is kept: the server need not give it again
        server.oneStoreKey = "";
        // The key from the last payment stays in SpUtil, so the payment below works with the
        // server's key empty.
        assertEquals("one-store-key", SpUtil.getPayKey());
        PurchaseClient.payNext();
        assertEquals("ok", pay("gems_60"));
        assertEquals("One Store", counted("oneStore").getString("pay_type"));
        // consume fails: the request and error are logged, the purchase is left
        PurchaseClient.payNext();
        PurchaseClient.failNextConsume();
        assertEquals("consume onError, cannot reach ONE store service", pay("gems_60"));
        assertTrue(uploaded().contains("purchaseSignature"));
        // the next payment settles it first, then orders
        long events = events();
        // No payNext, so the new purchase is cancelled, but the events count still rises by one
        // because the purchase left by the failed consume is settled first.
        assertEquals("buy onError, RESULT_USER_CANCELED", pay("gems_60"));
        assertEquals(events + 1, events());
        assertEquals("paid", counted("oneStore").getString("status"));
        // a build without ONE store ends the payment with an error
        Field usable = SdkManager.class.getDeclaredField("oneStoreUsable");
        usable.setAccessible(true);
        usable.set(null, false);
        assertEquals("current version is not support oneStore pay!!", pay("gems_60"));
        usable.set(null, null);
    }

    @Test
    public void huaweiPay() throws Exception {
        login(6, "a");
        IapClient.payNext();
        IapClient.failNextConsume();
        // The purchase is paid but its consume fails, leaving it for the next payment.
        assertEquals("consume failed", pay("gems_60"));
        // pending check first (settles the purchase left), then pay with the server's order id and product
        IapClient.payNext();
        long events = events();
        assertEquals("ok", pay("gems_60"));
        // Two purchases are counted: the one left earlier and the new one.
        assertEquals(events + 2, events());
        JSONObject order = counted("Hua Wei");
        // PayImpl rewrites the PayInfo's extra info from "g1" to the server's order id, which
        // shows the order id sent to the store.
        assertEquals(order.getString("order_id"), info.getExtraInfo());
        assertEquals("Hua Wei", order.getString("pay_type"));
    }

    @Test
    public void aptoidePay() throws Exception {
        login(7, "a");
        // Store 7 takes the key the server sends as google_pay_key.
        assertTrue(WanFixture.waitFor(() -> "google-pay-key".equals(SpUtil.getPayKey())));
        EvrobexBillingClient.payNext();
        assertEquals("ok", pay("gems_60"));
        assertEquals("aptoide", counted("aptoide").getString("pay_type"));
        EvrobexBillingClient.payNext();
        EvrobexBillingClient.failNextConsume();
        assertEquals("2, consume failed", pay("gems_60"));
        // the timer's search finds the purchase left and settles it
        long events = events();
        // The stop and restart cycle starts the timer's search that settles the purchase left by
        // the failed consume.
        WanGame.getInstance().onStop(game);
        WanGame.getInstance().onRestart(game);
        assertTrue(WanFixture.waitFor(() -> events() > events));
        assertEquals("paid", counted("aptoide").getString("status"));
    }

    @Test
    public void webPay() throws Exception {
        login(3, "a");
        server.switchStatus = "2";
        WebActivity web = open();
        // The page gets the order as JSON in WEB_EXTRA, with the game's extra info and the
        // product.
        JSONObject order = new JSONObject(web.getIntent().getStringExtra("WEB_EXTRA")).getJSONObject("orderInfo");
        assertEquals("g1 gems_60", order.getString("extra_info") + " " + order.getString("product_id"));
        String id = server.orders.keySet().iterator().next();
        assertEquals(server.baseUrl() + "/v4/page/pay?order_id=" + id + "&token=" + SpUtil.getSdkToken(),
                web.getIntent().getStringExtra("WEB_URL"));
        // A paySuccess call from the page is counted as a "web" purchase with the page's order id.
        WanFixture.page(web, "paySuccess", "{\"orderId\":\"" + id + "\",\"amount\":\"$0.99\",\"currencyCode\":\"USD\"}");
        assertEquals(id, countedId("web"));
        WanFixture.page(web, "closePayWindow", "");
        assertTrue(WanFixture.waitFor(() -> got.contains("cancel")));
        // Pressing back also ends the payment with "cancel", so got now holds two.
        open().onBackPressed();
        assertEquals("[cancel, cancel]", got.toString());
        // "3": the player chooses; OK is the store, the other button the web page
        server.switchStatus = "3";
        TextView ok = choose("wan_dialog_ok");
        assertEquals("google", ok.getText().toString());
        ok.performClick();
        // No payNext was set, so the store path ends with the Play stub's cancel.
        assertTrue(WanFixture.waitFor(() -> got.contains("1, User canceled")));
        choose("wan_dialog_cancel").performClick();
        assertTrue(WanFixture.next(game, WebActivity.class).getIntent().getStringExtra("WEB_URL").contains("/v4/page/pay"));
    }

    @Test
    public void offlinePay() throws Exception {
        login(1, "a");
        // init runs before each start, so the offline URL follows the server's current offlineUrl.
        init();
        start("gems_60");
        WebActivity web = WanFixture.next(game, WebActivity.class);
        assertEquals(Api.BASE_URL + server.offlineUrl + "&token=" + SpUtil.getSdkToken(), web.getIntent().getStringExtra("WEB_URL"));
        // none stored: nothing opens
        server.offlineUrl = "";
        init();
        start("gems_60");
        // With an empty offline URL, no activity starts and no callback is made.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(got.isEmpty());
    }

    @Test
    public void poolPay() throws Exception {
        PoolProxy channel = PoolSdkHelper.loadChannel();
        channel.callBackListener = (code, msg) -> got.add("init " + code);
        channel.loginListener = new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo loginInfo) {
                got.add("login");
            }

            @Override
            public void onLoginFailed(String msg) {
            }
        };
        channel.payListenter = new PoolPayListener() {
            @Override
            public void onPaySuccess(String msg) {
                got.add("paid " + msg);
            }

            @Override
            public void onPayFailed(String custom, String msg) {
                got.add("failed " + custom + " " + msg);
            }
        };
        channel.applicationStart(RuntimeEnvironment.getApplication());
        channel.onCreate(game);
        // The channel's init listener reports code 11 once WanGame has initialised.
        assertTrue(WanFixture.waitFor(() -> got.contains("init 11")));
        channel.login(game, "c");
        long runs = logged("current pay type: google");
        WanFixture.playLogin(game, "{}");
        assertTrue(WanFixture.waitFor(() -> got.contains("login") && logged("current pay type: google") > runs));
        PoolRoleInfo role = new PoolRoleInfo();
        role.setCallType("1");
        role.setRoleID("r1");
        channel.submitRoleData(game, role);
        // two products cost 0.99: the name picks gems_60
        PoolSdkConfig.setConfig("products", "{\"gems_x\":{\"amount\":\"0.99\",\"name\":\"x\"},\"gems_60\":{\"amount\":\"0.99\",\"name\":\"gems\"}}");
        PoolPayInfo pool = new PoolPayInfo();
        pool.setAmount("0.99");
        pool.setProductName("gems");
        pool.setCustom("cu");
        // Only the first of the three pays is primed to succeed; the second is cancelled by the
        // stub, and the third has no amount.
        BillingClient.payNext();
        channel.pay(game, pool);
        // got then holds init, login and the paid message.
        assertTrue(WanFixture.waitFor(() -> got.size() == 3));
        channel.pay(game, pool);
        assertTrue(WanFixture.waitFor(() -> got.size() == 4));
        pool.setAmount(null);
        channel.pay(game, pool);
        // Failures reach the channel listener with the custom value "cu" in front of the SDK's
        // message.
        assertEquals("[init 11, login, paid 支付成功, failed cu 1, User canceled, failed cu amount is empty]", got.toString());
    }

    // Logs in as this account with this store; the check the timer starts at login has run when it returns.
    private void login(int store, String account) throws Exception {
        // The store is set before login because the check the timer runs at login logs the current
        // pay type.
        PayImpl.getInstance(game).setStoreType(store);
        long runs = logged("current pay type");
        WanGame.getInstance().login(game);
        WanFixture.playLogin(game, "{\"type\":\"account\",\"account\":\"" + account + "\",\"password\":\"p\"}");
        // Store 1 logs no pay type, so its wait ends at once.
        assertTrue(WanFixture.waitFor(() -> store == 1 || logged("current pay type") > runs));
        if (store == 5 || store == 7) { // and the pay key it asks for
            // The result is not asserted, since oneStorePay starts with an empty key and expects
            // the error path.
            WanFixture.waitFor(() -> !SpUtil.getPayKey().isEmpty() || logged("payError:sever return pay key is null!!") > 0);
        }
    }

    /**
     * Every payment uses the same info (extra "g1", 0.99, name "gems"), and only the product id
     * changes; info stays readable for later checks.
     */
    private void start(String product) {
        info = new PayInfo();
        info.setExtraInfo("g1");
        info.setMoney("0.99");
        info.setProductName("gems");
        info.setProductId(product);
        WanGame.getInstance().pay(game, info, new PayCallback() {
            @Override
            public void onSuccess() {
                got.add("ok");
            }

            @Override
            public void onError(String msg) {
                got.add(msg);
            }
        });
    }

    private String pay(String product) {
        // The index n is taken before the payment, so the helper returns the first message that
        // payment added, even when earlier ones are in got.
        int n = got.size();
        start(product);
        assertTrue(WanFixture.waitFor(() -> got.size() > n));
        return got.get(n);
    }

    private WebActivity open() {
        start("gems_60");
        return WanFixture.next(game, WebActivity.class);
    }

    private TextView choose(String button) {
        start("gems_60");
        TextView[] view = new TextView[1];
        // The assignment inside the lambda keeps the button found by the last poll; it stays null
        // until the latest dialog has that view.
        WanFixture.waitFor(() -> (view[0] = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getResId(button))) != null);
        return view[0];
    }

    private void init() {
        boolean[] done = new boolean[1];
        WanGame.getInstance().init(game, new InitCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
            }
        });
        assertTrue(WanFixture.waitFor(() -> done[0]));
    }

    private static long logged(String text) {
        // Logs pile up during a test, so callers compare counts taken before and after an action
        // instead of checking presence.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
    }

    // Purchases the trackers counted so far.
    private long events() {
        // Counts Firebase events named "purchase"; each counted payment adds one.
        return FirebaseAnalytics.getInstance(game).getLoggedEvents().stream().filter(b -> "purchase".equals(b.getString("_name"))).count();
    }

    // The server's order behind the last purchase the trackers counted, checked to be counted as this pay type.
    private JSONObject counted(String type) {
        return server.orders.get(countedId(type));
    }

    private String countedId(String type) {
        Bundle last = null;
        for (Bundle event : FirebaseAnalytics.getInstance(game).getLoggedEvents()) {
            // Keeps the last purchase event, and asserts its type before returning its
            // transaction_id.
            last = "purchase".equals(event.getString("_name")) ? event : last;
        }
        assertEquals(type, last.getString("type"));
        return last.getString("transaction_id");
    }

    // The last payment-node upload with this status, once the server has it.
    private JSONObject node(String status) {
        return log("pay_status", status);
    }

    // The request and result the SDK uploaded after a failed consume.
    private String uploaded() {
        return log("path", "/v4/game/sdklog").optString("content");
    }

    private JSONObject log(String key, String value) {
        JSONObject[] found = new JSONObject[1];
        assertTrue(WanFixture.waitFor(() -> {
            for (JSONObject log : server.logs) {
                // Scans every server log on each poll and keeps the last match; polling stops once
                // one is found.
                found[0] = value.equals(log.optString(key)) ? log : found[0];
            }
            return found[0] != null;
        }));
        return found[0];
    }
}
