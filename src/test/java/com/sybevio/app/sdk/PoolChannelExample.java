/*
 * Walks a game's whole session through the Pool channel under Robolectric and prints every
 * callback it receives, with WanFixture playing the server and the game activity. The order is
 * fixed: listeners are set, then applicationStart, onCreate and onResume run, followed by login,
 * three role reports, two payments, three tracked events, the exit dialog and logout. After each
 * step that answers asynchronously, the run waits until got reaches the expected size, so each
 * step starts only once the previous callback has arrived. It ends by printing the event names
 * recorded by the Facebook and AppsFlyer loggers, and WanFixture is stopped even on failure.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.dalvibex.international.sdk.WanFixture;
import com.facebook.appevents.AppEventsLogger;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Plays the Pool framework host against the Wan server stand-in and prints each callback the game gets. */
@RunWith(RobolectricTestRunner.class)
public class PoolChannelExample {
    /**
     * Every callback appends here. The waits count its size, so an unexpected extra callback
     * shifts every later wait.
     */
    private final List<String> got = new ArrayList<>();

    private void got(String callback) {
        System.out.println("game got " + callback);
        got.add(callback);
    }

    @Test
    public void play() throws Exception {
        WanFixture.start();
        try {
            // The listeners are assigned as public fields before applicationStart and onCreate, so
            // the first callback already has somewhere to go.
            PoolProxy channel = PoolSdkHelper.loadChannel();
            channel.callBackListener = (code, msg) -> got("callBack " + code + " " + msg);
            channel.loginListener = new PoolLoginListener() {
                @Override
                public void onLoginSuccess(PoolLoginInfo info) {
                    got("login: openId " + info.getOpenId() + ", pool user " + info.getSdkUserId() + ", custom " + info.getCustom());
                }

                @Override
                public void onLoginFailed(String msg) {
                    got("login failed: " + msg);
                }
            };
            channel.payListenter = new PoolPayListener() {
                @Override
                public void onPaySuccess(String msg) {
                    got("pay success: " + msg);
                }

                @Override
                public void onPayFailed(String custom, String msg) {
                    got("pay failed: " + custom + " " + msg);
                }
            };
            channel.logoutListener = () -> got("logout");
            channel.exitListener = () -> got("exit");
            channel.applicationStart(RuntimeEnvironment.getApplication());
            Activity game = WanFixture.game();
            channel.onCreate(game);
            channel.onResume(game);
            // The single callback expected after onCreate and onResume arrives through
            // callBackListener. Login starts only after it has come.
            WanFixture.waitFor(() -> got.size() == 1);
            channel.login(game, "from-game");
            // playLogin answers the login page with a quick login. The "from-game" string is
            // expected back as custom in onLoginSuccess.
            WanFixture.playLogin(game, "{\"type\":\"quick\"}");
            WanFixture.waitFor(() -> got.size() == 2);
            PoolRoleInfo role = new PoolRoleInfo();
            role.setRoleID("r1");
            role.setRoleName("Ann");
            role.setServerID("1");
            role.setServerName("S1");
            role.setProfessionId("3");
            role.setRoleLevel("1");
            role.setDiamond("120");
            role.setPartyName("Wolves");
            // The creation time is in seconds, and the change time is set to the same value.
            role.setRoleCTime(System.currentTimeMillis() / 1000);
            role.setRoleChangeTime(role.getRoleCTime());
            // This is the fixture server's first user. Its "role" entry is what each submit
            // updates.
            JSONObject user = WanFixture.server.users.values().iterator().next();
            String[][] calls = {{"2", "1"}, {"1", "2"}, {"3", "3"}}; // call type, the role type the server gets
            for (String[] call : calls) {
                role.setCallType(call[0]);
                // Only the level-up call raises the level to 55, the VIP level to 4 and the power
                // to 250000. The role object is reused, so those values stay for any call after
                // it.
                if ("3".equals(call[0])) {
                    role.setRoleLevel("55");
                    role.setVipLevel("4");
                    role.setPower(250000);
                }
                channel.submitRoleData(game, role);
                // Waits until the type stored on the server matches. For example, call type 2 is
                // expected to arrive as type 1, and call type 1 as type 2.
                WanFixture.waitFor(() -> user.has("role") && call[1].equals(user.optJSONObject("role").optString("type")));
                System.out.println("server got role " + user.opt("role"));
            }
            // The product gems_60 is registered both in the channel config and in the billing
            // client before any pay call.
            PoolSdkConfig.setConfig("products", "{\"gems_60\":{\"amount\":\"0.99\",\"name\":\"gems\"}}");
            BillingClient.putProduct("gems_60", "60 gems", 990000, "USD");
            PoolPayInfo pay = new PoolPayInfo();
            pay.setAmount("0.99");
            pay.setProductName("gems");
            pay.setProductDesc("60 gems");
            pay.setCustom("c1");
            channel.pay(game, pay); // the player leaves Google Play's screen: unpaid
            // The third callback is the answer to the unpaid attempt.
            WanFixture.waitFor(() -> got.size() == 3);
            BillingClient.payNext(); // this time the player pays
            channel.pay(game, pay);
            WanFixture.waitFor(() -> got.size() == 4);
            // The first event goes out with a null value map and the others with single-entry
            // maps.
            channel.trackEvent(game, "af_loading_completed", null);
            channel.trackEvent(game, "af_sign_in", Collections.<String, Object>singletonMap("af_sign_in_day", "1"));
            channel.trackEvent(game, "af_day_online_minute", Collections.<String, Object>singletonMap("af_day_online_minute_value", "35"));
            channel.showExitDialog(game);
            // Clicking the positive button of the latest dialog confirms the exit, which reaches
            // exitListener.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            channel.logout(game);
            // This wait checks membership rather than size, so it holds however many callbacks
            // came before.
            WanFixture.waitFor(() -> got.contains("logout"));
            List<String> fb = new ArrayList<>();
            for (Bundle event : AppEventsLogger.getLoggedEvents()) {
                // Both loggers keep the event name under "_eventName", so the two printed lists
                // line up.
                fb.add(event.getString("_eventName"));
            }
            List<Object> af = new ArrayList<>();
            for (Map<String, Object> event : AppsFlyerLib.getInstance().getLoggedEvents()) {
                af.add(event.get("_eventName"));
            }
            System.out.println("Facebook counted " + fb + "\nAppsFlyer counted " + af);
        } finally {
            // Stopped in finally so that a failed wait does not leave the fixture running.
            WanFixture.stop();
        }
    }
}
