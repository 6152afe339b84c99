/*
 * Tests WanRequestHelper, WanRequest, CookieUtil and MetaConfig against the fixture server started
 * before each test. The call helper turns the callback of any request into one string, so each
 * check is a plain comparison. The first test covers log upload (local file and server log), ad
 * status upload and the user icon lookup, including its error text. The second test shows the
 * token cookie being stored and resent, and the server rejecting requests after the cookies are
 * cleaned. The third test builds a small APK zip and reads its package config, either
 * Base64-encoded or plain.
 */
package com.dalvibex.international.sdk.http;

import static com.dalvibex.international.sdk.WanFixture.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.config.MetaConfig;
import com.dalvibex.international.sdk.utils.JsonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WanRequestHelperTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        start();
        game = game();
    }

    @After
    public void tearDown() {
        stop();
    }

    // What the server answered: the data, or "error: " and the message.
    private static String call(Consumer<HttpCallback> request) {
        // A one-element array lets the anonymous callback store the answer, because a local
        // captured by the lambda must be effectively final.
        String[] answer = new String[1];
        request.accept(new HttpCallback() {
            public void onHttpSuccess(String data) {
                answer[0] = data;
            }

            public void onHttpError(String msg) {
                answer[0] = "error: " + msg;
            }
        });
        // The waitFor result is not asserted, so a request that never answers returns null.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void logAdStatusAndUserIcon() throws Exception {
        WanGame.getInstance().login(game);
        String uid = playLogin(game, "{\"type\":\"quick\"}").getString("uid");
        List<JSONObject> logs = server.logs;
        File local = new File(game.getFilesDir(), "wan_sdk_log.txt");
        // Empty content with a null callback writes no local log file.
        WanRequestHelper.uploadLog(game, "", null);
        assertFalse(local.exists());
        call(cb -> WanRequestHelper.uploadLog(game, "verify failed 3", cb));
        // Each message is written to wan_sdk_log.txt in the files dir with a trailing newline.
        assertEquals("verify failed 3\n", new String(Files.readAllBytes(local.toPath())));
        assertEquals(1, logs.size());
        // The server copy has text before the message, joined by a newline, and it carries the
        // logged-in uid.
        assertTrue(logs.get(0).getString("content").endsWith("\nverify failed 3"));
        assertEquals(uid, logs.get(0).getString("user_id"));

        call(cb -> WanRequestHelper.uploadMAXAdStatus(game, "ad_unit_9", "shown", cb));
        assertEquals("shown", logs.get(1).getString("ad_status"));
        assertEquals(uid, logs.get(1).getString("uid"));

        String icon = call(cb -> WanRequestHelper.getUserIcon(game, uid, cb));
        assertTrue(JsonUtils.getStringValue(icon, "head_image").endsWith("/head_" + uid + ".png"));
        // The server's code and message come back in the error as "server error 4,user not found".
        assertEquals("error: server error 4,user not found", call(cb -> WanRequestHelper.getUserIcon(game, "1", cb)));
    }

    @Test
    public void cookiesAreKeptAndSentAgain() throws Exception {
        // The token in getToken's answer is stored as the wan_token cookie for Api.BASE_URL.
        String token = JsonUtils.getStringValue(call(cb -> WanRequestHelper.getToken(game, cb)), "token");
        assertTrue(CookieUtil.getCookie(game, Api.BASE_URL).contains("wan_token=" + token));
        // No token in the URL: only the cookie names the session.
        Consumer<HttpCallback> setting = cb -> WanRequest.getInstance().post(game, Api.BASE_URL + "/sdk/setting",
                Collections.<String, Object>singletonMap("type", "google"), false, cb);
        assertEquals("google-pay-key", JsonUtils.getStringValue(call(setting), "google_pay_key"));
        CookieUtil.cleanCookie(game);
        // The request and its URL are unchanged, so the failure comes only from the cookie having
        // been removed.
        assertEquals("error: token invaild", call(setting));
        // each Set-Cookie header is a cookie of its own
        CookieUtil.setCookie(game, new HttpURLConnection(new URL(Api.BASE_URL)) {
            public Map<String, List<String>> getHeaderFields() {
                return Collections.singletonMap("Set-Cookie", Arrays.asList("a=1; Path=/", "b=2; Path=/"));
            }

            public void connect() {
            }

            public void disconnect() {
            }

            public boolean usingProxy() {
                return false;
            }
        });
        // Both cookies arrive in one header list; finding b=2 shows the second value is stored
        // too, not only the first.
        assertTrue(CookieUtil.getCookie(game, Api.BASE_URL).contains("b=2"));
    }

    // A fresh MetaConfig read from an APK holding entry -> content.
    private MetaConfig meta(String entry, String content) throws Exception {
        // The zip holds an empty classes.dex and then the given entry, and it is rewritten on each
        // call.
        File apk = new File(game.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes("UTF-8"));
        }
        // MetaConfig finds the APK through the application's sourceDir.
        game.getApplicationInfo().sourceDir = apk.getPath();
        // Clearing the static xdConfig field lets each meta() call build its config from the APK
        // just written.
        Field instance = MetaConfig.class.getDeclaredField("xdConfig");
        instance.setAccessible(true);
        instance.set(null, null);
        return MetaConfig.instance();
    }

    @Test
    public void packageConfigIsReadBase64OrPlain() throws Exception {
        String json = "{\"channel\":\"gp_kr\",\"adId\":12}";
        // The loop runs twice, first with the Base64 form of json and then with json as is, and
        // both must give the same values.
        for (String content : new String[]{Base64.getEncoder().encodeToString(json.getBytes("UTF-8")), json}) {
            MetaConfig config = meta("META-INF/package_config", content);
            assertEquals("gp_kr", config.getString("channel"));
            assertEquals(12, config.getInt("adId"));
            // Absent keys give null for strings and -1 for ints.
            assertNull(config.getString("missing"));
            assertEquals(-1, config.getInt("missing"));
        }
        // An APK without META-INF/package_config gives the same defaults for every key.
        MetaConfig none = meta("META-INF/MANIFEST.MF", "Manifest-Version: 1.0");
        assertNull(none.getString("channel"));
        assertEquals(-1, none.getInt("adId"));
    }
}
