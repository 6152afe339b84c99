/*
 * Exposes the SDK to the game as a singleton whose methods hand each call to the login, pay, role,
 * float-icon and tracker helpers. The game relays its activity lifecycle here. onCreate sets up
 * Firebase, counts an app open for Adjust, Facebook and AppsFlyer, and reads the Google client id
 * and store type from config. onRestart starts the pending-purchase timer and onStop cancels it,
 * and onDestroy removes the float icon and releases pay and Google state. init stores the server's
 * settings in SpUtil, and login outcomes reach the game only through the UserCallback set with
 * setUserCallback.
 */
package com.dalvibex.international.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.floatview.FloatWindow;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.othersdk.adjust.AdjustHelper;
import com.dalvibex.international.sdk.othersdk.appsfly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookShareActivity;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.twitter.TwitterHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.Map;

/**
 * The SDK facade the game calls.
 */
public class WanGame {
    /**
     * Created on the first getInstance call; the class holds no other state, so the instance only
     * routes calls.
     */
    private static WanGame instance;

    /**
     * Double-checked: the lock is taken only while instance is still null, so later calls return
     * without synchronizing.
     */
    public static WanGame getInstance() {
        if (instance == null) {
            synchronized (WanGame.class) {
                if (instance == null) {
                    instance = new WanGame();
                }
            }
        }
        return instance;
    }

    /**************************** lifecycle ****************************/

    public void onCreate(Activity activity) {
        LogUtil.showSdkInfo();
        FirebaseHelper.onCreate(activity);
        // Firebase counts its app open itself; the other trackers count theirs here.
        EventCountUtil.openApp(EventCountUtil.TYPE_ADJUST);
        EventCountUtil.openApp(EventCountUtil.TYPE_FACEBOOK);
        EventCountUtil.openApp(EventCountUtil.TYPE_APPSFLYER);
        // Read at create time so that Google sign-in uses this build's server client id.
        GoogleLoginHelper.setGoogleServerClientId(ConfigUtil.instance().getConfigString("googleServerClientId"));
        // Which store pays (PayImpl.STORE_TYPE_*) is a per-build setting.
        String storeType = ConfigUtil.instance().getConfigString("storeType");
        // An unset storeType leaves PayImpl's store type as it is; a value such as "2" selects
        // store type 2, and a non-numeric value makes parseInt throw NumberFormatException out of
        // onCreate.
        if (!TextUtils.isEmpty(storeType)) {
            PayImpl.getInstance(activity).setStoreType(Integer.parseInt(storeType));
        }
    }

    public void onStart(Activity activity) {
        LogUtil.d("onStart");
    }

    public void onResume(Activity activity) {
        LogUtil.d("onResume");
        // Adjust starts here on the first resume if its app token is configured; otherwise nothing
        // happens.
        AdjustHelper.onResume();
    }

    public void onPause(Activity activity) {
        AdjustHelper.onPause();
    }

    /**
     * Back in the foreground: pending purchases are checked again while logged in.
     */
    public void onRestart(Activity activity) {
        // An empty token means no one is logged in, because logout and an expired token both clear
        // it, so no purchase check is started.
        if (!TextUtils.isEmpty(SpUtil.getSdkToken())) {
            PayImpl.getInstance(activity).startTimerTask();
        }
    }

    public void onStop(Activity activity) {
        // Paired with onRestart, so the purchase checks run only while the activity is in the
        // foreground.
        PayImpl.getInstance(activity).cancelTimerTask();
    }

    public void onDestroy(Activity activity) {
        FirebaseHelper.onDestroy();
        FloatWindow.getInstance().remove();
        // Ends the purchase timer and drops PayImpl's cached data when the game activity goes
        // away.
        PayImpl.getInstance(activity).destroyTimerTask();
        PayImpl.getInstance(activity).clearCache();
        GoogleLoginHelper.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The game must forward its own onActivityResult here; both the Facebook and Twitter
        // helpers receive every result.
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
        TwitterHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**************************** account ****************************/

    /**
     * Registers the device with the server and keeps the settings it returns.
     */
    public void init(Activity activity, final InitCallback initCallback) {
        // The four reply fields are stored in SpUtil before onSuccess runs, so they are already in
        // place when the game hears that init succeeded.
        WanRequestHelper.init(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                SpUtil.setSdkCache(JsonUtils.getStringValue(data, "sdk_cache"));
                SpUtil.setPayOfflineUrl(JsonUtils.getStringValue(data, "pay_offline_url"));
                SpUtil.setLogoShow(JsonUtils.getStringValue(data, "show_ltd"));
                SpUtil.setFacebookFriendsUrl(JsonUtils.getStringValue(data, "facebook_friends_url"));
                LogUtil.i("init success");
                initCallback.onSuccess();
            }

            @Override
            public void onHttpError(String msg) {
                // Nothing is stored on failure, and the message reaches the game unchanged.
                initCallback.onError(msg);
            }
        });
    }

    public void setUserCallback(UserCallback userCallback) {
        // Must be set before login: LoginImpl skips the callback while none is set.
        LoginImpl.getInstance().setUserCallback(userCallback);
    }

    public void login(Activity activity) {
        LoginImpl.getInstance().login(activity);
    }

    public void logout(Activity activity) {
        // Signs out of Facebook and Google, clears the stored uid and token, removes the float
        // icon and calls the game's onLogout on the main thread.
        LoginImpl.getInstance().logoutSuccess();
    }

    public void setRoleInfo(Activity activity, int type, RoleInfo roleInfo) {
        // type is one of RoleImpl's TYPE_ROLE_* values (1 create, 2 enter, 3 level up) and is
        // written into roleInfo's map.
        RoleImpl.setRoleInfo(activity, type, roleInfo);
    }

    public void pay(Activity activity, PayInfo payInfo, PayCallback payCallback) {
        PayImpl.getInstance(activity).pay(payInfo, payCallback);
    }

    /**
     * Asks the player to confirm; the callback runs only on confirm.
     */
    public void exit(Activity activity, final ExitCallback exitCallback) {
        // Cancel only closes the dialog, and neither button ends the activity, so the game must do
        // that in onSuccess.
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtil.getResStr("wan_tips_exit"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitCallback.onSuccess();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**************************** share and events ****************************/

    public void facebookShare(Activity activity, String msg, String url, FbShareCallback callback) {
        // The share runs in FacebookShareActivity, which reports its outcome through callback.
        FacebookShareActivity.openFacebookShareView(activity, msg, url, callback);
    }

    public void countFaceBookEvent(String eventName, Bundle bundle) {
        FacebookSdk.eventCount(eventName, bundle);
    }

    public void countAppsFlyerEvent(String eventName, Map<String, Object> values) {
        AppsFlyHelper.eventCount(eventName, values);
    }
}
