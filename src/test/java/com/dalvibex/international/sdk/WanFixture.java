package com.dalvibex.international.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.URI;
import java.util.function.BooleanSupplier;

import wanserver.WanServer;

/**
 * The host's part for Wan tests and examples: the Wan server stand-in on the SDKConfig port, the game's
 * activity, pages opened by the SDK, and the H5 page's bridge calls played as the page would make them.
 */
public class WanFixture {
    public static WanServer server;

    /** Starts a fresh server at the SDK's server address (call from @Before; stop() from @After). */
    public static WanServer start() throws Exception {
        server = new WanServer(URI.create(Api.BASE_URL).getPort());
        server.start();
        return server;
    }

    public static void stop() {
        server.stop();
    }

    /** Drains the main looper until the condition holds (background HTTP posts back to it); false on time-out. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the next activity that `from` starts and starts it as Android would; null if none. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0] == null ? null : Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The last loaded page has loaded, as the WebView tells its client, and calls AndroidBox.H5GameMutually(action, json). */
    public static void page(WebActivity web, String action, String json) {
        WebView view = web.findViewById(ResourceUtil.getResId("wan_webView"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        web.new AndroidForJs().H5GameMutually(action, json);
    }

    /**
     * After the SDK's login call: signs in on the opened login page as the page would (the server's login
     * answer to loginSuccess, then closeLoginWindow) and returns the user JSON the page handed over.
     */
    public static JSONObject playLogin(Activity game, String body) throws Exception {
        WebActivity web = next(game, WebActivity.class);
        JSONObject user = new JSONObject(server.login(SpUtil.getSdkToken(), body)).getJSONObject("data");
        page(web, "loginSuccess", user.toString());
        page(web, "closeLoginWindow", "");
        return user;
    }
}
