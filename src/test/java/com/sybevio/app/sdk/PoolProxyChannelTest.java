/*
 * Tests the Pool channel against WanFixture. The cases cover init results, login through the web
 * page, role reports, logout and token loss, the exit dialog, lifecycle forwarding and event
 * tracking. setUp clears the Facebook and AppsFlyer logs, loads the channel, sets listeners that
 * append short strings to got, and runs applicationStart and onCreate until "init 11" arrives.
 * tearDown clears WanGame's user callback and stops the fixture. Tests wait on got with await,
 * which counts occurrences of one exact string, and check the trackers through fb(), af() and
 * tracked(). login() plays a quick login and comes first in the role, logout, token and tracking
 * cases.
 */
package com.sybevio.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.dalvibex.international.sdk.WanFixture;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookLoginCallback;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/** The Pool channel, from the framework's calls to what the game and the trackers get. */
@RunWith(RobolectricTestRunner.class)
public class PoolProxyChannelTest {
    /**
     * Callback strings are appended in arrival order. await counts exact matches, so the strings
     * built here must equal the ones the tests wait for.
     */
    private final List<String> got = new ArrayList<>();
    private PoolProxy channel;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        WanFixture.start();
        // Both loggers are emptied before the channel starts, so each test's counts include only
        // its own events.
        AppEventsLogger.getLoggedEvents().clear();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
        channel = PoolSdkHelper.loadChannel();
        channel.callBackListener = (code, msg) -> got.add("init " + code);
        channel.loginListener = new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo info) {
                got.add("login " + info.getOpenId() + " " + info.getCustom());
            }

            @Override
            public void onLoginFailed(String msg) {
                got.add("login failed " + msg);
            }
        };
        channel.logoutListener = () -> got.add("logout");
        channel.exitListener = () -> got.add("exit");
        channel.applicationStart(RuntimeEnvironment.getApplication());
        game = WanFixture.game();
        channel.onCreate(game);
        // 11 is what a normal init reports, against -11 on error. Every test starts from this
        // point.
        assertTrue(await("init 11", 1));
    }

    @After
    public void tearDown() {
        WanGame.getInstance().setUserCallback(null); // leave no channel callback to later tests
        WanFixture.stop();
    }

    @Test
    public void initStoresWhatTheServerReturns() {
        // Init leaves the server's answer in SpUtil: a non-empty cache, plus the offline pay url,
        // the friends url and the logo flag "1".
        assertFalse(SpUtil.getSdkCache().isEmpty());
        assertEquals(WanFixture.server.offlineUrl, SpUtil.getPayOfflineUrl());
        assertEquals(WanFixture.server.friendsUrl, SpUtil.getFacebookFriendsUrl());
        assertEquals("1", SpUtil.getLogoShow());
    }

    @Test
    public void initErrorsReportMinus11() throws Exception {
        WanFixture.server.appKey = "other-key"; // the server rejects the sign
        // A second onCreate runs init again, and the sign mismatch has to produce -11.
        channel.onCreate(game);
        assertTrue(await("init -11", 1));
        // The fixture server is stopped and its port is reused by a server that answers every path
        // with errno 1 and an empty data string. A reply of that shape must also produce -11.
        WanFixture.stop();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", WanFixture.server.port), 0);
        empty.createContext("/", ex -> {
            byte[] b = "{\"errno\":1,\"msg\":\"ok\",\"data\":\"\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        empty.start();
        try {
            channel.onCreate(game);
            // The count is two, since the first -11 is already in got.
            assertTrue(await("init -11", 2));
        } finally {
            empty.stop(0);
            // Restarted in finally so that tearDown's stop still finds the fixture running.
            WanFixture.start();
        }
    }

    @Test
    public void loginThroughThePage() throws Exception {
        channel.login(game, "c1");
        // The login page is the next activity started from game. It opens Api.URL_SDK_HOME
        // followed by the token the server has just registered.
        WebActivity web = WanFixture.next(game, WebActivity.class);
        String token = SpUtil.getSdkToken();
        assertTrue(WanFixture.server.tokens.containsKey(token));
        assertEquals(Api.URL_SDK_HOME + token, web.getIntent().getStringExtra("WEB_URL"));
        // The test logs in on the server directly and hands that user to the page's loginSuccess
        // and then closeLoginWindow calls. Together these must yield onLoginSuccess with custom
        // c1.
        JSONObject user = new JSONObject(WanFixture.server.login(token, "{\"type\":\"quick\"}")).getJSONObject("data");
        WanFixture.page(web, "loginSuccess", user.toString());
        WanFixture.page(web, "closeLoginWindow", "");
        assertTrue(await("login " + user.getString("uid") + " c1", 1));
        // Each tracker must count the login event and the quick-login event exactly once.
        for (List<String> events : tracked()) {
            assertEquals(1, Collections.frequency(events, "eow_login"));
            assertEquals(1, Collections.frequency(events, "quick_login_succeeded"));
        }
        // A first login also counts as a registration in both trackers.
        assertTrue(fb().contains("fb_mobile_complete_registration") && af().contains("af_complete_registration"));
        // the same player again: not new, no second registration
        login();
        // Login events add up while the registration count stays at one.
        assertEquals(2, Collections.frequency(af(), "eow_login"));
        assertEquals(1, Collections.frequency(af(), "af_complete_registration"));
        // a new player whose page gives no login type
        channel.login(game, "c3");
        web = WanFixture.next(game, WebActivity.class);
        user = new JSONObject(WanFixture.server.login(SpUtil.getSdkToken(), "{\"type\":\"account\",\"account\":\"z\"}"))
                .getJSONObject("data").put("loginType", "");
        WanFixture.page(web, "loginSuccess", user.toString());
        WanFixture.page(web, "closeLoginWindow", "");
        // Login still succeeds with custom c3 even though loginType is blank.
        assertTrue(await("login " + user.getString("uid") + " c3", 1));
        // the page closed without a user
        channel.login(game, "c2");
        WanFixture.page(WanFixture.next(game, WebActivity.class), "closeLoginWindow", "");
        // Closing without loginSuccess reports onLoginFailed with the message "cancel".
        assertTrue(await("login failed cancel", 1));
    }

    @Test
    public void roleReportsAndEventsOnce() throws Exception {
        login();
        // This is the only user on the fixture server. Its "role" entry holds the last report.
        JSONObject user = WanFixture.server.users.values().iterator().next();
        // Each pair is a call type and the role type the server should store. The level-up is sent
        // twice so that its events can be checked to count once.
        String[][] calls = {{"2", "1"}, {"1", "2"}, {"3", "3"}, {"3", "3"}};
        for (String[] call : calls) {
            channel.submitRoleData(game, role(call[0]));
            assertTrue(WanFixture.waitFor(() -> user.optJSONObject("role") != null
                    && call[1].equals(user.optJSONObject("role").optString("type"))));
            // The entry is removed after each match, so the next wait sees only the next report,
            // even when the type repeats.
            user.remove("role");
        }
        // The channel also keeps the last report locally: type 3 and role r1.
        JSONObject stored = new JSONObject(SpUtil.getRoleInfo());
        assertEquals(3, stored.getInt("type"));
        assertEquals("r1", stored.getString("role_id"));
        for (List<String> events : tracked()) {
            // Each of these names must be counted exactly once across four reports, two of which
            // are identical level-ups.
            for (String e : new String[]{"eow_registration", "eow_create_role_shenqiang", "eow_lv50", "eow_vip4", "eow_vip1",
                    "event_power20"}) {
                assertEquals(e, 1, Collections.frequency(events, e));
            }
            // Neither of these names may appear for a role at level 55 with VIP 4.
            assertFalse(events.contains("eow_vip7") || events.contains("eow_lv10"));
        }
    }

    @Test
    public void logoutAndSwitchUser() throws Exception {
        login();
        channel.logout(game);
        assertTrue(await("logout", 1));
        // Logout clears the stored token to an empty string.
        assertEquals("", SpUtil.getSdkToken());
        login();
        // A user page is opened with the current token. Its switchUser call must produce a second
        // logout.
        WebActivity.openWebFloatView(game, Api.BASE_URL + "/home/index?page=user&token=" + SpUtil.getSdkToken());
        WanFixture.page(WanFixture.next(game, WebActivity.class), "switchUser", "{}");
        assertTrue(await("logout", 2));
    }

    @Test
    public void tokenInvalidEndsTheSession() throws Exception {
        login();
        WanFixture.server.tokens.clear(); // the server no longer knows the token: errno 2
        channel.submitRoleData(game, role("1"));
        // Idles the main looper for 100 ms on each check, so that the toast and logout posted
        // after the server's reply get to run.
        assertTrue(WanFixture.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return got.contains("logout");
        }));
        // The latest toast is the invalid-login tip from the SDK's string resources.
        assertEquals(game.getString(ResourceUtil.getResStr("wan_tips_login_in_vail")), ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtil.getSdkToken());
        // the page says so
        login();
        // The token in this url is x, so the logout has to come from the page's tokenInvaild call
        // rather than from a server check.
        WebActivity.openWebFloatView(game, Api.BASE_URL + "/home/index?page=user&token=x");
        WebActivity web = WanFixture.next(game, WebActivity.class);
        WanFixture.page(web, "tokenInvaild", "{}");
        assertTrue(await("logout", 2));
        // That call also finishes the page activity.
        assertTrue(web.isFinishing());
    }

    @Test
    public void exitAsksFirst() {
        channel.showExitDialog(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets anything the click posted to the main looper run before got is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(got.contains("exit"));
        channel.showExitDialog(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.contains("exit"));
    }

    @Test
    public void lifecycleReachesTheJoinedParts() throws Exception {
        // By now, applicationStart and onCreate in setUp must have logged open_app as the latest
        // Firebase event and wanopen00001 as the latest Adjust event, and open_app in Facebook and
        // AppsFlyer.
        List<Bundle> firebase = FirebaseAnalytics.getInstance(game).getLoggedEvents();
        assertEquals("open_app", firebase.get(firebase.size() - 1).getString("_name"));
        List<AdjustEvent> adjust = Adjust.getTrackedEvents();
        assertEquals("wanopen00001", adjust.get(adjust.size() - 1).eventToken);
        assertTrue(fb().contains("open_app") && af().contains("open_app"));
        // onResume and onPause switch Adjust's resumed state on and off.
        channel.onResume(game);
        assertTrue(Adjust.isResumed());
        channel.onPause(game);
        assertFalse(Adjust.isResumed());
        login();
        // After login, PayImpl holds a running future, which timer() reads. onStop cancels it,
        // onRestart starts a new one, and onDestroy cancels that one.
        assertFalse(timer().isCancelled());
        channel.onStop(game);
        assertTrue(timer().isCancelled());
        channel.onRestart(game);
        assertFalse(timer().isCancelled());
        // The future is kept before onDestroy, since timer() may return a different one
        // afterwards.
        Future<?> running = timer();
        channel.onDestroy(game);
        assertTrue(running.isCancelled());
        int logged = firebase.size();
        FirebaseHelper.registerSuccess("1"); // Firebase counts nothing after onDestroy
        assertEquals(logged, firebase.size());
        // activity results reach the Facebook login
        FacebookSdk.login(game, new FacebookLoginCallback() {
            @Override
            public void onSuccess(String token, String name) {
                got.add("fb " + name);
            }

            @Override
            public void onError(String msg) {
                got.add("fb error " + msg);
            }
        });
        // The result is passed to the channel with the Facebook login request code, and it must
        // reach the callback registered above as "fb Ann".
        channel.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, LoginManager.signedInResult("7", "Ann"));
        assertTrue(await("fb Ann", 1));
        channel.logout(game); // ends the Facebook session too
        assertFalse(FacebookSdk.isLogin());
    }

    @Test
    public void trackEventsUnderTheirNames() throws Exception {
        channel.trackEvent(game, "af_sign_in", null); // no values: dropped
        login();
        channel.submitRoleData(game, role("1"));
        // Each row is an event, a key and a value, sent in this order and including repeats, to
        // check which ones produce one-time events.
        String[][] events = {{"af_sign_in", "af_sign_in_day", "1"}, {"af_sign_in", "af_sign_in_day", "1"},
                {"af_sign_in", "af_sign_in_day", "2"}, {"af_day_online_minute", "af_day_online_minute_value", "35"},
                {"af_day_online_minute", "af_day_online_minute_value", "75"},
                {"af_day_online_minute", "af_day_online_minute_value", "80"}, {"af_purchase", "x", "1"},
                {"af_purchase", "x", "1"}, {"bit_boss", "bit_boss_value", "1"}, {"bit_boss", "bit_boss_value", "2"},
                {"af_loading_completed", "x", "1"}, {"af_loading_completed", "x", "1"}};
        for (String[] e : events) {
            channel.trackEvent(game, e[0], Collections.<String, Object>singletonMap(e[1], e[2]));
        }
        // These are the expected counts of each name in both trackers after the calls above. For
        // example, the two af_purchase calls give eow_purchase 2, split into 1 first and 1 repeat,
        // while eow_10min stays 0 although minutes 35, 75 and 80 were sent.
        String[][] counts = {{"eow_choose", "2"}, {"eow_30min", "1"}, {"eow_60min", "1"}, {"eow_10min", "0"},
                {"eow_purchase", "2"}, {"eow_first_purchase", "1"}, {"eow_repeat_purchase", "1"}, {"eow_1st_boss", "1"},
                {"eow_sent", "1"}};
        for (List<String> names : tracked()) {
            for (String[] c : counts) {
                assertEquals(c[0], Integer.parseInt(c[1]), Collections.frequency(names, c[0]));
            }
        }
    }

    private boolean await(String callback, int times) {
        // Waits until callback has appeared at least times times. It returns waitFor's boolean,
        // which callers assert on.
        return WanFixture.waitFor(() -> Collections.frequency(got, callback) >= times);
    }

    private void login() throws Exception {
        channel.login(game, "c");
        // playLogin answers the opened page with a quick login and returns the user. Its uid and
        // the custom "c" make up the callback string awaited next.
        JSONObject user = WanFixture.playLogin(game, "{\"type\":\"quick\"}");
        assertTrue(await("login " + user.getString("uid") + " c", 1));
    }

    /**
     * Type 3 reports a role at level 55 with VIP 4, and any other type reports level 1 with VIP 0.
     * Power is 250000 either way.
     */
    private static PoolRoleInfo role(String callType) {
        PoolRoleInfo role = new PoolRoleInfo();
        role.setCallType(callType);
        role.setRoleID("r1");
        role.setRoleName("Ann");
        role.setServerID("1");
        role.setProfessionId("3");
        role.setRoleLevel("3".equals(callType) ? "55" : "1");
        role.setVipLevel("3".equals(callType) ? "4" : "0");
        role.setPower(250000);
        return role;
    }

    private static List<String> fb() {
        List<String> names = new ArrayList<>();
        // Event names are read from the "_eventName" key of each logged bundle, in logging order.
        for (Bundle b : AppEventsLogger.getLoggedEvents()) {
            names.add(b.getString("_eventName"));
        }
        return names;
    }

    private static List<String> af() {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> m : AppsFlyerLib.getInstance().getLoggedEvents()) {
            names.add((String) m.get("_eventName"));
        }
        return names;
    }

    private static List<List<String>> tracked() {
        // Both trackers are returned together so that each assertion runs once per tracker.
        return Arrays.asList(fb(), af());
    }

    private static Future<?> timer() throws Exception {
        // Reads PayImpl's private "future" field by reflection, from the instance that
        // getInstance(null) returns. The lifecycle checks depend on that field name.
        Field f = PayImpl.class.getDeclaredField("future");
        f.setAccessible(true);
        return (Future<?>) f.get(PayImpl.getInstance(null));
    }
}
