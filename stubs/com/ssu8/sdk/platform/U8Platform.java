// Stand-in for the U8 platform: init, sign-in, account center, role data, pay and exit of the channel.
package com.ssu8.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowInsets;

import com.ssu8.sdk.PayParams;
import com.ssu8.sdk.U8SDK;
import com.ssu8.sdk.UserExtraData;
import com.ssu8.sdk.plugin.U8User;
import com.ssu8.sdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class U8Platform {
    // The channel's own pages; each answers through the activity's onActivityResult.
    // A result Intent carries "account" (the signed-in account), and may carry "userType" and "extraData".
    public static final String ACTION_LOGIN = "com.ssu8.sdk.LOGIN";
    public static final String ACTION_CENTER = "com.ssu8.sdk.ACCOUNT_CENTER";
    public static final String ACTION_PAY = "com.ssu8.sdk.PAY";
    public static final int REQUEST_LOGIN = 8801, REQUEST_CENTER = 8802, REQUEST_PAY = 8803;
    // Pay result codes (the bridge only logs them).
    public static final int PAY_SUCCESS = 6, PAY_FAILED = 7;

    private static U8Platform instance;
    // openIds issued, by account; ids count both openIds and orders
    private static final Map<String, String> openIds = new HashMap<>();
    private static int ids;

    private Activity activity;
    private U8InitListener listener;
    private JSONObject params;
    private String initError;
    private boolean inited;
    private UToken user;
    private long loginAt;
    private String order;

    public static U8Platform getInstance() {
        if (instance == null) {
            instance = new U8Platform();
        }
        return instance;
    }

    /** Registers the game's listener for this launch; nothing is initialised until initSDK. */
    public void init(Activity activity, U8InitListener listener) {
        this.activity = activity;
        this.listener = listener;
        params = new JSONObject();
        initError = null;
        inited = false;
        user = null;
        U8SDK.getInstance().setContext(activity, params);
    }

    /** JSON params from the game; each key overrides the config of the same name. */
    public void setupWithParams(String dataString) {
        try {
            params = new JSONObject(dataString);
            initError = null;
            U8SDK.getInstance().setContext(activity, params);
        } catch (JSONException e) {
            initError = "bad params: " + dataString;
        }
    }

    public void initSDK(Activity activity) {
        this.activity = activity;
        for (String key : new String[]{"appId", "appKey", "subKey"}) {
            if (initError == null && U8SDK.getInstance().getConfig(key).isEmpty()) {
                initError = "missing " + key;
            }
        }
        inited = initError == null;
        listener.onInitResult(inited ? 1 : 2, inited ? "init ok" : initError);
    }

    public void login(Activity activity) {
        if (!inited) {
            listener.onLoginResult(5, null);
            return;
        }
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra("appId", U8SDK.getInstance().getConfig("appId")), REQUEST_LOGIN);
    }

    public void showAccountCenter() {
        activity.startActivityForResult(new Intent(ACTION_CENTER)
                .putExtra("openId", user == null ? null : user.getOpenId()), REQUEST_CENTER);
    }

    public void logout() {
        user = null;
        listener.onLogout();
    }

    public void submitExtraData(UserExtraData data) {
        Log.d("U8SDK", "submitExtraData " + data + " for " + (user == null ? null : user.getOpenId()));
    }

    /** Issues an order and opens the channel's pay page for it. */
    public void pay(Activity activity, PayParams payParams) {
        order = "order" + (++ids);
        Intent intent = new Intent(ACTION_PAY).putExtra("orderId", order);
        for (Map.Entry<String, String> e : payParams.values.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    /** The channel's exit dialog when it has one (confirm closes the game), else the game's own exit. */
    public void exitSDK(U8ExitListener exitListener) {
        if (!U8User.getInstance().isSupport("exit")) {
            exitListener.onGameExit();
            return;
        }
        new AlertDialog.Builder(activity).setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Whether the window sits under a display cutout. */
    public boolean isHairScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** A session older than the "sessionHours" config must sign in again. */
    public void checkSession() {
        long max = Long.parseLong(U8SDK.getInstance().getConfig("sessionHours")) * 3600000L;
        if (user != null && SystemClock.elapsedRealtime() - loginAt > max) {
            user = null;
            listener.onForceRelogin();
        }
    }

    /** Answers of the channel's pages (see the request codes). */
    public void onResult(int requestCode, int resultCode, Intent data) {
        String account = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("account") : null;
        if (requestCode == REQUEST_LOGIN) {
            if (account == null) {
                listener.onLoginResult(5, null);
            } else {
                listener.onLoginResult(4, signIn(account, data, false));
            }
        } else if (requestCode == REQUEST_CENTER && resultCode == Activity.RESULT_OK) {
            // another account switches; none means the user signed out there
            if (account == null) {
                logout();
            } else {
                listener.onSwitchAccount(signIn(account, data, true));
            }
        } else if (requestCode == REQUEST_PAY) {
            boolean paid = resultCode == Activity.RESULT_OK;
            listener.onPayResult(paid ? PAY_SUCCESS : PAY_FAILED, (paid ? "paid " : "unpaid ") + order);
        }
    }

    private UToken signIn(String account, Intent data, boolean switchAccount) {
        String openId = openIds.get(account);
        if (openId == null) {
            openId = "u8_" + (++ids);
            openIds.put(account, openId);
        }
        U8SDK sdk = U8SDK.getInstance();
        long timestamp = System.currentTimeMillis() / 1000;
        String sign;
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((openId + timestamp + sdk.getConfig("appKey")).getBytes("UTF-8"));
            sign = String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String extra = data.getStringExtra("extraData");
        user = new UToken(switchAccount, U8User.getInstance().isSupport("showAccountCenter"),
                data.getIntExtra("userType", 1), openId, timestamp, sign, sdk.getConfig("subKey"),
                extra == null ? "" : extra);
        loginAt = SystemClock.elapsedRealtime();
        return user;
    }
}
