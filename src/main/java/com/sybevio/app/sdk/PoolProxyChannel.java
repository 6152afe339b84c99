/*
 * Connects the PoolProxy framework to the WanGame SDK: lifecycle, login, logout, payment, exit and
 * share calls are forwarded to WanGame, and its callbacks are turned into the framework's listener
 * calls. Login success from WanGame goes through loginCheck to a PoolLoginChecker, and pay first
 * creates a server order, then matches a product id and only then opens WanGame payment.
 * submitRoleData and trackEvent turn game data into named events that sdkEvent sends to both
 * WanGame event counters, with onceTrace keeping per-install flags in a preferences file. onCreate
 * must run before anything that reads mContext, and submitRoleData before pay or an af_purchase
 * event, because those read the stored role.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.othersdk.appsfly.AppsFlyHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance obtained through getInstance; the activity, the last role and the event
 * preferences name are the state its callbacks share.
 */
public class PoolProxyChannel extends PoolProxy {
    /**
     * Activity from the latest onCreate; showShareView, showShareFacebookView and getSdkEventSp
     * all read it, so they need onCreate to have run first.
     */
    private Activity mContext;
    private static PoolProxyChannel instance;
    /**
     * True when the "isFirstOpen" preference was absent at applicationStart; the stored flag is
     * then written false.
     */
    private boolean isFirstOpen;
    /**
     * Preferences file that holds onceTrace flags and the last purchase day.
     */
    private String eventSpFileName = "ks_wd_event_file";
    /**
     * Last role passed to submitRoleData; pay and the af_purchase branch of trackEvent read it.
     */
    private PoolRoleInfo mPoolRoleInfo;

