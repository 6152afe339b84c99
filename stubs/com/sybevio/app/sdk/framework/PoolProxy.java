// Stand-in for the Pool framework: the base class of the channel proxy the framework loads and drives.
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Map;

public abstract class PoolProxy {
    // Set by the host (the game) before it drives the channel; every result comes back through them.
    public PoolSdkCallBackListener callBackListener;
    public PoolLoginListener loginListener;
    public PoolLogoutListener logoutListener;
    public PoolPayListener payListenter;
    public PoolExitListener exitListener;
    public PoolExitDialogListener exitDialogListener;
    // The custom string of the last login, handed back with its result.
    public String loginCustomString;
    // The Pool user id, set when PoolLoginChecker accepts a login.
    public String sdkUserId;

    public PoolLoginInfo createLoginInfo() {
        PoolLoginInfo info = new PoolLoginInfo();
        info.proxy = this;
        return info;
    }

    public String createPayCreateOrderUrl() {
        return PoolSdkConfig.getConfigByKey("pay_create_order_url");
    }

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void applicationStart(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void login(Activity activity, String custom);

    public abstract void pay(Activity activity, PoolPayInfo payInfo);

    public abstract void getChannelParams();

    public abstract void submitRoleData(Activity activity, PoolRoleInfo roleInfo);

    public abstract void showExitDialog(Activity activity);

    public abstract void onConfigurationChanged(Configuration configuration);

    public abstract void switchAccount(Activity activity);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean hasChannelCenter(Activity activity);

    public abstract void openChannelCenter(Activity activity);

    public abstract boolean hasLogout();

    public abstract void logout(Activity activity);

    public abstract boolean hasSwitchAccount();

    public abstract boolean hasExitDialog();

    public abstract void onNewIntent(Activity activity, Intent intent);

    public abstract void trackEvent(Context context, String eventType, Map<String, Object> eventValues);
}
