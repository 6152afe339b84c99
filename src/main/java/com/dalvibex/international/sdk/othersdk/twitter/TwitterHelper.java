/*
 * Handles Twitter login through a web page and Twitter sharing through the installed Twitter app.
 * The callbacks are kept in static fields, so results that arrive later reach them: the login
 * redirect URL is passed back to loginSuccess or loginError, and the share result comes back
 * through onActivityResult. login must therefore come before loginSuccess or loginError, and
 * shareTwitter before onActivityResult.
 */
package com.dalvibex.international.sdk.othersdk.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.dalvibex.international.sdk.callback.TwitterShareCallback;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TwitterHelper {

    private static TwitterLoginCallback loginCallback;
    private static TwitterShareCallback shareCallback;

    private static final int TWITTER_SHARE_CODE = 1111;

    // check twitter login callback
    public static boolean isTwitterLoginCallback(String url){
        // Both query keys must be present for a URL to count as the login redirect.
        return url.contains("oauth_token=") && url.contains("oauth_verifier=");
    }

    /**
     * 解析字，获取所需的数据
     */
    public static Map<String, Object> getTwitterLoginData(String url) {

        // Parses the query after '?', e.g. "cb?oauth_token=a&oauth_verifier=b&x=1" gives
        // {oauth_token=a, oauth_verifier=b}. Without '?' indexOf gives -1, so the whole URL is
        // parsed. A pair like "k=" splits to one element and is skipped.
        String[] pairs =url.substring(url.indexOf("?")+1).split("&");

        Map<String, Object> mapData = new HashMap<>();
        for (String s : pairs) {
            String[] keyAndValue = s.split("=");
            if(keyAndValue.length == 2) {
                if (keyAndValue[0].equals("oauth_token") || keyAndValue[0].equals("oauth_verifier")) {
                    mapData.put(keyAndValue[0], keyAndValue[1]);
                }
            }
        }

        return mapData;
    }

    /**
     * 加载URL
     */
    public static void login(final Activity context, String url,  TwitterLoginCallback twitterLoginCallback) {
        loginCallback = twitterLoginCallback;
        WebActivity.openWebTwitter(context, url);

    }

    public static void loginSuccess(Map<String, Object> data) {
        // Only the two OAuth keys are ever stored, so fewer than two entries means one is missing
        // and the callback is not called.
        if (data == null || data.size() < 2)
            return;
        if(loginCallback != null)
            loginCallback.onSuccess(data);
    }

    public static void loginError(String msg) {
        if(loginCallback != null)
            loginCallback.onError(msg);
    }

    /**
     * 分享结果通知游戏
     */
    public static void shareTwitter(Activity context, String title, String url,
                                                final TwitterShareCallback twitterShareCallback) {
        shareCallback = twitterShareCallback;
        // Sharing goes only through the Twitter app package; if it is absent the share fails at
        // once.
        if (checkAppInstall("com.twitter.android", context)) {
            try {
                //开启推特的APP
                Intent intent = new TweetComposer.Builder(context)
                        .text(title)
                        .url(new URL(url))
                        .createIntent();
                // The request code lets onActivityResult recognise this share's result.
                context.startActivityForResult(intent, TWITTER_SHARE_CODE);
            } catch (Exception e) {
                shareCallback.onError();
                e.printStackTrace();
            }

        } else {
            LogUtil.e("请先安装 Twitter ...");
            shareCallback.onError();
        }
    }

    //检测是否安装apk
    public static boolean checkAppInstall(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Other request codes are ignored, so the host activity can forward every result here. Any
        // result other than RESULT_OK is reported as an error.
        if (requestCode == TWITTER_SHARE_CODE){
            if(resultCode == Activity.RESULT_OK) {
                LogUtil.e("onActivityResult, Twitter share success ");
                shareCallback.onSuccess();
            } else{
                LogUtil.e("onActivityResult, Twitter share user canceled");
                shareCallback.onError();
            }
        }
    }

}
