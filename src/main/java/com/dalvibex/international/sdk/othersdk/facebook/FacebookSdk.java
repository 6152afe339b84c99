/*
 * Wraps the Facebook Android SDK in static methods for app-event logging (purchases, registration,
 * custom events), login with a nickname lookup, link sharing, opening a Facebook page, and a
 * friends web view. Login and sharing both register their callbacks on one lazily created
 * CallbackManager, so the host activity must pass its results to onActivityResult here for those
 * callbacks to run. The ShareDialog is a static field, created once by whichever of
 * registerShareListener or share runs first. After the first Graph request the nickname is cached
 * in SpUtil, so a later login with a valid token needs no network call.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONObject;

/**
 * FB SDK 简单封装
 */
public class FacebookSdk {
    /**
     * Shared by the login and share callbacks; it stays null until getCallbackManager first runs,
     * and until then onActivityResult ignores every result.
     */
    private static CallbackManager callbackManager = null;
    /**
     * Built once with the first activity passed in and kept for all later calls.
     */
    private static ShareDialog shareDialog = null;

    public static CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * fb统计支付成功
     * @param price 金额
     * @param order 订单号
     * @param currency 币种
     * @param type 类型
     */
    public static void paySuccess(String price, String order, String currency, String type) {
        // Any exception here, such as an unparseable price or an unknown currency code, is caught
        // and printed, so the purchase is simply not logged.
        try {
            String appId = AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));
            AppEventsLogger logger = AppEventsLogger.newLogger(AppUtils.getContext(), appId);
            // For example "US$9.99" becomes "9.99". A price with no digits becomes "", parseDouble
            // then throws, and the catch below handles it.
            price = getPrice(price);
            String uid = LoginImpl.getInstance().getUid();
            setLog("facebook count: " + uid + " " + type + " " + order + " "
                    + BigDecimal.valueOf(Double.parseDouble(price)) + " " + Currency.getInstance(currency));
            Bundle bundle = new Bundle();
            bundle.putString("order_id", order);
            bundle.putString("uid", uid);
            bundle.putString("type", type);
            bundle.putString("time", String.valueOf(System.currentTimeMillis()));
            // Currency.getInstance needs an ISO 4217 code such as "USD". A null code throws
            // NullPointerException and an unknown code throws IllegalArgumentException; both land
            // in the catch.
            logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(price)), Currency.getInstance(currency), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only ASCII digits (48–57) and '.', e.g. "$12.50" gives "12.50". Null or empty input
     * gives "0". Input with no digits gives "", which Double.parseDouble rejects.
     */
    private static String getPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return "0";
        }
        StringBuilder strPrice = new StringBuilder();
        for (int i = 0; i < price.length(); i++) {
            char temp = price.charAt(i);
            if (temp >= 48 && temp <= 57) {
                strPrice.append(temp);
            } else if (temp == '.') {
                strPrice.append(temp);
            }
        }
        return strPrice.toString();
    }

    /**
     * fb统计注册
     * @param uId userId
     */
    public static void registerSuccess(String uId) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method", "Account");
        bundle.putString("uid", uId);
        bundle.putString("time", String.valueOf(System.currentTimeMillis()));
        // Goes through eventCount, and this bundle has no valueToSum, so the event is logged
        // without a value.
        eventCount("fb_mobile_complete_registration", bundle);
    }
    /**
     * Fb 自定义事件统计
     * @param eventName 事件名称
     * @param param 事件参数
     */
    public static void eventCount(String eventName, Bundle param) {
        // A null or empty event name logs nothing.
        if (TextUtils.isEmpty(eventName))
            return;

        String facebookAppId = AppUtils.getContext().getResources().getString(ResourceUtil.getResStr("facebook_app_id"));
        if (param != null) {
            // A valueToSum entry is used only when it is stored as a Double. It is removed from
            // the caller's Bundle and sent as the event value, so {valueToSum: 4.5, level: "3"}
            // logs value 4.5 with parameters {level: "3"}. A valueToSum stored as a String or
            // Integer stays in the bundle as an ordinary parameter.
            if (param.containsKey("valueToSum") && param.get("valueToSum") instanceof Double) {
                double valueToSum = param.getDouble("valueToSum");
                param.remove("valueToSum");
                setLog("valueToSum: "+valueToSum);
                AppEventsLogger.newLogger(AppUtils.getContext(), facebookAppId).logEvent(eventName, valueToSum, param);
            } else {
                AppEventsLogger.newLogger(AppUtils.getContext(), facebookAppId).logEvent(eventName, param);
            }
        } else {
            // With no bundle, only the event name is logged.
            AppEventsLogger.newLogger(AppUtils.getContext(), facebookAppId).logEvent(eventName);
        }
        setLog("facebook count event: "+eventName);
    }
    /**
     * Hashes each signing certificate with SHA-1 and Base64-encodes it. With several signatures
     * only the last hash is returned, and "" is returned on failure. The DEFAULT flag adds a
     * trailing newline to the result.
     */
    public static String getKeyHash(Activity mActivity) {
        String keyHash = "";
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the MessageDigest, so compute it only once
                byte[] digest = md.digest();
                setLog("签名密钥散列: " + Base64.encodeToString(digest, Base64.DEFAULT));
                keyHash = Base64.encodeToString(digest, Base64.DEFAULT);
            }
        } catch (Exception e) {
            setLog("签名密钥散列失败: " + e.getMessage());
            e.printStackTrace();
        }
        return keyHash;
    }

    /**
     * Must be called from the activity that hosts login or sharing, because both flows report back
     * through this CallbackManager.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if (callbackManager == null){
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 登录
     * @param mActivity 上下文
     * @param facebookCallback 登录回调
     */
    public static void login(Activity mActivity, final FacebookLoginCallback facebookCallback) {
        if (facebookCallback == null) {
            setLog("Login: param loginCallback id null");
            return;
        }
            // A current, unexpired token skips the login UI. The cached nickname is returned at
            // once, or it is fetched through Graph if none is cached.
            if (isLogin()) {
                String nikeName = SpUtil.getFacebookNikeName();
                if (TextUtils.isEmpty(nikeName)) {
                    getNikeName(facebookCallback);
                } else {
                    facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), nikeName);
                }
                return;
            }

        // The login result comes back later through onActivityResult, and it reaches the callback
        // registered on the next line.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A reported success still counts as an error when no valid current token exists
                // afterwards.
                if (isLogin()) {
                    getNikeName(facebookCallback);
                } else {
                    facebookCallback.onError("fb未登录或者账号token已过期");
                }
            }

            @Override
            public void onCancel() {
                facebookCallback.onError("登录取消");
            }

            @Override
            public void onError(FacebookException error) {
                facebookCallback.onError("登录失败：" + error.toString());
            }
        });
    }
    private static void getNikeName(final FacebookLoginCallback facebookCallback){

        // Requests the "me" node asynchronously with fields id, name and email. When the response
        // carries no JSON object, the nickname stays "".
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                setLog("getNikeName response: "+response.toString());
                String nikeName = "";
                if (object != null){
                    setLog("getNikeName object: "+object);
                    nikeName = object.optString("name");
                }
                // An empty name is cached as well. This does no harm, because login treats an
                // empty cached name as missing and fetches it again.
                SpUtil.setFacebookNikeName(nikeName);
                // The token is read again when the request completes, not when it starts.
                facebookCallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), nikeName);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * fb是否已登录
     * @return false 未登录
     */
    public static boolean isLogin(){
        // An expired token counts as not logged in.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    public static void logout(){
        // LoginManager.logOut runs only for a valid token, so an expired token is left in place.
        if (isLogin()){
            LoginManager.getInstance().logOut();
            setLog("logout: facebook");
        }
    }

    /**
     * Each outcome is passed to shareCallback when it is non-null, and then mActivity is finished,
     * so the activity hosting the share closes on success, cancel or error.
     */
    public static void registerShareListener(final Activity mActivity, final FbShareCallback shareCallback){
        if (shareDialog == null) {
            shareDialog = new ShareDialog(mActivity);
        }
        shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                setLog("fb分享成功>>>>>> ");
                if (shareCallback != null) {
                    shareCallback.onSuccess(result.getPostId());
                }
                mActivity.finish();
            }

            @Override
            public void onCancel() {
                setLog("fb分享取消>>>>>> ");
                if (shareCallback != null)
                    shareCallback.onCancel();
                mActivity.finish();
            }

            @Override
            public void onError(FacebookException error) {
                if (shareCallback != null)
                    shareCallback.onError(error.getMessage());
                setLog("fb分享失败");
                mActivity.finish();
            }
        });

    }
    public static void toFbHomePage(Activity activity, String mFacebookPageId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // If nothing can handle the URI, startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse(getFacebookPageURL(activity, mFacebookPageId)));
        activity.startActivity(intent);
    }

    /**
     * 获取所要打开facebook的url地址 （动态判断facebook的版本）
     *
     * @param mFacebookPageId    提供要打开的主页的facebook页面的ID
     */
    private static String getFacebookPageURL(Context context, String mFacebookPageId) {
        String mFacebookUrl = "https://www.facebook.com/" + mFacebookPageId;
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of the Facebook app use this string
                return "fb://facewebmodal/f?href=" + mFacebookUrl;
            } else { //older versions have used this URI scheme
                return "fb://page/" + mFacebookPageId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("生成标准的可用于跳转fb主页的url失败，用普通的url，报错msg: " + e.getMessage());
            return mFacebookUrl;
        }
    }
    public static void share(Activity activity, String msg, String dataUrl){
        LogUtil.i("FacebookSdk share url: "+dataUrl);
        try {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()

                    .setContentUrl(Uri.parse(dataUrl))
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(msg).build())
                    .build();
            if (shareDialog == null){
                shareDialog = new ShareDialog(activity);
            }
            // When canShow is false nothing is shown and no share callback runs, so the hosting
            // activity stays open.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareDialog.show(activity, linkContent);
            }
        }catch (Exception e){
            LogUtil.i("FacebookSdk share error: "+e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * fb好友邀请
     * @param mActivity 上下文
     */
    public static void openFacebookFriendsView(Activity mActivity){
        String shareUrl = SpUtil.getFacebookFriendsUrl();
        if (TextUtils.isEmpty(shareUrl)) {
            setLog("friendsUrl url is null...");
            return;
        }
        // The stored value is a path appended to Api.BASE_URL. The token is added with "&", so the
        // result is a valid query only if the stored path already has a query part.
        shareUrl = Api.BASE_URL+shareUrl+"&token="+SpUtil.getSdkToken();
        WebActivity.openWebFloatView(mActivity, shareUrl);
    }
    private static void setLog(String msg) {
        // Every message from this class is logged under this one tag.
        String TAG = "facebook_sdk";
        LogUtil.d(TAG, msg);
    }

}
