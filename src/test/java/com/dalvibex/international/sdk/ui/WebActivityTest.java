/*
 * Robolectric tests of WebActivity's JavaScript bridge, web client and chrome client, each run
 * against the fixture server started in setUp. That server's base URL plus /v4 is the domain every
 * page and download URL here is built on. Tests open a page from a fresh game screen through open
 * or through a specific WebActivity entry point, and send bridge actions with the fixture's page
 * helper. They then check the effect on the WebView, clipboard, toasts, files, permissions, logged
 * app events or the login state.
 */
package com.dalvibex.international.sdk.ui;

import static com.dalvibex.international.sdk.WanFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.web.WanWebChromeClient;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Permission the screenshot action asks for before it saves.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private String base;

    @Before
    public void setUp() throws Exception {
        base = start().baseUrl() + "/v4";
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Opens the float web view from a fresh game screen at the home page with the given page
     * query, and returns the WebActivity it started.
     */
    private WebActivity open(String page) {
        Activity game = game();
        WebActivity.openWebFloatView(game, base + "/home/index?page=" + page);
        return next(game, WebActivity.class);
    }

    private static String toast() {
        // An always-true waitFor runs the fixture's wait step once before the latest toast is
        // read.
        waitFor(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * getExtraData answers through evaluateJavascript with uid, role, token and order data, but
     * evaluates nothing while the WebView is on a foreign page.
     */
    @Test
    public void getExtraDataAnswersTheExtras() throws Exception {
        Activity game = game();
        WanGame.getInstance().login(game);
        JSONObject user = playLogin(game, "{\"type\":\"quick\"}");
        RoleInfo role = new RoleInfo();
        role.setRoleId("r7");
        WanGame.getInstance().setRoleInfo(game, RoleImpl.TYPE_ROLE_ENTER, role);
        PayInfo pay = new PayInfo();
        pay.setProductId("gem_1");
        pay.setRoleInfo(role);
        WebActivity.openWebPayView(game, base + "/page/pay", pay);
        WebActivity web = next(game, WebActivity.class);
        // a page from elsewhere gets nothing from the bridge
        shadowOf(web.fq_webView).getWebViewClient().onPageStarted(web.fq_webView, "https://elsewhere.example/", null);
        // Calls the bridge object directly, as the foreign page's script would.
        web.new AndroidForJs().H5GameMutually("getExtraData", "{}");
        assertNull(shadowOf(web.fq_webView).getLastEvaluatedJavascript());
        page(web, "getExtraData", "{}");
        waitFor(() -> shadowOf(web.fq_webView).getLastEvaluatedJavascript() != null);
        // Only the leading "getExtraData(" is removed; the tokenizer reads the quoted JSON string
        // and stops before the trailing parenthesis.
        String js = shadowOf(web.fq_webView).getLastEvaluatedJavascript().replace("getExtraData(", "");
        JSONObject extra = new JSONObject((String) new JSONTokener(js).nextValue());
        assertEquals(user.getString("uid"), extra.getString("uid"));
        // The role id set with TYPE_ROLE_ENTER comes back under roleInfo.role_id, and the pay
        // info's product id under orderInfo.product_id.
        assertEquals("r7", extra.getJSONObject("roleInfo").getString("role_id"));
        assertEquals(SpUtil.getSdkToken(), extra.getString("token"));
        assertEquals("gem_1", extra.getJSONObject("orderInfo").getString("product_id"));
        for (String key : new String[]{"appName", "show_ltd", "language", "country"}) {
            assertTrue(key, extra.has(key));
        }
    }

    @Test
    public void copyScreenshotAndPhotoChooser() throws Exception {
        WebActivity web = open("service");
        page(web, "copy", "{\"content\":\"GIFT-42\"}");
        assertEquals("GIFT-42", web.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        // Without the storage permission, screenshot toasts the permission message and requests
        // it; it requests again when a rationale should be shown, and saves a file only after the
        // grant.
        page(web, "screenshot", "{}");
        assertEquals(web.getString(ResourceUtil.getResStr("wan_toast_permission_storage")), toast());
        assertArrayEquals(new String[]{STORAGE}, shadowOf(web).getLastRequestedPermission().requestedPermissions);
        shadowOf(web.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        page(web, "screenshot", "{}");
        assertArrayEquals(new String[]{STORAGE}, shadowOf(web).getLastRequestedPermission().requestedPermissions);
        shadowOf(web.getApplication()).grantPermissions(STORAGE);
        page(web, "screenshot", "{}");
        // After saving, the toast reads "saved: " followed by the file path, which must name a
        // non-empty file.
        File shot = new File(toast().substring("saved: ".length()));
        assertTrue(shot.getPath(), shot.length() > 0);

        // The photo chooser: the picked file's Uri, or null on cancel, goes back to the page.
        WebChromeClient chrome = shadowOf(web.fq_webView).getWebChromeClient();
        Uri[][] picked = new Uri[1][];
        // onShowFileChooser starts an ACTION_PICK screen for a result; the picked Uri comes back
        // to the callback as a one-element array.
        chrome.onShowFileChooser(web.fq_webView, v -> picked[0] = v, null);
        ShadowActivity.IntentForResult album = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File photo = new File(web.getCacheDir(), "me.png");
        assertTrue(photo.createNewFile());
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, picked[0]);

        // Starts as Uri.EMPTY so the null check proves the legacy openFileChooser callback ran,
        // with null on cancel.
        Uri[] old = {Uri.EMPTY};
        ((WanWebChromeClient) chrome).openFileChooser(v -> old[0] = v);
        album = shadowOf(web).getNextStartedActivityForResult();
        shadowOf(web).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertNull(old[0]);
    }

    private WebResourceRequest request(String url) {
        // A dynamic proxy that answers only getUrl (the given URL) and isForMainFrame (true); any
        // other method returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url)
                        : m.getName().equals("isForMainFrame") ? Boolean.TRUE : null);
    }

    /**
     * A download is saved under the app's external Downloads directory by its file name; a
     * main-frame load error shows the bundled 404 page only for a URL on the fixture domain.
     */
    @Test
    public void downloadAndErrorPageOfOwnDomainOnly() throws Exception {
        WebActivity web = open("service");
        shadowOf(web.fq_webView).getDownloadListener().onDownloadStart(base + "/img/gift.png", "", "", "image/png", 0);
        File file = new File(web.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gift.png");
        assertTrue(waitFor(() -> file.length() > 0));

        WebViewClient client = shadowOf(web.fq_webView).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "";
            }
        };
        for (String url : new String[]{"https://elsewhere.example/", base + "/page/gone"}) {
            client.onPageStarted(web.fq_webView, url, null);
            client.onReceivedError(web.fq_webView, request(url), error);
            // For the foreign URL the last loaded URL stays the page opened by open, so no error
            // page was loaded; for base/page/gone it is the asset 404.html.
            assertEquals(url.startsWith(base) ? "file:///android_asset/page/404.html" : base + "/home/index?page=service",
                    shadowOf(web.fq_webView).getLastLoadedUrl());
        }
        page(web, "closeErrorPage", "{}");
        assertTrue(waitFor(web::isFinishing));
    }

    private static boolean visitor() throws Exception {
        // Reads the private isVisitor flag of the LoginImpl instance by reflection.
        Field f = LoginImpl.class.getDeclaredField("isVisitor");
        f.setAccessible(true);
        return f.getBoolean(LoginImpl.getInstance());
    }

    /**
     * A quick login leaves the user a visitor; from the bind page, bindThirdPartyAccountSuccess
     * clears that flag, and accountBinding leaves it false after setIsVisitor("1").
     */
    @Test
    public void bindAccountPageEndsTheGuestState() throws Exception {
        Activity game = game();
        WanGame.getInstance().login(game);
        playLogin(game, "{\"type\":\"quick\"}");
        assertTrue(visitor());
        // The bind URL is the bind-account base URL with the SDK token appended, and the page
        // loads it unchanged.
        String url = Api.URL_SDK_BIND_ACCOUNT + SpUtil.getSdkToken();
        WebActivity.openWebbindAccount(game, url);
        WebActivity web = next(game, WebActivity.class);
        assertEquals(url, shadowOf(web.fq_webView).getLastLoadedUrl());
        page(web, "bindThirdPartyAccountSuccess", "{\"type\":\"facebook\"}");
        assertFalse(visitor());
        LoginImpl.getInstance().setIsVisitor("1");
        page(web, "accountBinding", "{}");
        assertFalse(visitor());
    }

    /**
     * Each login choice except "other" is logged as an app event; an empty URL passed to
     * openWebFloatView, and a WebActivity started with no URL, both end in a toast and nothing
     * shown.
     */
    @Test
    public void loginChoicesCountedEmptyUrlOpensNothing() {
        WebActivity web = open("login");
        List<Bundle> events = AppEventsLogger.getLoggedEvents();
        // Events logged earlier, such as any from opening the page, are skipped by taking the
        // sub-list from this size.
        int before = events.size();
        page(web, "showChooseLogin", "{}");
        for (String type : new String[]{"quick", "account", "facebook", "other"}) {
            page(web, "chooseLogin", "{\"type\":\"" + type + "\"}");
        }
        String names = "";
        for (Bundle event : events.subList(before, events.size())) {
            names += event.getString("_eventName") + " ";
        }
        // quick, account and facebook map to quick_login, account_login and fb_login; other adds
        // no event.
        assertEquals("choose_login_page quick_login account_login fb_login ", names);

        WebActivity.openWebFloatView(web, "");
        assertEquals("sever data error...", toast());
        assertNull(shadowOf(web).getNextStartedActivity());
        // Built with no intent extras, the activity toasts that the URL is null and is finishing.
        WebActivity blank = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("web url is null!", toast());
        assertTrue(blank.isFinishing());
    }
}
