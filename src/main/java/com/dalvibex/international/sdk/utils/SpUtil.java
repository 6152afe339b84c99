/*
 * Stores SDK session values, payment timing marks and float-menu read state in the private
 * "wan_sdk" SharedPreferences file, and gathers device facts. Values go through the generic get
 * and put, which choose boolean or string by runtime type. The typed getters read strings with ""
 * for a missing key. Time nodes and menu read times use prefixed keys, so each logical name maps
 * to its own entry.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalvibex.international.sdk.config.ConfigUtil;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * SDK state kept in SharedPreferences, plus the device facts sent at init.
 */
public class SpUtil {

    private static final String SP_NAME = "wan_sdk";

    /**
     * Payment time nodes in flow order; uploadPaymentNodeTime sends them as name=time pairs.
     */
    public static final String[] NODE_TIME = {"wd_get_order", "wd_get_order_success", "wd_get_order_error",
            "sdk_pay_start", "sdk_start_connection", "sdk_start_get_product_detail", "sdk_start_pay"};

    /**
     * Prefix for time-node keys: setTimeNode("sdk_start_pay") writes "wan_node_sdk_start_pay".
     */
    private static final String NODE = "wan_node_";
    /**
     * Prefix for the last-read time of each float-menu entry type.
     */
    private static final String FLOAT_TIME = "wan_float_time_";

    /**
     * Looked up on each call; Android caches the instance per file name, so repeated lookups are
     * cheap.
     */
    private static SharedPreferences sp() {
        return AppUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads a value of the default's type (Boolean or String).
     */
    public static Object get(String key, Object defaultValue) {
        // Only a Boolean default reads a boolean; any other default is cast to String, so an
        // Integer default throws ClassCastException and a null default returns null for a missing
        // key.
        if (defaultValue instanceof Boolean) {
            return sp().getBoolean(key, (Boolean) defaultValue);
        }
        return sp().getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        // Non-Boolean values are cast to String, and a null string removes the key. apply updates
        // memory at once and writes to disk asynchronously.
        if (value instanceof Boolean) {
            sp().edit().putBoolean(key, (Boolean) value).apply();
        } else {
            sp().edit().putString(key, (String) value).apply();
        }
    }

    /**
     * Missing keys read as "", so callers must test for emptiness rather than null.
     */
    private static String getString(String key) {
        return sp().getString(key, "");
    }

    // ---- config ----
    public static String getGameId() {
        return ConfigUtil.instance().getGameId();
    }

    public static String getChannelId() {
        return ConfigUtil.instance().getChannelId();
    }

    // ---- values from the server ----
    public static String getSdkToken() {
        return getString("wan_sdk_token");
    }

    public static void setSdkToken(String token) {
        put("wan_sdk_token", token);
    }

    public static String getSdkCache() {
        return getString("wan_sdk_cache");
    }

    public static void setSdkCache(String cache) {
        put("wan_sdk_cache", cache);
    }

    public static String getUserId() {
        return getString("wan_user_id");
    }

    public static void setUserId(String uid) {
        put("wan_user_id", uid);
    }

    public static String getPayKey() {
        return getString("wan_pay_key");
    }

    public static void setPayKey(String key) {
        put("wan_pay_key", key);
    }

    public static String getPayOfflineUrl() {
        return getString("wan_pay_offline_url");
    }

    public static void setPayOfflineUrl(String url) {
        put("wan_pay_offline_url", url);
    }

    public static String getLogoShow() {
        return getString("wan_logo_show");
    }

    public static void setLogoShow(String show) {
        put("wan_logo_show", show);
    }

    public static String getFacebookFriendsUrl() {
        return getString("wan_fb_friends_url");
    }

    public static void setFacebookFriendsUrl(String url) {
        put("wan_fb_friends_url", url);
    }

    public static String getFacebookNikeName() {
        return getString("wan_fb_nike_name");
    }

    public static void setFacebookNikeName(String name) {
        put("wan_fb_nike_name", name);
    }

    /**
     * Last reported role as a JSON string ("" before any report).
     */
    public static String getRoleInfo() {
        return getString("wan_role_info");
    }

    public static void setRoleInfo(String roleJson) {
        put("wan_role_info", roleJson);
    }

    // ---- payment time nodes ----
    public static void setTimeNode(String name) {
        // Stores the current epoch milliseconds as text, overwriting any earlier mark of the same
        // name.
        put(NODE + name, String.valueOf(System.currentTimeMillis()));
    }

    public static String getTimeNode(String name) {
        return getString(NODE + name);
    }

    public static void clearPaymentTimeNode() {
        SharedPreferences.Editor editor = sp().edit();
        // Removes only the names listed in NODE_TIME; a node set under any other name stays.
        for (String name : NODE_TIME) {
            editor.remove(NODE + name);
        }
        // One editor batches all the removals into a single apply.
        editor.apply();
    }

    // ---- float menu messages ----

    /**
     * A menu entry has an unread message when its time differs from the one last read.
     */
    public static boolean hasFloatMenuMsg(String type, String time) {
        // A null or empty time never counts as unread. Any difference counts, not just a later
        // time: stored "100" and given "90" is unread.
        return !TextUtils.isEmpty(time) && !time.equals(getString(FLOAT_TIME + type));
    }

    public static void setFloatMenuRead(String type, String time) {
        // Stores the exact string that hasFloatMenuMsg later compares against.
        put(FLOAT_TIME + type, time);
    }

    public static void setFloatMsg(boolean hasMsg) {
        put("wan_float_msg", hasMsg);
    }

    public static boolean isFloatMsg() {
        // Reads false until setFloatMsg is first called.
        return sp().getBoolean("wan_float_msg", false);
    }

    // ---- device ----

    /**
     * "" when the phone-state permission is not held (always so from Android 10).
     */
    public static String getPhoneIMei() {
        try {
            // A missing permission, a null TelephonyManager or any other failure all land in the
            // catch and yield "".
            TelephonyManager tm = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPhoneMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            // No wlan0 interface, or an interface without a hardware address, yields "".
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Joins the bytes as lower-case two-digit hex with colons, so bytes 0x0a and 0xff
                // give "0a:ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "": no advertising-id client is in this build.
     */
    public static String getGoogleADID() {
        return "";
    }

    /**
     * A random id made on first use and kept.
     */
    public static String getPhoneRandomId() {
        String id = getString("wan_random_id");
        // Created on the first call, so later calls return the same UUID until the app's data is
        // cleared.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            put("wan_random_id", id);
        }
        return id;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneNetType() {
        // Same value as NetUtils.getNetType, including "" when there is no active network.
        return NetUtils.getNetType();
    }

    public static String getPhoneApi() {
        // The API level as decimal text, for example "29".
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
