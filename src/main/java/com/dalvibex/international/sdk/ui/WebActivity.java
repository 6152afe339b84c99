/*
 * Hosts a WebView that shows the SDK's login, floating, pay, account-binding and Twitter pages.
 * The static openers pack a url, a page type and a JSON blob of extra data into the Intent, and
 * initView reads them back. initView also installs a page client, a download listener and a
 * file-chooser client. The page client tracks whether the current page belongs to the SDK; that
 * flag gates the JavaScript bridge, the loading dialog and a local 404 page. Pages call back
 * through AndroidForJs.H5GameMutually, which dispatches on an action string to close windows,
 * report login and pay outcomes, start third-party logins and record analytics events. Third-party
 * login results are returned to the page through callJsMethod. onActivityResult forwards results
 * to the login helpers and answers pending file-chooser callbacks, while doBack reports a cancel
 * that depends on the page type before finishing.
 */
package com.dalvibex.international.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.huawei.hms.jos.games.player.Player;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.OtherFunctionImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookLoginCallback;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookShareActivity;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginCallback;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiLoginCallback;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiSdk;
import com.dalvibex.international.sdk.othersdk.twitter.TwitterHelper;
import com.dalvibex.international.sdk.othersdk.twitter.TwitterLoginCallback;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.PhotoUtils;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ScreenUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;
import com.dalvibex.international.sdk.web.WanWebChromeClient;
import com.dalvibex.international.sdk.web.WanWebViewClient;
import com.dalvibex.international.sdk.web.WebHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    /**
     * Page types are stored under TAG_TYPE and compared with equals in doBack and the bridge.
     * Float and bind-account pages have no branch in doBack, so back on those pages only finishes.
     */
    public static final String TYPE_LOGIN = "WEB_LOGIN";
    public static final String TYPE_FLOAT = "WEB_FLOAT";
    public static final String TYPE_PAY = "WEB_PAY ";
    public static final String TYPE_BIND_ACCOUNT = "WEB_BIND_ACCOUNT";
    public static final String TYPE_TWITTER = "WEB_TWITTER";

    /**
     * Intent extra keys are written by openWebActivity and read in initView, so both sides must
     * use the same constants.
     */
    private static final String TAG_URL = "WEB_URL";
    private static final String TAG_TYPE = "WEB_TYPE";
    private static final String TAG_EXTRA = "WEB_EXTRA";

    /**
     * Created lazily on the first SDK page start and reused for every later load in this activity.
     */
    private ProgressDialog progressBar;
    private AndroidForJs androidForJs;
    /**
     * Set to true when an SDK page starts loading and consumed by the error callbacks. Because of
     * this, only the first main-frame error for that load swaps in the 404 page; closeErrorPage
     * also clears it.
     */
    private boolean isError = false;
    private volatile boolean isSdkPage = false; // only the SDK's own pages may use the bridge

    private String webType;
    /**
     * Holds the raw JSON from the page's loginSuccess action. Null or empty means no login has
     * completed, and doBack and loginClose treat that as a cancel or failure.
     */
    private String userInfo;
    /**
     * Holds the JSON string built by openWebActivity; it is handed to the page unchanged when the
     * page sends the getExtraData action.
     */
    private String extraData;   //传递额外的数据给H5

    /**
     * Each pending chooser callback is set back to null after it delivers a value, so every
     * chooser request is answered at most once.
     */
    private ValueCallback<Uri> uploadMessage;           //a版照片回调
    private ValueCallback<Uri[]> uploadMessageAboveL;   //l版照片回调

    /**
     * Obtained lazily in choosePhoto. While it is null, onActivityResult skips all file-chooser
     * handling.
     */
    private PhotoUtils photoUtils;

    /**
     * 打开浮窗视图activity
     */
    public static void openWebFloatView(Activity context, String floatUrl) {
        // Passes no caller extras, so the page receives only the shared fields that
        // openWebActivity adds.
        openWebActivity(context, floatUrl, TYPE_FLOAT, null);
    }

    /**
     * 打开登录视图activity
     */
    public static void openWebLoginView(Activity context, String logonUrl) {
        // Login pages skip the uid, nickname and role fields that openWebActivity adds for every
        // other type.
        openWebActivity(context, logonUrl, TYPE_LOGIN, null);
    }

    /**
     * 打开推特登陆界面
     */
    public static void openWebTwitter(Activity context, String twitterUrl) {
        openWebActivity(context, twitterUrl, TYPE_TWITTER, null);
    }

    /**
     * 打开绑定账号界面
     */
    public static void openWebbindAccount(Activity context, String bindAccountUrl) {
        openWebActivity(context, bindAccountUrl, TYPE_BIND_ACCOUNT, null);
    }

    /**
     * 打开支付视图activity
     */
    public static void openWebPayView(Activity context, String payUrl, PayInfo payInfo) {

        // 额外数据
        Map<String, Object> extraMap = new HashMap<>();
        // When payInfo is null the pay page still opens, just without an orderInfo key.
        if (payInfo != null) {
            extraMap.put("orderInfo", payInfo.getJson());
        }
        //打开视图的activity
        openWebActivity(context, payUrl, TYPE_PAY, extraMap);
    }

    /**
     * 打开web视图activity
     *
     * @param url   视图的url
     * @param type  视图类型, see {@link #TYPE_LOGIN}, {@link #TYPE_FLOAT},{@link #TYPE_PAY}
     * @param extra 额外数据
     */
    private static void openWebActivity(Activity context, String url, String type, Map<String, Object> extra) {

        // A null or empty url shows a toast and returns without starting the activity.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("sever data error...");
            return;
        }

        // 额外数据
        Map<String, Object> extraMap = new HashMap<>();
        // 全部额外添加
        if (extra != null) {
            // Caller extras go in first, so the shared keys put afterwards (token, appName,
            // show_ltd, language, country) override any caller key with the same name.
            extraMap.putAll(extra);
        }

        // not login type needs uid and roleInfo
        if (!type.equals(TYPE_LOGIN)) {
            // type must be non-null because equals is called on it; all the openers above pass
            // constants. Every page type except login receives the stored uid.
            extraMap.put("uid", SpUtil.getUserId());

            // facebook登录成功，把facebook的昵称给web
            if (LoginImpl.isFacebook) {
                // This branch runs only while LoginImpl.isFacebook is true. Both facebookLogin and
                // googleLogin set that flag on success.
                String facebookNickName = SpUtil.getFacebookNikeName();
                if (!TextUtils.isEmpty(facebookNickName)) {
                    extraMap.put("nikeName", facebookNickName);
                }
            }

            // If the stored role info fails to parse, the JSONException is printed and roleObj
            // stays null, so the roleInfo key is omitted and the page still opens.
            String roleInfo = SpUtil.getRoleInfo();
            JSONObject roleObj = null;
            try {
                roleObj = new JSONObject(roleInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (roleObj != null) {
                extraMap.put("roleInfo", roleObj);
            }
        }

        // 全部添加
        extraMap.put("token", SpUtil.getSdkToken());
        // Token, app name, logo flag, language and country are added for every page type, login
        // included.
        extraMap.put("appName", AppUtils.getAppName());
        extraMap.put("show_ltd", SpUtil.getLogoShow());

        // 添加语言相关字段
        extraMap.put("language", AppUtils.getLanguage());
        extraMap.put("country", AppUtils.getCountry());

        // The whole map is flattened into one JSON string because the Intent carries it as a
        // String extra; initView stores that string in extraData.
        String extraJson = JsonUtils.mapToJsonString(extraMap);

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TYPE, type);
        intent.putExtra(TAG_EXTRA, extraJson);
        // The activity is started without requesting a result. Outcomes reach the game through
        // LoginImpl, PayImpl and TwitterHelper instead.
        context.startActivity(intent);
    }

    /**
     * 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the view named wan_webView, which initView looks up next.
        setContentView(getLayoutId("wan_activity_common"));
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        //获取数据（url，type，extra）
        webType = getIntent().getStringExtra(TAG_TYPE);
        extraData = getIntent().getStringExtra(TAG_EXTRA);
        String url = getIntent().getStringExtra(TAG_URL);

        // A missing url closes the activity at once, before any WebView setup.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("web url is null!");
            finish();
            return;
        }

        //添加方法
        if (androidForJs == null) {
            // The bridge object is created once per activity instance and registered on the
            // WebView below.
            androidForJs = new AndroidForJs();
        }
        //设置客户端
        fq_webView = findViewById(getResId("wan_webView"));
        WebHelper.init(context, fq_webView);

        // 获取到web后（全透明）
        fq_webView.setBackgroundColor(Color.TRANSPARENT);
        //添加接口
        fq_webView.addJavascriptInterface(androidForJs, WebHelper.JsName);

        // Every navigation passes through onPageStarted. That method decides whether the page is
        // an SDK page, whether errors should swap in the 404 page, and whether to show the loading
        // dialog.
        fq_webView.setWebViewClient(new WanWebViewClient() {
            /**
             * 加载页面
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i("onPageStarted url:" + url);
                // Recomputed on every page start. It is true only for URLs under API_BASE followed
                // by a slash, or for packaged assets such as the local 404 page. A host that
                // merely begins with the same text as API_BASE fails the check, because the next
                // character must be a slash.
                isSdkPage = url.startsWith(Constants.API_BASE + "/") || url.startsWith("file:///android_asset/");

                // API_BASE is stripped of its scheme, so the contains checks below match both the
                // http and https forms of the host, wherever that text appears in the url.
                String doMainUrl = Constants.API_BASE.replace("https://", "").replace("http://", "");
                //如果是sdk需要的url，要加载错误信息，
                if (url.contains(doMainUrl)) {
                    // Only SDK-host loads arm the error handlers. Errors on other sites leave
                    // their page in place instead of loading the 404 page.
                    isError = true;
                } else {
                    isError = false;
                }

                // 不是本网站（SDK）访问的页面，不进行loading效果和非法访问处理
                if (!url.contains(doMainUrl)) {
                    // Pages outside the SDK host get no loading dialog and no Twitter callback
                    // check.
                    return;
                }

                //推特登陆成功 判断
                if (url.contains(doMainUrl) && TwitterHelper.isTwitterLoginCallback(url)) {
                    // The Twitter callback url is detected when it starts loading. Its data goes
                    // to TwitterHelper and the activity finishes, so the callback page is never
                    // shown.
                    TwitterHelper.loginSuccess(TwitterHelper.getTwitterLoginData(url));
                    finish();
                    return;
                }

                // 显示加载弹窗，取消时按返回处理
                if (progressBar == null) {
                    // The dialog can be cancelled with the back key but not by touching outside
                    // it. Cancelling runs doBack, so dismissing the spinner reports a cancel
                    // exactly as the back button does.
                    progressBar = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                    progressBar.setCanceledOnTouchOutside(false);
                    progressBar.setCancelable(true);
                    progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            doBack();
                        }
                    });
                }
                // dialogShow does nothing if the dialog is already showing, so repeated page
                // starts do not stack dialogs.
                dialogShow();
            }
            // 低于 23（错误的回调）
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Returns on API 23 and above, so the newer overload alone handles errors there
                // and the 404 swap is not applied twice for one failure.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                LogUtil.i(errorCode + " (api < 23) " + description);
                // 同一个错误，只显示一次
                if (isError) {
                    // isError is cleared before the 404 page loads, so a later error in the same
                    // load cannot trigger the swap again. When the asset page itself starts,
                    // onPageStarted also sets isError to false because the asset url lacks the SDK
                    // host.
                    isError = false;
                    // The 404 page is an asset, so isSdkPage is true for it and its closeErrorPage
                    // bridge call is accepted.
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
            }

            // 23 以上
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.i(error.getErrorCode() + " (api >= 23) " + error.getDescription().toString() + ", 是否请求主框架文档:" + request.isForMainFrame());
                // 同一个错误，只显示一次
                if (isError && request.isForMainFrame()) {
                    // Only main-frame failures replace the page. A failed image or script leaves
                    // the current page showing.
                    isError = false;
                    //　加载自定义的404页面
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
                // The dialog is dismissed for every reported error, including subresource
                // failures, and onPageFinished dismisses it again once the page completes.
                dialogDismiss();
            }
            // 完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成
                dialogDismiss();
            }
        });

        // Download links are passed to FileUtils.download instead of being navigated. The user
        // agent, content type and length are ignored.
        fq_webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                //自定义处理
                ToastUtil.showShort("downloading...");
                FileUtils.download(url);
            }
        });

        fq_webView.setWebChromeClient(new WanWebChromeClient() {
            //a版
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // The legacy openFileChooser overloads store a single-Uri callback; the API 21+
                // path below stores an array callback instead.
                uploadMessage = valueCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            //l版本
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true claims the chooser request. The platform then expects the
                // callback to be invoked once, which onActivityResult does with the photo or with
                // null.
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                return true;
            }
        });

        // The url loads only after every client is installed, so the first page start already goes
        // through the handlers above.
        fq_webView.loadUrl(url);
    }

    /**
     * 关闭弹窗
     */
    private void dialogDismiss() {

        //页面已销毁时不操作弹窗
        if (context == null || context.isDestroyed() || context.isFinishing()) {
            // Page and error callbacks can arrive while the activity is finishing or destroyed,
            // and in that state the dialog is left alone.
            return;
        }

        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    //打开弹窗
    private void dialogShow() {

        //页面已销毁时不操作弹窗
        if (context == null || context.isDestroyed() || context.isFinishing()) {
            return;
        }

        // Only an existing dialog is shown. Before the first SDK page start, progressBar is null
        // and this does nothing.
        if (progressBar != null && !progressBar.isShowing()) {
            progressBar.show();
        }
    }

    /**
     * 选择照片
     */
    private void choosePhoto() {
        if (photoUtils == null) {
            // One instance is reused for the life of the activity. Making it non-null here is what
            // turns on result handling in onActivityResult.
            photoUtils = PhotoUtils.getInstance(context);
        }
        photoUtils.openAlbum();
    }

    /**
     * facebook登陆接口
     */
    private void facebookLogin(final String type) {
        // One map is shared by both callbacks. It carries the page's own type value back so the
        // page can match the reply, with result 1 for success and 0 for failure.
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);
        // The Facebook result arrives through onActivityResult, which forwards every result to
        // FacebookSdk.
        FacebookSdk.login(this, new FacebookLoginCallback() {
            @Override
            public void onSuccess(String token, String facebookNickName) {
                map.put("userToken", token);
                map.put("result", 1);
                // facebook昵称返回给web
                if (!TextUtils.isEmpty(facebookNickName)) {
                    map.put("nikeName", facebookNickName);
                }
                //调用callJs
                String info = JsonUtils.mapToJsonString(map);
                // The flag makes later non-login pages receive the saved Facebook nickname in
                // their extra data.
                LoginImpl.isFacebook = true;
                LogUtil.i("facebook login success====");
                // The first argument names the JavaScript function the page must define; here the
                // page receives the JSON built above.
                callJsMethod("facebookLoginResult", info);
            }

            @Override
            public void onError(String msg) {
                LogUtil.i("facebookLogin onError:" + msg);
                // A failed login replies with only type and result 0.
                map.put("result", 0);
                String info = JsonUtils.mapToJsonString(map);

                callJsMethod("facebookLoginResult", info);
            }
        });
    }

    /**
     * 推特登陆
     */
    private void twitterLogin(final String type, String url) {
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);
        // The login url comes from the page's twitterLogin JSON rather than from Constants.
        TwitterHelper.login(context, url, new TwitterLoginCallback() {
            @Override
            public void onSuccess(Map<String, Object> loginMap) {
                // Helper keys are merged before result is set, so result is always 1 here, even if
                // loginMap has its own result key; a type key in loginMap would replace the page's
                // type.
                map.putAll(loginMap);
                map.put("result", 1);
                String info = JsonUtils.mapToJsonString(map);
                callJsMethod("twitterLoginResult", info);
            }

            @Override
            public void onError(String msg) {
                map.put("result", 0);
                String info = JsonUtils.mapToJsonString(map);
                callJsMethod("twitterLoginResult", info);
            }
        });
    }

    /**
     * Google登录
     */
    private void googleLogin(final String type) {
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);
        GoogleLoginHelper.googleLogin(context, new GoogleLoginCallback() {
            @Override
            public void onSuccess(String token) {
                map.put("userToken", token);
                map.put("result", 1);
                //调用callJs
                String info = JsonUtils.mapToJsonString(map);
                // This sets the same isFacebook flag as the Facebook path, so Google users also
                // receive any stored Facebook nickname on later pages.
                LoginImpl.isFacebook = true;
                LogUtil.i("google login success====");
                callJsMethod("googleLoginResult", info);
            }

            @Override
            public void onError(String msg) {
                map.put("result", 0);
                String info = JsonUtils.mapToJsonString(map);
                callJsMethod("googleLoginResult", info);
            }
        });
    }

    /**
     * HUAWEI登录
     */
    private void huaweiLogin(final String type) {
        final Map<String, Object> map = new HashMap<>(20);
        map.put("type", type);

        HuaWeiSdk.login(context, new HuaWeiLoginCallback() {
            @Override
            public void onSuccess(Player player) {
                //调用callJs
                LogUtil.i("huawei login success====");
                map.put("result", 1);
                // Player id, level, signature timestamp and signature are sent to the page along
                // with result 1.
                map.put("playerId", player.getPlayerId());
                map.put("playerLevel", player.getLevel());
                map.put("timestamp", player.getSignTs());
                map.put("playerSign", player.getPlayerSign());

                String info = JsonUtils.mapToJsonString(map);
                LogUtil.i("huaweiLoginResult" + " info:" + info);
                callJsMethod("huaweiLoginResult", info);
            }

            @Override
            public void onError(String msg) {
                //调用callJs
                map.put("result", 0);
                LogUtil.i("huawei login fail====");
                String info = JsonUtils.mapToJsonString(map);
                callJsMethod("huaweiLoginResult", info);
            }
        });
    }

    /**
     * activity 的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to all three login helpers before the photo handling,
        // whatever the requestCode.
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
        GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
        HuaWeiSdk.onLoginActivityResult(context, requestCode, resultCode, data);
        try {
            //A 单文件
            if (photoUtils != null && photoUtils.isSuccess(requestCode, resultCode, data)) {
                // On success the photo path becomes a file Uri. If both callbacks are pending, the
                // array callback is preferred and the single one is left unanswered.
                Uri path = Uri.fromFile(new File(photoUtils.getPhotoPath()));
                if (uploadMessageAboveL != null) {
                    Uri[] results = new Uri[]{path};
                    uploadMessageAboveL.onReceiveValue(results);
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(path);
                    uploadMessage = null;
                }
            }

            //A B  L 取消操作
            if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data)) {
                // Any result for which isSuccess is false, including a cancelled album, answers
                // both pending callbacks with null so the WebView can accept a later chooser
                // request.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        } catch (Exception e) {
            // Any exception from the photo handling is logged and swallowed, so
            // super.onActivityResult still runs.
            LogUtil.i("get photo Exception");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理返回按钮
     */
    private void doBack() {
        // On a login page, back reports a failure only when no loginSuccess JSON was stored.
        // Unlike loginClose, it does not deliver the stored result.
        if (webType.equals(TYPE_LOGIN)) {
            if (TextUtils.isEmpty(userInfo)) {
                LoginImpl.getInstance().loginFailed("cancel");
            }
        } else if (webType.equals(TYPE_PAY)) {
            // Pay pages report cancel to PayImpl on every back press.
            PayImpl.getInstance(context).payError("cancel");

        } else if (webType.equals(TYPE_TWITTER)) {
            TwitterHelper.loginError("cancel");
        }
        // Every page type finishes here, including float and bind-account pages, which report
        // nothing.
        finish();
    }

    /**
     * 系统back 键的事件
     */
    @Override
    public void onBackPressed() {
        // The system back key and a cancelled loading dialog both end up in doBack.
        doBack();
    }

    public class AndroidForJs {
        @JavascriptInterface
        public void H5GameMutually(String action, final String json) {
            // Runs on the WebView's JavaScript thread, which is why UI work below is posted with
            // runOnUiThread. The action and its payload are logged before the SDK-page gate is
            // checked.
            LogUtil.i("--> " + action);
            LogUtil.i(json);
            // Calls from pages outside the SDK host or packaged assets are dropped.
            if (!isSdkPage) {
                return;
            }
            // Unknown actions fall through the switch and are ignored.
            switch (action) {
                case "closeLoginWindow":
                    loginClose("cancel");
                    break;

                case "closeFloatWindow":
                    //支付的浮窗
                    if (webType.equals(TYPE_PAY)) {
                        payCancel();
                    }
                    //其它的浮窗，手动关闭浮窗
                    else {
                        closeWebView();
                    }
                    break;

                case "closePayWindow":
                    payCancel();
                    break;

                case "loginSuccess":
                    // Only stores the JSON. The login is reported when the window closes, through
                    // loginClose.
                    userInfo = json;
                    break;

                case "bindThirdPartyAccountSuccess":
                    // The type field from the page is passed on to LoginImpl as the bound account
                    // kind.
                    String qdType = JsonUtils.getStringValue(json, "type");
                    LoginImpl.getInstance().bindAccountSucc(qdType);
                    break;

                case "screenshot":
                    screenshot(json);
                    break;

                case "facebookLogin":
                    String type = JsonUtils.getStringValue(json, "type");
                    facebookLogin(type);
                    break;

                case "twitterLogin":
                    String twitterType = JsonUtils.getStringValue(json, "type");
                    String twitterUrl = JsonUtils.getStringValue(json, "url");
                    twitterLogin(twitterType, twitterUrl);
                    break;

                case "googleLogin":
                    String googleLoginType = JsonUtils.getStringValue(json, "type");
                    googleLogin(googleLoginType);
                    break;

                case "huaweiLogin":
                    String huaweiLoginType = JsonUtils.getStringValue(json, "type");
                    huaweiLogin(huaweiLoginType);
                    break;

                case "copy":
                    // The content field from the page is copied.
                    String info = JsonUtils.getStringValue(json, "content");
                    LogUtil.i(info);
                    copy(info);
                    break;

                case "otherSdkLoginError":
                    // Signs out of both Facebook and Google when the page reports a third-party
                    // login error.
                    FacebookSdk.logout();
                    GoogleLoginHelper.signOut();
                    break;

                case "switchUser":
                    logout();
                    break;

                case "googlePay":
                    JsonUtils.getStringValue(json, "productId");
                    JsonUtils.getStringValue(json, "orderId");
                    break;

                case "paySuccess":
                    //支付成功，参数orderId，currencyCode和amount
                    LogUtil.i("web paySuccess...");
                    // A purchase is counted only when amount is non-empty. currencyCode and
                    // orderId are passed as read, and the event is tagged with the source "web".
                    String amount = JsonUtils.getStringValue(json, "amount");
                    String orderId = JsonUtils.getStringValue(json, "orderId");
                    String currencyCode = JsonUtils.getStringValue(json, "currencyCode");
                    if (!TextUtils.isEmpty(amount)) {
                        EventCountUtil.paySuccess(amount, currencyCode, orderId, "web");
                        LogUtil.i("counted :" + orderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
                    } else {
                        LogUtil.i("web paySuccess: amount is null");
                    }
                    break;

                case "tokenInvaild":
                    // The token is marked invalid and the activity finishes without reporting a
                    // login or pay cancel.
                    LoginImpl.getInstance().setTokenInVail();

                    finish();
                    break;

                case "getExtraData":
                    // This is how the page receives the launch data: it asks for it and gets
                    // extraData back through the getExtraData JavaScript function.
                    callJsMethod("getExtraData", extraData);
                    break;

                case "closeErrorPage":
                    // 关闭错误页面（404）
                    isError = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doBack();
                        }
                    });
                    break;

                case "facebookShare":
                    String msg = JsonUtils.getStringValue(json, "msg");
                    String url = JsonUtils.getStringValue(json, "url");
                    // msg and url from the page are passed to the share screen. Only success is
                    // reported back to the page; cancel and error are only logged.
                    FacebookShareActivity.openFacebookShareView(context, msg, url, new FbShareCallback() {
                        @Override
                        public void onSuccess(String postId) {
                            LogUtil.i("分享成功");
                            //分享成功后，需要回调H5
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Builds the string javascript:facebookShareSuccess('') and
                                    // loads it on the UI thread, calling the page function with an
                                    // empty argument.
                                    String jsMethod = String.format("javascript:%s('%s')", "facebookShareSuccess", "");
                                    fq_webView.loadUrl(jsMethod);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            LogUtil.i("分享取消");

                        }

                        @Override
                        public void onError(String msg) {
                            LogUtil.i("分享失败：" + msg);
                        }
                    });
                    break;

                case "showChooseLogin":
                    // Records that the login chooser was shown; nothing is sent back to the page.
                    EventCountUtil.openLoginPage();
                    break;

                case "chooseLogin":
                    // quick, account and facebook map to click events; any other type, google
                    // included, is only logged.
                    String loginType = JsonUtils.getStringValue(json, "type");
                    LogUtil.i("********* login choose type : " + loginType + " *********");
                    if ("quick".equals(loginType)) {
                        EventCountUtil.fastLoginClick();
                    } else if ("account".equals(loginType)) {
                        EventCountUtil.accountLoginClick();
                    } else if ("facebook".equals(loginType)) {
                        EventCountUtil.fBLoginClick();
                    }
                    break;

                case "accountBinding":
                    OtherFunctionImpl.getInstance().guestBindingSuccess();
                    break;
            }
        }

        /**
         * 登陆相关
         */
        public void loginClose(String failMsg) {
            // Example: the page sends loginSuccess and then closeLoginWindow, so userInfo is
            // non-empty and the success path runs. With no stored login, failMsg ("cancel" from
            // the bridge) goes to loginFailed.
            if (!TextUtils.isEmpty(userInfo)) {
                loginSuccess(userInfo);
            } else {
                LoginImpl.getInstance().loginFailed(failMsg);
            }
            closeWebView();
        }

        //支付取消
        private void payCancel() {
            // Reports cancel to PayImpl first, then posts finish to the UI thread.
            PayImpl.getInstance(context).payError("cancel");
            closeWebView();
        }

        //手动关闭浮窗
        private void closeWebView() {
            // finish is posted to the UI thread because the bridge calls this from the JavaScript
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        //登陆成功
        private void loginSuccess(String userInfo) {

            //是新用户(点击登录)
            String isNewUser = JsonUtils.getStringValue(userInfo, "isNewUser");
            // Every field is read from the stored JSON string by key.
            String uid = JsonUtils.getStringValue(userInfo, "uid");
            String timeStamp = JsonUtils.getStringValue(userInfo, "timestamp");
            String sign = JsonUtils.getStringValue(userInfo, "sign");
            String isShowFloat = JsonUtils.getStringValue(userInfo, "isShowFloat");
            String loginType = JsonUtils.getStringValue(userInfo, "loginType");

            LogUtil.i("isNewUser:" + isNewUser + " \nuid:" + uid + " \ntimeStamp:" + timeStamp + " \nsign:" + sign +
                    " \nisShowFloat:" + isShowFloat + " \nloginType:" + loginType);

            // Registration and per-type success events fire only when isNewUser is the string "1".
            // Returning users produce none, and unknown login types produce no type event.
            if ("1".equals(isNewUser)) {
                EventCountUtil.registerSuccess(uid);
                if (TextUtils.isEmpty(loginType)) {
                    LogUtil.e("no login type...");
                } else {
                    LogUtil.i("********* login type : " + loginType + " *********");
                    if ("quick".equals(loginType)) {
                        EventCountUtil.fastLoginSuccess();
                    } else if ("account".equals(loginType)) {
                        EventCountUtil.accountLoginSuccess();
                    } else if ("facebook".equals(loginType)) {
                        EventCountUtil.fBLoginSuccess();
                    } else if ("google".equals(loginType)) {
                        EventCountUtil.googleLoginSuccess();
                    }
                }

            }

            //是否是游客
            String isGuest = JsonUtils.getStringValue(userInfo, "isGuest");
            // The raw isGuest string is passed on unparsed.
            LoginImpl.getInstance().setIsVisitor(isGuest);

            // 存入uid
            SpUtil.setUserId(uid);
            //组装登陆成功数据
            UserInfo user = new UserInfo();
            // Only sign, timestamp and uid go into the UserInfo handed to LoginImpl; the other
            // fields are used for events and the float flag.
            user.setSign(sign);
            user.setTimeStamp(timeStamp);
            user.setUid(uid);
            //登陆回调
            boolean isShow = !TextUtils.isEmpty(isShowFloat) && "1".equals(isShowFloat);
            // isShow is true only when isShowFloat is exactly "1"; for example, "0" or a missing
            // field gives false.
            LoginImpl.getInstance().loginSuccess(user, isShow);
        }

        private void screenshot(String json) {

            // With storage permission the screen is captured and saved at once. Without it,
            // permission is requested, and a toast is shown first when
            // shouldShowRequestPermissionRationale returns false.
            if (PermissionHelper.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                Bitmap bitmap = ScreenUtils.screenShot(context, false);
                FileUtils.saveImage(bitmap);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    context,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                //请求授权
                PermissionHelper.requestPermission(context, PermissionHelper.REQUEST_WRITE_EXTERNAL_STORAGE, "android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                ToastUtil.showShort(context.getString(ResourceUtil.getResStr("wan_toast_permission_storage")));
                PermissionHelper.requestPermission(context, PermissionHelper.REQUEST_WRITE_EXTERNAL_STORAGE, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }

        private void logout() {
            // switchUser only tells LoginImpl that the user logged out; the activity stays open.
            LoginImpl.getInstance().logoutSuccess();
        }
    }
}
