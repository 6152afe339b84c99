/*
 * Robolectric tests that drive the SDK's third-party sign-in and share flows the way the web page
 * and the game call them. Most tests send an action to the login WebActivity through the fixture's
 * page helper, answer the screen it starts for a result, and then read the JavaScript callback the
 * page receives. Before each test, the game's onCreate and login run, so each test starts with a
 * fresh WebActivity and an empty queue of started screens. The answer, js and shared helpers
 * consume what they read (started intents, the last evaluated script), so consecutive checks in
 * one test each see only their own call.
 */
package com.dalvibex.international.sdk.othersdk;

import static android.app.Activity.*;
import static com.dalvibex.international.sdk.WanFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;

import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.callback.*;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.othersdk.facebook.*;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.twitter.TwitterHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.*;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.huawei.hms.support.account.AccountAuthManager;
import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.security.MessageDigest;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private Activity game;
    private WebActivity web;
    /**
     * Records callback outcomes in call order so a test can assert a whole sequence in one
     * toString comparison, e.g. "[error, ok, error, error]".
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void before() throws Exception {
        start();
        // Signs out of Facebook first, so an access token left by an earlier test cannot let
        // facebookLogin skip its login screen.
        LoginManager.getInstance().logOut();
        game = game();
        WanGame.getInstance().onCreate(game);
        WanGame.getInstance().login(game);
        // Calling login on the game opens the WebActivity that the page actions below are sent to.
        web = next(game, WebActivity.class);
        // Empties the game's started-screen queue, so later checks on game see only what the test
        // itself starts.
        shadowOf(game).clearNextStartedActivities();
    }

    @After
    public void after() {
        stop();
        // Drops any user callback so it does not outlive this test on the WanGame instance.
        WanGame.getInstance().setUserCallback(null);
    }

    /** The screen `from` started for a result answers as the other app would; its request. */
    private static Intent answer(Activity from, int resultCode, Intent data) {
        // Takes the pending for-result request off the queue and clears the rest, so a later call
        // sees only newer requests; the result is then delivered for that same intent, as the
        // started app would return it.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).clearNextStartedActivities();
        shadowOf(from).receiveResult(request, resultCode, data);
        return request;
    }

    private static WebView view(Activity page) {
        return page.findViewById(ResourceUtil.getResId("wan_webView"));
    }

    /** The page's JS function `fn` is called: the values of `keys` in its JSON argument (then forgotten). */
    private static String js(Activity page, String fn, String... keys) throws Exception {
        String[] js = new String[1];
        // Polls until the last evaluated script is a call to fn, e.g. "facebookLoginResult(...)";
        // the "" + turns a null script into "null" so startsWith does not throw.
        assertTrue(waitFor(() -> (js[0] = "" + shadowOf(view(page)).getLastEvaluatedJavascript()).startsWith(fn + "(")));
        // Evaluating an empty script replaces the remembered one, so the next js call cannot match
        // this same callback again.
        view(page).evaluateJavascript("", null);
        // Strips "fn(" and the closing parenthesis, leaving the argument, which is a quoted JSON
        // string literal.
        String arg = js[0].substring(fn.length() + 1, js[0].length() - 1);
        // The tokenizer unquotes the string literal, and its content is then parsed as the JSON
        // object.
        JSONObject r = new JSONObject((String) new JSONTokener(arg).nextValue());
        String out = "" + r.get("result");
        // Appends each requested key's value after result, space-separated, e.g. "1 Ann login
        // <token>" for result 1, nikeName Ann, type login and the user token.
        for (String k : keys) out += " " + r.get(k);
        return out;
    }

    private void login(String action, int resultCode, Intent data) {
        // Sends the action with type login, then answers the sign-in screen it started with the
        // given result.
        page(web, action, "{\"type\":\"login\"}");
        answer(web, resultCode, data);
    }

    @Test
    public void facebookLoginFetchesTheNicknameOnceAndCachesIt() throws Exception {
        login("facebookLogin", RESULT_OK, LoginManager.signedInResult("fb1", "Ann"));
        // Expected: result 1, the Graph nickname, the request type echoed as login, and the
        // current Facebook token.
        assertEquals("1 Ann login " + AccessToken.getCurrentAccessToken().getToken(),
                js(web, "facebookLoginResult", "nikeName", "type", "userToken"));
        // A valid token skips the login screen and keeps the cached name; an empty cache asks Graph again.
        GraphRequest.profiles.put("fb1", "Bob");
        page(web, "facebookLogin", "{}");
        assertNull(shadowOf(web).getNextStartedActivityForResult());
        assertEquals("1 Ann", js(web, "facebookLoginResult", "nikeName"));
        SpUtil.setFacebookNikeName("");
        page(web, "facebookLogin", "{}");
        assertEquals("1 Bob", js(web, "facebookLoginResult", "nikeName"));
        // The server refused the third-party login: both sign out.
        login("googleLogin", RESULT_OK, GoogleSignIn.signedInResult("g2"));
        // Consumes the Google callback so it is not left as the last script for later reads.
        js(web, "googleLoginResult");
        page(web, "otherSdkLoginError", "{}");
        assertFalse(FacebookSdk.isLogin());
        assertNull(GoogleSignIn.getLastSignedInAccount(web));
    }

    /**
     * Both a cancelled dialog and an OK result carrying an error extra report result 0.
     */
    @Test
    public void facebookCancelAndErrorAnswerZero() throws Exception {
        login("facebookLogin", RESULT_CANCELED, null);
        assertEquals("0", js(web, "facebookLoginResult"));
        login("facebookLogin", RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("0", js(web, "facebookLoginResult"));
    }

    @Test
    public void googleLoginUsesTheConfigClientIdAndRevokes() throws Exception {
        Intent data = GoogleSignIn.signedInResult("g1");
        page(web, "googleLogin", "{}");
        // answer returns the sign-in request, whose serverClientId extra carries the configured
        // client id.
        assertEquals("1001-wan.apps.googleusercontent.com", answer(web, RESULT_OK, data).getStringExtra("serverClientId"));
        assertEquals("1 " + data.getStringExtra("idToken"), js(web, "googleLoginResult", "userToken"));
        // A failed sign-in answers the page.
        login("googleLogin", RESULT_CANCELED, null);
        assertEquals("0", js(web, "googleLoginResult"));
        // revokeAccess hands its task to the listener; the single entry shows one successful
        // completion.
        new GoogleLoginHelper().revokeAccess(t -> got.add("revoked " + t.isSuccessful()));
        assertEquals("[revoked true]", got.toString());
        // With an empty server client id, googleLogin starts no sign-in screen.
        GoogleLoginHelper.setGoogleServerClientId("");
        page(web, "googleLogin", "{}");
        assertNull(shadowOf(web).getNextStartedActivityForResult());
    }

    /**
     * Twitter sign-in runs in a second WebActivity that loads the page's url; it ends when that
     * view starts loading the server's /v4/tw callback, whose oauth_token and oauth_verifier go
     * back to the first page, while pressing back answers 0.
     */
    @Test
    public void twitterLoginEndsOnTheRedirectAndBackCancels() throws Exception {
        String json = "{\"url\":\"https://w.io/oauth\"}";
        page(web, "twitterLogin", json);
        WebActivity twitter = next(web, WebActivity.class);
        WebView view = view(twitter);
        assertEquals("https://w.io/oauth", shadowOf(view).getLastLoadedUrl());
        String back = server.baseUrl() + "/v4/tw?oauth_token=t1&oauth_verifier=v1";
        // Calling onPageStarted with the callback URL is enough to end the flow: the screen is
        // finishing right after.
        shadowOf(view).getWebViewClient().onPageStarted(view, back, null);
        assertTrue(twitter.isFinishing());
        assertEquals("1 t1 v1", js(web, "twitterLoginResult", "oauth_token", "oauth_verifier"));
        page(web, "twitterLogin", json);
        next(web, WebActivity.class).onBackPressed();
        assertEquals("0", js(web, "twitterLoginResult"));
    }

    /**
     * Traced sequence: no Twitter app installed gives error; with it installed a tweet screen
     * starts whose text joins message and link with a space; RESULT_OK gives ok, RESULT_CANCELED
     * error, and a link that is not a URL error.
     */
    @Test
    public void twitterShareNeedsTheAppAndAnswersThroughActivityResult() {
        TwitterShareCallback callback = new TwitterShareCallback() {
            public void onSuccess() { got.add("ok"); }
            public void onError() { got.add("error"); }
        };
        TwitterHelper.shareTwitter(game, "Hi", "https://w.io/i", callback);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        shadowOf(game.getPackageManager()).installPackage(app);
        TwitterHelper.shareTwitter(game, "Hi", "https://w.io/i", callback);
        IntentForResult tweet = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("Hi https://w.io/i", tweet.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The result is routed through WanGame.onActivityResult with the request code of the
        // started share screen.
        WanGame.getInstance().onActivityResult(tweet.requestCode, RESULT_OK, null);
        WanGame.getInstance().onActivityResult(tweet.requestCode, RESULT_CANCELED, null);
        TwitterHelper.shareTwitter(game, "Hi", "not a url", callback);
        assertEquals("[error, ok, error, error]", got.toString());
    }

    @Test
    public void huaweiLoginHandsThePlayerToThePage() throws Exception {
        login("huaweiLogin", RESULT_OK, AccountAuthManager.signedInResult("hw1"));
        // Expected: result 1, player id hw1, player level 1, a 13-digit timestamp and a
        // 44-character Base64 signature ending in one padding character.
        assertTrue(js(web, "huaweiLoginResult", "playerId", "playerLevel", "timestamp", "playerSign")
                .matches("1 hw1 1 \\d{13} [\\w+/]{43}="));
        login("huaweiLogin", RESULT_CANCELED, null);
        assertEquals("0", js(web, "huaweiLoginResult"));
    }

    /** The share screen `from` opens gets the share dialog's answer and closes; the link and hashtag shared. */
    private static String shared(Activity from, int resultCode, Intent data) {
        FacebookShareActivity screen = next(from, FacebookShareActivity.class);
        Intent dialog = answer(screen, resultCode, data);
        assertTrue(screen.isFinishing());
        return dialog.getStringExtra("link") + " " + dialog.getStringExtra("hashtag");
    }

    /**
     * A page share with a link starts the share screen; an empty url starts nothing.
     */
    @Test
    public void facebookShareFromThePage() throws Exception {
        page(web, "facebookShare", "{\"msg\":\"#wan\",\"url\":\"https://w.io/s\"}");
        assertEquals("https://w.io/s #wan", shared(web, RESULT_OK, new Intent().putExtra("postId", "p1")));
        // Success arrives as a loaded javascript: URL rather than through evaluateJavascript, so
        // js cannot read it.
        assertTrue(waitFor(() -> "javascript:facebookShareSuccess('')".equals(shadowOf(view(web)).getLastLoadedUrl())));
        page(web, "facebookShare", "{\"msg\":\"#wan\",\"url\":\"\"}");
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    /**
     * onCreate reports code 11 "success"; share results come back as 1104 with the post id, or
     * 1204 with "cancel" or the dialog's error text.
     */
    @Test
    public void poolChannelSharesTheConfiguredContentAndLink() throws Exception {
        PoolProxyChannel channel = (PoolProxyChannel) PoolSdkHelper.loadChannel();
        channel.callBackListener = (code, msg) -> got.add(code + " " + msg);
        channel.onCreate(game);
        assertTrue(waitFor(() -> got.remove("11 success")));
        PoolSdkConfig.setConfig("facebook_share_content", "#pool");
        PoolSdkConfig.setConfig("facebook_share_link", "https://w.io/pool");
        // With a null argument, showShareView takes both link and hashtag from PoolSdkConfig.
        channel.showShareView(null);
        assertEquals("https://w.io/pool #pool", shared(game, RESULT_OK, new Intent().putExtra("postId", "p2")));
        Map<Object, Object> url = Collections.singletonMap("url", "https://w.io/f");
        // showShareFacebookView takes its link from the map's url entry, while the hashtag still
        // comes from the configured content.
        channel.showShareFacebookView(url);
        assertEquals("https://w.io/f #pool", shared(game, RESULT_CANCELED, null));
        channel.showShareFacebookView(url);
        shared(game, RESULT_OK, new Intent().putExtra("error", "offline"));
        // A map with no url starts no share screen and adds no callback entry, so the list ends
        // with three entries.
        channel.showShareFacebookView(new HashMap<>());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[1104 p2, 1204 cancel, 1204 offline]", got.toString());
    }

    @Test
    public void friendsPageHomePageAndKeyHash() throws Exception {
        WanGame.getInstance().init(game, new InitCallback() {
            public void onSuccess() { got.add("init"); }
            public void onError(String msg) { }
        });
        assertTrue(waitFor(() -> got.contains("init")));
        FacebookSdk.openFacebookFriendsView(game);
        // After init, the friends page opens at the base URL's friends path with the SDK token
        // appended; an empty friends URL opens nothing.
        assertEquals(Api.BASE_URL + "/page/friends?type=facebook&token=" + SpUtil.getSdkToken(),
                shadowOf(game).getNextStartedActivity().getStringExtra("WEB_URL"));
        SpUtil.setFacebookFriendsUrl("");
        FacebookSdk.openFacebookFriendsView(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 3002850;
        FacebookSdk.toFbHomePage(game, "wanpage");
        assertEquals("https://www.facebook.com/wanpage", shadowOf(game).getNextStartedActivity().getDataString());
        shadowOf(game.getPackageManager()).installPackage(fb);
        FacebookSdk.toFbHomePage(game, "wanpage");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/wanpage",
                shadowOf(game).getNextStartedActivity().getDataString());

        // Gives the game package one signature built from the hex text 3082; getKeyHash must
        // return the Base64 SHA digest of those two bytes plus a trailing newline.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature("3082")};
        byte[] sha = MessageDigest.getInstance("SHA").digest(new byte[]{0x30, (byte) 0x82});
        assertEquals(Base64.getEncoder().encodeToString(sha) + "\n", FacebookSdk.getKeyHash(game));
    }
}
