/*
 * Tests push handling and event counting. FirebasePushHelper and the FCM service handle token
 * upload at login and message logging. Open, login and pay events reach four stub trackers:
 * Adjust, AppsFlyer, Facebook and Firebase. The tracker event lists are held as fields and emptied
 * by clear() before each test. The counted helper flattens them into one string, so each test
 * compares the whole event sequence at once. Token status and saved token on the push helper
 * decide whether a login uploads a token to the fixture server.
 */
package com.dalvibex.international.sdk.othersdk;

import static com.dalvibex.international.sdk.WanFixture.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.othersdk.firebase.*;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.*;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.*;
import com.sybevio.app.sdk.framework.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PushAndCountTest {
    private final FirebasePushHelper push = FirebasePushHelper.getInstance();
    private final FirebaseFcmSevice service = Robolectric.buildService(FirebaseFcmSevice.class).create().get();
    /**
     * The field and clear() use the list instance returned here, so clearing it also clears what
     * later reads see.
     */
    private final List<Bundle> firebase = FirebaseAnalytics.getInstance(null).getLoggedEvents();
    private final List<Map<String, Object>> af = AppsFlyerLib.getInstance().getLoggedEvents();
    private final List<Bundle> fb = AppEventsLogger.getLoggedEvents();
    private Activity game;

    @Before
    public void before() throws Exception {
        start();
        clear();
        game = game();
        WanGame.getInstance().setUserCallback(null);
    }

    @After
    public void after() {
        stop();
    }

    private void clear() {
        Adjust.getTrackedEvents().clear();
        fb.clear();
        af.clear();
        firebase.clear();
    }

    /** Adjust's tokens, then AppsFlyer's, Facebook's and Firebase's event names, each with the values it has of `keys`. */
    private String counted(String... keys) {
        StringBuilder s = new StringBuilder();
        Adjust.getTrackedEvents().forEach(e -> {
            // Adjust events give their token, plus revenue, currency and order id only when
            // revenue is set, followed by the callback parameters that match the given keys.
            s.append(e.eventToken).append(e.revenue == null ? " " : " " + e.revenue + " " + e.currency + " " + e.orderId + " ");
            for (String k : keys) if (e.callbackParameters.get(k) != null) s.append(e.callbackParameters.get(k)).append(' ');
        });
        List<Map<String, Object>> all = new ArrayList<>(af);
        fb.forEach(e -> all.add(JsonUtils.bundleToMap(e)));
        firebase.forEach(e -> all.add(JsonUtils.bundleToMap(e)));
        for (Map<String, Object> e : all) {
            // AppsFlyer events are named by "_eventName", and bundles by "_name".
            s.append('|').append(e.getOrDefault("_eventName", e.get("_name")));
            for (String k : keys) if (e.get(k) != null) s.append(' ').append(e.get(k));
        }
        return s.toString();
    }

    /** After each login: the user's uploaded token, project number and id, or "" when none was sent. */
    private String login() throws Exception {
        WanGame.getInstance().login(game);
        String uid = playLogin(game, "{}").getString("uid");
        // Waits until the new user is stored and no token upload is still pending.
        waitFor(() -> SpUtil.getUserId().equals(uid) && !push.getTokenStatus());
        JSONObject u = server.users.get(uid);
        // The token, project number and project id are joined by spaces, and a user record without
        // firebase_token gives "".
        return u.has("firebase_token") ? u.get("firebase_token") + " " + u.get("project_number") + " "
                + u.get("project_id") : "";
    }

    @Test
    public void pendingTokenIsUploadedAfterLogin() throws Exception {
        // First run: no token yet, so FirebaseMessaging issues one.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult() + " 100000000001 wan-sdk-demo", login());
        // The token was sent on the first login, so a second login sends none.
        assertEquals("", login());
        service.onNewToken("fcm-1");
        // A new token from the service is saved and marked pending (status true) until the next
        // login uploads it.
        assertEquals("fcm-1 true", push.getSaveToken() + " " + push.getTokenStatus());
        assertEquals("fcm-1 100000000001 wan-sdk-demo", login());
    }

    @Test
    public void onMessageReceivedLogsThePayload() {
        Bundle message = new Bundle();
        message.putString("gift", "gold");
        message.putString("gcm.notification.body", "Daily reward");
        service.onMessageReceived(new RemoteMessage(message));
        String logs = ShadowLog.getLogsForTag("WanSdk").toString();
        // The payload line holds only the data keys, and the notification body is logged on its
        // own line.
        assertTrue(logs.contains("payload: {gift=gold}") && logs.contains("Body: Daily reward"));
    }

    @Test
    public void appOpenRegisterAndLoginPageEventsReachTheTrackers() throws Exception {
        PoolSdkHelper.loadChannel().applicationStart(RuntimeEnvironment.getApplication());
        assertEquals("wanAppsFlyerDevKey01", AppsFlyerLib.getInstance().devKey);
        // Firebase counts only between onCreate and onDestroy.
        WanGame.getInstance().onDestroy(game);
        EventCountUtil.openLoginPage();
        // With the game destroyed, only Adjust, AppsFlyer and Facebook count choose_login_page;
        // Firebase has no entry.
        assertEquals("wanchoose001 |choose_login_page|choose_login_page", counted());
        clear();
        WanGame.getInstance().onCreate(game);
        WanGame.getInstance().login(game);
        WebActivity web = next(game, WebActivity.class);
        page(web, "showChooseLogin", "{}");
        page(web, "chooseLogin", "{\"type\":\"quick\"}");
        JSONObject user = new JSONObject(server.login(SpUtil.getSdkToken(), "{}")).getJSONObject("data");
        page(web, "loginSuccess", user.toString());
        page(web, "closeLoginWindow", "");
        String uid = user.getString("uid");
        String login = "|open_app|choose_login_page|quick_login|%s " + uid + "|quick_login_succeeded";
        // The same open/choose/quick/registration/success run is counted by AppsFlyer, Facebook
        // and Firebase, and each has its own registration event name filled into %s; Adjust's
        // registration token carries the uid.
        assertEquals("wanopen00001 wanchoose001 wanquick0001 wanreg000001 " + uid + " wanquicksuc1 " + String.format(login
                + login + login, "af_complete_registration", "fb_mobile_complete_registration", "sign_up"), counted("uid"));
    }

    @Test
    public void paySuccessCountsTheCleanedPriceUnlessZero() throws Exception {
        PoolSdkHelper.loadChannel().applicationStart(RuntimeEnvironment.getApplication());
        WanGame.getInstance().onCreate(game);
        WanGame.getInstance().login(game);
        WebActivity web = next(game, WebActivity.class);
        clear();
        EventCountUtil.paySuccess("US$0", "USD", "o0", "web");
        // A zero price such as "US$0" is not counted by any tracker.
        assertEquals("", counted("type"));
        // "US$1,299.00" is reduced to 1299.0 before counting, and the page's order id and the
        // "web" type go with it.
        page(web, "paySuccess", "{\"amount\":\"US$1,299.00\",\"currencyCode\":\"USD\",\"orderId\":\"o1\"}");
        assertEquals("wanpay000001 1299.0 USD o1 |af_purchase 1299.0 USD o1 web|fb_mobile_purchase 1299.0 USD o1 web"
                + "|purchase 1299.0 USD o1 web",
                counted("af_revenue", "_valueToSum", "value", "af_currency", "fb_currency", "currency", "af_order_id",
                        "order_id", "transaction_id", "type"));
    }
}
