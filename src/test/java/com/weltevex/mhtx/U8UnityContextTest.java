/*
 * Drives U8UnityContext under Robolectric as Unity and Android would: it calls the activity's SDK
 * methods, answers the channel pages opened for result, and checks what reached Unity, what was
 * toasted, logged or shown, and which activities started. UnityPlayer.messages holds each message
 * to Unity as object, method and data. start() runs before each test, and signIn() chains initSDK,
 * login and an OK login answer for the tests that follow.
 */
package com.weltevex.mhtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class U8UnityContextTest {
    private ActivityController<U8UnityContext> controller;
    private U8UnityContext game;
    /**
     * Holds the intents the game started, which answer() takes in order and replies to.
     */
    private ShadowActivity pages;

    @Before
    public void start() {
        // The list is static and would carry messages from one test to the next, so it is emptied
        // before the activity is built.
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(U8UnityContext.class).setup();
        game = controller.get();
        pages = shadowOf(game);
    }

    /** Last message Unity got, as "method data". */
    private static String last() {
        // Throws when no message was sent, and each message must target SSSdkProxy; empty data
        // leaves a trailing space, as in "OnLogout ".
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("SSSdkProxy", m[0]);
        return m[1] + " " + m[2];
    }

    /** Answers the channel page the game opened last. */
    private Intent answer(String action, int resultCode, String account) {
        // Takes the next started-for-result intent not yet read; a null account returns the result
        // with no data intent.
        Intent page = pages.getNextStartedActivityForResult().intent;
        assertEquals(action, page.getAction());
        pages.receiveResult(page, resultCode, account == null ? null : new Intent().putExtra("account", account));
        return page;
    }

    private JSONObject signIn(String account) throws Exception {
        game.initSDK();
        game.login();
        answer("com.ssu8.sdk.LOGIN", Activity.RESULT_OK, account);
        assertTrue(last().startsWith("OnLoginSuc "));
        // substring(11) drops the 11 characters of "OnLoginSuc " and leaves the token JSON.
        return new JSONObject(last().substring(11));
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void initSendsChannelKeyOrFails() {
        game.initSDK();
        assertEquals("OnInitSuc {\"channelKey\":\"eragp_gp\",\"extraData\":\"\"}", last());

        // An empty appKey given at runtime makes the next initSDK report OnInitFail with empty
        // data and toast the failure.
        game.setupWithParams("{\"appKey\":\"\"}");
        game.initSDK();
        assertEquals("OnInitFail ", last());
        assertEquals("初始化失败", toast());
    }

    @Test
    public void loginSendsTokenOrOnlyToastsOnFailure() throws Exception {
        JSONObject token = signIn("ann");
        assertTrue(token.getBoolean("isSuc"));
        assertFalse(token.getBoolean("isSwitchAccount"));
        assertTrue(token.getString("openId").startsWith("u8_"));
        assertEquals("eragp_gp", token.getString("subKey"));

        // A cancelled login must only toast, so the count of messages to Unity stays the same.
        int sent = UnityPlayer.messages.size();
        game.login();
        answer("com.ssu8.sdk.LOGIN", Activity.RESULT_CANCELED, null);
        assertEquals("登录失败", toast());
        assertEquals(sent, UnityPlayer.messages.size());
    }

    @Test
    public void accountCenterSwitchesAndLogsOut() throws Exception {
        String ann = signIn("ann").getString("openId");
        game.showAccountCenter();
        answer("com.ssu8.sdk.ACCOUNT_CENTER", Activity.RESULT_OK, "bob");
        JSONObject bob = new JSONObject(last().substring(11));
        assertTrue(bob.getBoolean("isSwitchAccount"));
        assertNotEquals(ann, bob.getString("openId"));

        game.showAccountCenter();
        // An OK answer without an account is read as a logout.
        answer("com.ssu8.sdk.ACCOUNT_CENTER", Activity.RESULT_OK, null);
        assertEquals("OnLogout ", last());

        UnityPlayer.messages.clear();
        game.logout();
        assertEquals("OnLogout ", last());
    }

    @Test
    public void oldSessionIsForcedToRelogin() throws Exception {
        signIn("ann");
        // A pause and resume soon after login sends OnLoginSuc again; once the main looper clock
        // is moved 25 hours ahead, the same resume must send OnForceRelogin instead.
        controller.pause().resume();
        assertTrue(last().startsWith("OnLoginSuc"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        controller.pause().resume();
        assertEquals("OnForceRelogin ", last());
    }

    @Test
    public void submitExtraDataKeepsFieldsBeforeAMissingKey() throws Exception {
        signIn("ann");
        // The JSON lacks roleLevel, and the log must show just dataType, roleID and roleName, in
        // order, then an openId beginning u8_.
        game.submitExtraData("{\"dataType\":2,\"roleID\":\"r1\",\"roleName\":\"Ann\",\"serverID\":3}");
        String logged = ShadowLog.getLogsForTag("U8SDK").get(ShadowLog.getLogsForTag("U8SDK").size() - 1).msg;
        assertTrue(logged, logged.startsWith("submitExtraData {dataType=2, roleID=r1, roleName=Ann} for u8_"));
    }

    @Test
    public void payOpensChannelPageWithPriceAndAnswersUnpaid() throws Exception {
        signIn("ann");
        game.pay("{\"userId\":\"u1\",\"playerId\":\"r1\",\"playerName\":\"Ann\",\"playerLevel\":\"5\","
                + "\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productDesc\":\"d\",\"serverId\":\"3\","
                + "\"serverName\":\"S3\",\"postAmount\":599,\"timestamp\":\"1\",\"custom\":\"c\",\"exchange\":\"10\"}");
        // postAmount 599 reaches the page as "5.99", and a cancelled page must log code 7 with msg
        // unpaid and the orderId the game put on the page.
        Intent page = answer("com.ssu8.sdk.PAY", Activity.RESULT_CANCELED, null);
        assertEquals("5.99", page.getStringExtra("postAmount"));
        assertEquals("gem60", page.getStringExtra("productId"));
        String order = page.getStringExtra("orderId");
        assertTrue(hasLog("pay result. code:7;msg:unpaid " + order));
    }

    private static boolean hasLog(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8SDK")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void supportFlagsComeFromConfigAndParams() {
        // With the default config all three flags are true; params with support set to logout
        // leave only isSupportLogout true.
        assertTrue(game.isSupportAccountCenter() && game.isSupportExit() && game.isSupportLogout());
        game.setupWithParams("{\"support\":\"logout\"}");
        assertTrue(game.isSupportLogout());
        assertFalse(game.isSupportAccountCenter() || game.isSupportExit());
    }

    @Test
    public void exitShowsChannelDialogOrLeavesItToTheGame() {
        game.exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());

        // start() replaces game with a fresh activity; setting support to logout turns off
        // isSupportExit, so exit() must show no dialog and leave closing to exitGame().
        start();
        game.setupWithParams("{\"support\":\"logout\"}");
        ShadowAlertDialog.reset();
        game.exit();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(game.isFinishing());
        game.exitGame();
        assertTrue(game.isFinishing());
    }

    @Test
    public void deviceInfoEmulatorCodeAndHairScreen() {
        assertEquals(Build.MODEL + "_" + Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE, game.getDeviceInfo());
        // Robolectric defaults give "1". A native bridge library or an x86 ABI list each give "0";
        // the bridge is reset first so that only the ABI list decides the last check.
        assertEquals("1", game.getSimulatorCode());
        ShadowSystemProperties.override("ro.dalvik.vm.native.bridge", "libnb.so");
        assertEquals("0", game.getSimulatorCode());
        ShadowSystemProperties.override("ro.dalvik.vm.native.bridge", "0");
        ShadowSystemProperties.override("ro.product.cpu.abilist", "x86_64,x86");
        assertEquals("0", game.getSimulatorCode());

        // No cutout is reported, yet the window must already be set to draw into the short-edge
        // cutout area.
        assertFalse(game.isHairScreen());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void copiesToClipboardAndSharesToFacebook() {
        game.copyTextToClipboard("player-77");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-77", cm.getPrimaryClip().getItemAt(0).getText().toString());

        game.facebookshare("I reached level 7");
        // The share is started as a plain activity aimed at the Facebook app, with the text in
        // EXTRA_TEXT.
        Intent share = pages.getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("I reached level 7", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