    /**
     * Creates the instance lazily under the class lock; the second null check stops two threads
     * that both passed the first check from each building one.
     */
    public static PoolProxyChannel getInstance() {
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private, so code outside this package gets the object through getInstance.
     */
    PoolProxyChannel() {
    }

    /**
     * This hook and the ones down to onDestroy only hand the activity to the matching WanGame
     * lifecycle call.
     */
    @Override
    public void onStart(Activity activity) {
        WanGame.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        WanGame.getInstance().onStop(activity);
    }

    @Override
    public void onResume(Activity activity) {
        WanGame.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        WanGame.getInstance().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        WanGame.getInstance().onRestart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        WanGame.getInstance().onDestroy(activity);
    }


    @Override
    public void applicationStart(Application application) {
        SdkManager.init();
        // AppsFlyHelper is set up only when SdkManager reports it usable after SdkManager.init.
        if (SdkManager.isAppsFlyUsable()) {
            AppsFlyHelper.init(application);
        }
        SharedPreferences preferences = application.getSharedPreferences("isFirstOpen", Context.MODE_PRIVATE);
        // The read defaults to true and the flag is then written false on every start, so only a
        // start with no stored flag sees true; apply writes it asynchronously.
        isFirstOpen = preferences.getBoolean("isFirstOpen", true);
        preferences.edit().putBoolean("isFirstOpen",false).apply();
    }

    @Override
    public void onCreate(Activity activity) {
        // Stored before WanGame init because the event preferences and share methods read this
        // activity later.
        mContext = activity;
        // Marked as initialised before the WanGame init result is known.
        PoolSdkHelper.hasInit = true;
        WanGame.getInstance().onCreate(activity);
        // Init outcome reaches the game as code 11 with "success" or -11 with "failed".
        WanGame.getInstance().init(activity, new InitCallback() {
            @Override
            public void onSuccess() {
                PoolProxyChannel.this.callBackListener.poolSdkCallBack(11, "success");
            }

            @Override
            public void onError(String msg) {
                PoolSdkLog.logInfo("init error:"+msg);
                PoolProxyChannel.this.callBackListener.poolSdkCallBack(-11, "failed");
            }
        });

        // Login success hands uid, sign and timestamp to loginCheck for server verification; login
        // errors go to loginListener and logout to logoutListener.
        WanGame.getInstance().setUserCallback(new UserCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                final String uid = userInfo.getUid();
                final String sign = userInfo.getSign();
                final String timesp = userInfo.getTimeStamp();
                loginCheck(uid, sign, timesp);
            }

            @Override
            public void onLoginError(String error) {
                PoolSdkLog.logInfo(error);
                loginListener.onLoginFailed(error);
            }

            @Override
            public void onLogout() {
                PoolProxyChannel.this.logoutListener.onLogoutSuccess();
            }

        });
    }

    @Override
    public void login(Activity activity, String custom) {
        //每次调用登录前 将custom字段存储到loginCustomString对象中
        loginCustomString = custom;
        // WanGame answers asynchronously through the UserCallback set in onCreate; loginCheck
        // reads loginCustomString then, so the latest login call's value is the one used.
        WanGame.getInstance().login(activity);
    }

    /**
     * 登录验证
     */
    private void loginCheck(String uid, String sign, String timesp) {
        // WanGame's sign becomes the token and its uid the openId; the user name is always blank.
        PoolLoginInfo loginInfo = createLoginInfo();
        loginInfo.setToken(sign);
        loginInfo.setTimestamp(timesp);
        loginInfo.setOpenId(uid);

        // 防止游戏的自定义字段丢失 切记请按照下面的格式传值 方便登录后回调游戏自定义字段
        loginInfo.setCustom(loginCustomString);
        loginInfo.setUserName("");

        PoolLoginChecker loginChecker = new PoolLoginChecker(loginInfo,
                loginListener);
        // 检验用户合法性
        loginChecker.startCheck();

        // Counted once the check starts, not after it succeeds, so every WanGame login success
        // fires eow_login.
        sdkEvent("eow_login");
    }

    /**
     * 订单生成
     */
    @Override
    public void pay(final Activity activity, final PoolPayInfo poolPayInfo) {
        // 创建生成订单对象
        PoolPayCreateOrder payCreateOrder = new PoolPayCreateOrder(poolPayInfo, sdkUserId,
                createPayCreateOrderUrl());
        // 生成sdk订单
        payCreateOrder.createOrder(activity, new PoolPayOrderListener() {
            // Runs after the server order exists; its query id goes in extraInfo and its posted
            // amount as the money value.
            @Override
            public void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo) {
                PayInfo payInfo = new PayInfo();
                payInfo.setExtraInfo(poolOrderInfo.getQueryId());
                payInfo.setMoney(poolOrderInfo.getPostAmount());
                // Can be null when no product matches; it is logged and passed on as is.
                String proId = getProductIdByAmountAndProductName(poolOrderInfo, poolPayInfo);
                Log.i("poolsdk - proId:", "" + proId);
                payInfo.setProductId(proId);
                payInfo.setProductName(poolPayInfo.getProductName());
                payInfo.setDesc(poolPayInfo.getProductDesc());
                payInfo.setRoleInfo(getRoleInfo(mPoolRoleInfo));
                WanGame.getInstance().pay(activity, payInfo, new PayCallback() {
                    @Override
                    public void onSuccess() {
                        // Success reports a fixed message; both failure paths pass the game's
                        // custom field and the error text.
                        if (payListenter != null) {
                            payListenter.onPaySuccess("支付成功");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (payListenter != null) {
                            payListenter.onPayFailed(poolPayInfo.getCustom(), error);
                        }
                    }
                });
            }

            @Override
            public void onCreateOrderFailed(String error) {
                if (payListenter != null) {
                    payListenter.onPayFailed(poolPayInfo.getCustom(), error);
                }
            }
        });
    }

    /**
     * Chooses a key of the order's products JSON whose "amount" equals the requested amount,
     * ignoring case; one match is returned as is, several are narrowed by "name". Example:
     * {"p1":{"amount":"6","name":"A"},"p2":{"amount":"6","name":"B"}} with amount 6 and name B
     * returns p2. No match, no name match, a null productName with several matches, or a
     * JSONException gives null.
     */
    private String getProductIdByAmountAndProductName(PoolPayOrderInfo poolOrderInfo, PoolPayInfo poolPayInfo) {
        String products = poolOrderInfo.getProducts();
        String amount = poolPayInfo.getAmount();
        String productName = poolPayInfo.getProductName();
        try {
            JSONObject jsonObject = new JSONObject(products);
            Iterator<String> iterator = jsonObject.keys();
            List<String> list = new ArrayList<>();
            while (iterator.hasNext()){
                String key = iterator.next();
                JSONObject product = jsonObject.getJSONObject(key);
                String productAmount = product.getString("amount");
                if (amount.equalsIgnoreCase(productAmount)){
                    list.add(key);
                }
            }
            if (list.size()>0) {
                if (list.size() == 1) {
                    return list.get(0);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                       // Candidates are tried in the order the keys iterator gave them, and the
                       // first with an equal name wins.
                       String name = jsonObject.getJSONObject(list.get(i)).getString("name");
                       if (productName!=null&&productName.equals(name)){
                           return list.get(i);
                       }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void getChannelParams() {
    }

    /**
     * 统计信息提交
     */
    @Override
    public void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo) {
        // Stored before the type check, so any call type replaces the role later used by pay and
        // af_purchase.
        mPoolRoleInfo = poolRoleInfo;
        String type = poolRoleInfo.getCallType();
        PoolSdkLog.logInfo("submitRoleData:"+type);
        // Call type "2" is role creation, "1" role entry and "3" level up; any other value is only
        // logged.
        if ("2".equals(type)) {
            //角色创建
            WanGame.getInstance().setRoleInfo(activity, RoleImpl.TYPE_ROLE_CREATE, getRoleInfo(poolRoleInfo));
            sdkEvent("eow_registration");
            // Creation also sends a profession-specific event.
            roleTypeTrackEvent(poolRoleInfo.getProfessionId());
        } else if("1".equals(type)){
            //角色进入
            WanGame.getInstance().setRoleInfo(activity, RoleImpl.TYPE_ROLE_ENTER, getRoleInfo(poolRoleInfo));
        }else if("3".equals(type)){
            WanGame.getInstance().setRoleInfo(activity, RoleImpl.TYPE_ROLE_LEVEL_UP, getRoleInfo(poolRoleInfo));
            // A level-up report also checks the power, VIP and level milestones.
            powerChangeTrackEvent(activity, poolRoleInfo.getPower());
            vipLevelTrackEvent(poolRoleInfo.getVipLevel());
            roleLevelTrackEvent(poolRoleInfo.getRoleLevel());
        }
    }

    /**
     * Professions "1" to "8" each map to an event name; any other id leaves the name empty, and
     * that empty name is still sent.
     */
    private void roleTypeTrackEvent(String professionId) {
        String roleTypeEventName = "";
        if ("1".equals(professionId)) {
            roleTypeEventName = "eow_create_role_zhanfa";
        } else if ("2".equals(professionId)) {
            roleTypeEventName = "eow_create_role_lingjian";
        } else if ("3".equals(professionId)) {
            roleTypeEventName = "eow_create_role_shenqiang";
        } else if ("4".equals(professionId)) {
            roleTypeEventName = "eow_create_role_zhaohuan";
        } else if ("5".equals(professionId)) {
            roleTypeEventName = "eow_create_role_quanshi";
        } else if ("6".equals(professionId)) {
            roleTypeEventName = "eow_create_role_mozeng";
        } else if ("7".equals(professionId)) {
            roleTypeEventName = "eow_create_role_shengzeng";
        } else if ("8".equals(professionId)) {
            roleTypeEventName = "eow_create_role_dasheng";
        }
        sdkEvent(roleTypeEventName);
    }

    /**
     * Only the highest threshold reached fires, once per install: level 130 fires eow_lv120, and a
     * player who first reports level 60 never gets eow_lv10. A non-numeric level makes parseInt
     * throw NumberFormatException.
     */
    private void roleLevelTrackEvent(String roleLevel) {
        if (TextUtils.isEmpty(roleLevel)) {
            return;
        }
        int roleLevelValue = Integer.parseInt(roleLevel);
        if (roleLevelValue >= 200) {
            onceTrace("eow_lv200","eow_lv200");
        } else if (roleLevelValue >= 120) {
            onceTrace("eow_lv120","eow_lv120");
        } else if (roleLevelValue >= 50) {
            onceTrace("eow_lv50","eow_lv50");
        } else if (roleLevelValue >= 10) {
            onceTrace("eow_lv10","eow_lv10");
        }
    }

    /**
     * Unlike the level check these tests are independent, so VIP 7 fires eow_vip7, eow_vip4 and
     * eow_vip1, each once per install.
     */
    private void vipLevelTrackEvent(String vipLevel) {
        if (TextUtils.isEmpty(vipLevel)) {
            return;
        }
        int vipLevelValue = Integer.parseInt(vipLevel);
        if (vipLevelValue >= 7) {
            onceTrace("eow_vip7","eow_vip7");
        }
        if (vipLevelValue >= 4) {
            onceTrace("eow_vip4","eow_vip4");
        }
        if (vipLevelValue >= 1) {
            onceTrace("eow_vip1","eow_vip1");
        }
    }

    /**
     * Power falls into open bands, so the exact values 50000, 200000, 400000 and 1000000 match
     * none; 250000 fires event_power20. Each band is recorded both in the "pool_power" file and
     * through onceTrace's own flag, and either one stops a repeat.
     */
    private void powerChangeTrackEvent(Activity activity, long power) {
        Log.i("PoolSDK", "power:"+power);
        SharedPreferences pool_power = activity.getSharedPreferences("pool_power", Context.MODE_PRIVATE);
        if (power>50000 && power<200000) {
            boolean tracked = pool_power.getBoolean("5", false);
            if (!tracked) {
                Log.i("PoolSDK", "event_power5:"+power);
                onceTrace("event_power5","event_power5");
                pool_power.edit().putBoolean("5", true).apply();
            }
        } else if (power>200000 && power<400000) {
            boolean tracked = pool_power.getBoolean("20", false);
            if (!tracked) {
                Log.i("PoolSDK", "event_power20:"+power);
                onceTrace("event_power20","event_power20");
                pool_power.edit().putBoolean("20", true).apply();
            }
        } else if (power>400000 && power<1000000) {
            boolean tracked = pool_power.getBoolean("40", false);
            if (!tracked) {
                Log.i("PoolSDK", "event_power40:"+power);
                onceTrace("event_power40", "event_power40");
                pool_power.edit().putBoolean("40", true).apply();
            }
        } else if (power > 1000000) {
            boolean tracked = pool_power.getBoolean("100", false);
            if (!tracked) {
                Log.i("PoolSDK", "event_power100:"+power);
                onceTrace("event_power100", "event_power100");
                pool_power.edit().putBoolean("100", true).apply();
            }
        }
    }

    /**
     * Copies the framework role into WanGame's RoleInfo, turning the two times into strings with
     * String.valueOf.
     */
    private RoleInfo getRoleInfo(PoolRoleInfo role) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setBalance(role.getDiamond());
        roleInfo.setCreateTime(String.valueOf(role.getRoleCTime()));
        roleInfo.setLevelTime(String.valueOf(role.getRoleChangeTime()));
        roleInfo.setPartyName(role.getPartyName());
        roleInfo.setRoleId(role.getRoleID());
        roleInfo.setRoleLevel(role.getRoleLevel());
        roleInfo.setRoleName(role.getRoleName());
        roleInfo.setVip(role.getVipLevel());
        roleInfo.setZoneId(role.getServerID());
        roleInfo.setZoneName(role.getServerName());
        return roleInfo;
    }

    @Override
    public void showExitDialog(final Activity activity) {
        // WanGame shows its own exit flow; on success, with no exitListener the activity is
        // finished and the process ended, otherwise the game decides.
        WanGame.getInstance().exit(activity, new ExitCallback() {
            @Override
            public void onSuccess() {
                if (exitListener == null) {
                    activity.finish();
                    System.exit(0);
                } else {
                    exitListener.onExitGame();
                }
            }
        });
    }

    /**
     * Confirmation dialog that reports 1 on confirm and -1 on cancel to exitDialogListener.
     */
    private void exitDialog(final Activity activity) {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(activity);
        exitDialog.setTitle("确定要退出游戏吗？");
        exitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(1, "退出成功");
            }
        });
        exitDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(-1, "取消退出");
            }
        });
        exitDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 切换账号接口
     */
    @Override
    public void switchAccount(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results on so WanGame can finish flows it started.
        WanGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean hasChannelCenter(Activity activity) {
        // Capability flags tell the framework no channel center or account switch exists, while
        // logout and the exit dialog do.
        return false;
    }

    @Override
    public void openChannelCenter(Activity activity) {
    }

    @Override
    public boolean hasLogout() {
        return true;
    }

    /*
     * 登出接口
     */
    @Override
    public void logout(Activity activity) {
        // The result returns through onLogout in the UserCallback set in onCreate.
        WanGame.getInstance().logout(activity);
    }

    @Override
    public boolean hasSwitchAccount() {
        return false;
    }

    @Override
    public boolean hasExitDialog() {
        return true;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }




    // ========================== AppsFly event tracking ================================
    @Override
    public void trackEvent(Context context, String eventType, Map<String, Object> eventValues) {
        // Everything sits in one try, so a null map reaching a branch that reads it, a null
        // eventType, or non-numeric minutes only prints a stack trace.
        try {
            Log.i("PoolSDK", "trackEvent:"+eventType);
            if (eventValues != null) {
                PoolSdkLog.logInfo("trackEvent:"+eventValues.keySet().toString());
                PoolSdkLog.logInfo("trackEvent:"+eventValues.values().toString());
            }
            switch (eventType) {
                case "af_sign_in":
                    // String concatenation turns a missing key into "null", so only a value
                    // printing as 1 sends eow_choose.
                    String afSignInDay = ""+eventValues.get("af_sign_in_day");
                    if ("1".equals(afSignInDay)) {
                        sdkEvent("eow_choose");
                    }
                    break;
                case "af_day_online_minute":
                    String afDayOnlineMinuteValue = ""+eventValues.get("af_day_online_minute_value");
                    // As with role level, only the highest threshold reached fires, once per
                    // install.
                    int afDayOnlineValue = Integer.parseInt(afDayOnlineMinuteValue);
                    if (afDayOnlineValue >= 60) {
                        onceTrace("eow_60min", "eow_60min");
                    } else if (afDayOnlineValue >= 30) {
                        onceTrace("eow_30min", "eow_30min");
                    } else if (afDayOnlineValue >= 10) {
                        onceTrace("eow_10min", "eow_10min");
                    }
                    break;
                case "af_loading_completed":
                    onceTrace("eow_sent", "eow_sent");
                    break;
                case "af_purchase":
                    sdkEvent("eow_purchase");
                    // The flag key carries the role id, so each role can fire eow_first_purchase
                    // once; mPoolRoleInfo must already be set.
                    onceTrace("eow_first_purchase", "eow_first_purchase"+mPoolRoleInfo.getRoleID());
                    //获取年月日
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH starts at 0 for January; the string is only compared with
                    // earlier strings built the same way, so the format stays consistent.
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    String ymd = ""+year+"-"+month+"-"+day;
                    SharedPreferences sdkEventSp = getSdkEventSp();
                    String lastRechargeTime = sdkEventSp.getString("last_recharge_time", "");
                    PoolSdkLog.logInfo("ymd:"+ymd+"---lastRechargeTime:"+lastRechargeTime);
                    // A second purchase on the same day fires eow_repeat_purchase; the date is
                    // then saved for the next comparison.
                    if (ymd.equals(lastRechargeTime)) {
                        sdkEvent("eow_repeat_purchase");
                        PoolSdkLog.logInfo("eow_repeat_purchase");
                    }
                    sdkEventSp.edit().putString("last_recharge_time", ymd).apply();

                    break;
                case "bit_boss":
                    // String.valueOf lets either an Integer 1 or the string "1" match.
                    String bitValue = String.valueOf(eventValues.get("bit_boss_value"));
                    if ("1".equals(bitValue)) {
                        sdkEvent("eow_1st_boss");
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an event at most once per stateKey per install; the flag is written with apply only
     * after the event is sent, so two quick calls can both see false.
     */
    private void onceTrace(String eventAF, String stateKey) {
        SharedPreferences sharedPreferences = getSdkEventSp();
        boolean alreadyTrackState = sharedPreferences.getBoolean(stateKey, false);
        if (alreadyTrackState) {
            return;
        }
        sdkEvent(eventAF);
        sharedPreferences.edit().putBoolean(stateKey, true).apply();
    }

    private void sdkEvent(String eventAF) {
        // Each name goes with null values to both the Facebook and AppsFlyer counters.
        WanGame.getInstance().countFaceBookEvent(eventAF, null);
        WanGame.getInstance().countAppsFlyerEvent(eventAF, null);
    }

    /**
     * Both share flags report support for link sharing on Facebook.
     */
    public boolean hasShareFacebook() {
        return true;
    }

    public boolean hasFacebookLinkShare() {
        return true;
    }

    public String showShareView(Map<Object,Object> shareObj){
        // Facebook链接分享
        String content = PoolSdkConfig.getConfigByKey("facebook_share_content");
        String link = PoolSdkConfig.getConfigByKey("facebook_share_link");
        WanGame.getInstance().facebookShare(mContext, content, link, new FbShareCallback() {
            @Override
            public void onSuccess(String s) {
                PoolProxyChannel.this.callBackListener.poolSdkCallBack(1104, s);
            }

            @Override
            public void onCancel() {
                PoolProxyChannel.this.callBackListener.poolSdkCallBack(1204, "cancel");
            }

            @Override
            public void onError(String s) {
                PoolProxyChannel.this.callBackListener.poolSdkCallBack(1204, s);
            }
        });

        // Returns at once, before the share finishes; the outcome comes only through
        // callBackListener.
        return "";
    }

    public String showShareFacebookView(Map<Object, Object> url) {
        // Without a map holding "url", nothing is shared and no callback is made.
        if (url!=null&&url.containsKey("url")) {
            String link = ""+url.get("url");

            // Facebook链接分享
            String content = PoolSdkConfig.getConfigByKey("facebook_share_content");
            WanGame.getInstance().facebookShare(mContext, content, link, new FbShareCallback() {
                @Override
                public void onSuccess(String s) {
                    PoolProxyChannel.this.callBackListener.poolSdkCallBack(1104, s);
                }

                @Override
                public void onCancel() {
                    PoolProxyChannel.this.callBackListener.poolSdkCallBack(1204, "cancel");
                }

                @Override
                public void onError(String s) {
                    PoolProxyChannel.this.callBackListener.poolSdkCallBack(1204, s);
                }
            });
        }

        return "";
    }

    private SharedPreferences getSdkEventSp() {
        // Depends on mContext, so calls before onCreate have no context to open the file with.
        return mContext.getSharedPreferences(eventSpFileName, Context.MODE_PRIVATE);
    }
}
