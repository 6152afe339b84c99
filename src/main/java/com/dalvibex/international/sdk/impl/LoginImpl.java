package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.floatview.FloatWindow;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.firebase.FirebasePushHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

/**
 * Login state: opens the login page, and reports its outcome, logout and an expired token to
 * the game's UserCallback on the main thread.
 */
public class LoginImpl {

    /**
     * Set when the player signed in through a third party (Facebook or Google).
     */
    public static boolean isFacebook = false;

    private static LoginImpl instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UserCallback userCallback;
    private Activity activity;
    private boolean isVisitor;

    public static LoginImpl getInstance() {
        if (instance == null) {
            synchronized (LoginImpl.class) {
                if (instance == null) {
                    instance = new LoginImpl();
                }
            }
        }
        return instance;
    }

    public void setUserCallback(UserCallback userCallback) {
        this.userCallback = userCallback;
    }

    /**
     * Gets a login token from the server and opens the login page with it.
     */
    public void login(final Activity activity) {
        this.activity = activity;
        WanRequestHelper.getToken(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                String token = JsonUtils.getStringValue(data, "token");
                SpUtil.setSdkToken(token);
                WebActivity.openWebLoginView(activity, Api.URL_SDK_HOME + token);
            }

            @Override
            public void onHttpError(String msg) {
                loginFailed(msg);
            }
        });
    }

    public String getUid() {
        return SpUtil.getUserId();
    }

    public void setIsVisitor(String isGuest) {
        isVisitor = "1".equals(isGuest);
    }

    /**
     * Tells the game, then starts the pending-purchase checks, the push token upload and, when
     * asked, the float icon.
     */
    public void loginSuccess(final UserInfo userInfo, final boolean showFloat) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("login success, uid: " + userInfo.getUid());
                if (userCallback != null) {
                    userCallback.onLoginSuccess(userInfo);
                }
                PayImpl payImpl = PayImpl.getInstance(activity);
                payImpl.cancelTimerTask();
                payImpl.startTimerTask();
                uploadPushToken();
                if (showFloat) {
                    FloatWindow.getInstance().show(activity);
                }
            }
        });
    }

    public void loginFailed(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("login failed: " + msg);
                if (userCallback != null) {
                    userCallback.onLoginError(msg);
                }
            }
        });
    }

    // Uploads the push token while its status says it is not yet on the server.
    private void uploadPushToken() {
        final FirebasePushHelper pushHelper = FirebasePushHelper.getInstance();
        if (!pushHelper.getTokenStatus()) {
            return;
        }
        pushHelper.getSpToken(new FirebasePushHelper.OnGetPushTokenListener() {
            @Override
            public void onSuccess(String token) {
                WanRequestHelper.setFirebasePushToken(activity, token, new HttpCallback() {
                    @Override
                    public void onHttpSuccess(String data) {
                        pushHelper.saveTokenStatus(false);
                    }

                    @Override
                    public void onHttpError(String msg) {
                        LogUtil.e("push token upload error: " + msg);
                    }
                });
            }
        });
    }

    /**
     * A third-party account was bound to this account: it is no longer a guest.
     */
    public void bindAccountSucc(String type) {
        LogUtil.i("bind account success: " + type);
        isVisitor = false;
    }

    /**
     * The server no longer accepts the token: the game must log in again.
     */
    public void setTokenInVail() {
        endSession();
    }

    /**
     * The player switched user: third-party sessions end too.
     */
    public void logoutSuccess() {
        FacebookSdk.logout();
        GoogleLoginHelper.signOut();
        isFacebook = false;
        SpUtil.setUserId("");
        endSession();
    }

    private void endSession() {
        SpUtil.setSdkToken("");
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatWindow.getInstance().remove();
                if (activity != null) {
                    PayImpl.getInstance(activity).cancelTimerTask();
                }
                if (userCallback != null) {
                    userCallback.onLogout();
                }
            }
        });
    }
}
