/*
 * Runs one whole session of U8UnityContext under Robolectric with no assertions: init, a sign-in
 * answered by a fake channel page, role data, a purchase left unpaid and a logout. It prints the
 * pay page, the support flags, the device values and every message Unity received.
 */
package com.weltevex.mhtx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Starts the game as Android does, plays Unity's calls and prints what Unity receives. */
@RunWith(RobolectricTestRunner.class)
public class U8UnityExample {
    @Test
    public void play() {
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        ShadowActivity pages = shadowOf(game);
        // Params are given before initSDK, the order in which the tests show runtime params taking
        // effect on init.
        game.setupWithParams("{\"subKey\":\"eragp_example\"}");
        game.initSDK();
        game.login();
        // the channel's sign-in page answers, as the other app would
        pages.receiveResult(pages.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("account", "player@example.com"));
        // Unlike the test's role data, this one carries every field, roleLevel included.
        game.submitExtraData("{\"dataType\":3,\"roleID\":\"r42\",\"roleName\":\"Ann\",\"roleLevel\":\"7\","
                + "\"serverID\":1,\"serverName\":\"S1\",\"registTime\":1700000000,\"changeTime\":1700000500,"
                + "\"custom\":\"\",\"roleSex\":\"f\",\"partyName\":\"\",\"roleType\":\"mage\",\"vipLevel\":0,"
                + "\"diamond\":60,\"moneyType\":\"USD\"}");
        // postAmount 599 appears on the pay page as price 5.99.
        game.pay("{\"userId\":\"u\",\"playerId\":\"r42\",\"playerName\":\"Ann\",\"playerLevel\":\"7\","
                + "\"productId\":\"gem60\",\"productName\":\"60 gems\",\"productDesc\":\"60 gems\",\"serverId\":\"1\","
                + "\"serverName\":\"S1\",\"postAmount\":599,\"timestamp\":\"1700000600\",\"custom\":\"c\","
                + "\"exchange\":\"10\"}");
        Intent payPage = pages.getNextStartedActivityForResult().intent;
        System.out.println("pay page: order " + payPage.getStringExtra("orderId") + " price " + payPage.getStringExtra("postAmount"));
        pages.receiveResult(payPage, Activity.RESULT_CANCELED, null); // not paid
        System.out.println("isSupportAccountCenter=" + game.isSupportAccountCenter() + " isSupportExit="
                + game.isSupportExit() + " isSupportLogout=" + game.isSupportLogout());
        System.out.println("device=" + game.getDeviceInfo() + " simulatorCode=" + game.getSimulatorCode()
                + " hairScreen=" + game.isHairScreen());
        // Logout sends OnLogout, so it is the last message printed.
        game.logout();
        // Each entry holds the target object, method and data, in the order they were sent.
        for (String[] m : UnityPlayer.messages) {
            System.out.println("Unity got " + m[0] + "." + m[1] + ": " + m[2]);
        }
    }
}
