/*
 * Reports app-open, login, registration and payment events to four attribution and analytics SDKs.
 * Most event methods read an Adjust event token from ConfigUtil using a fixed config key. They
 * pass it, with a fixed snake_case event name, to count. count sends the token to Adjust and the
 * name to Facebook, Firebase and AppsFlyer. openApp differs: it reports to only the one SDK its
 * type argument selects. Payments first pass through getPrice, and the report is dropped when the
 * result is "0".
 */
package com.dalvibex.international.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.othersdk.adjust.AdjustHelper;
import com.dalvibex.international.sdk.othersdk.appsfly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;

import java.util.Map;

/**
 * desc 事件统计
 */
public class EventCountUtil {

    /**
     * Values accepted by openApp's type argument; any other string makes openApp report nothing.
     */
    public static final String TYPE_ADJUST = "adjust";
    public static final String TYPE_FACEBOOK = "facebook";

    public static final String TYPE_APPSFLYER = "appsflyer";
    public static final String TYPE_FIREBASE = "firebase";

    /**
     * 打开应用
     */
    public static void openApp(String type) {
        LogUtil.i("********* count *********");
        String count = "open_app";
        // type must be non-null because equals is called on it. Adjust gets a token read from
        // config, while the other three SDKs get the literal name "open_app" with no parameters.
        if (type.equals(TYPE_ADJUST)) {
            String openAdjust = ConfigUtil.instance().getAdjustString("adJustOpenApp");
            AdjustHelper.countEvent(openAdjust);
        } else if (type.equals(TYPE_FACEBOOK)) {
            FacebookSdk.eventCount(count, null);
        }else if (type.equals(TYPE_APPSFLYER)) {
            AppsFlyHelper.eventCount(count, null);
        } else if (type.equals(TYPE_FIREBASE)) {
            FirebaseHelper.eventCount(count, null);
        }
    }

    /**
     * 打开登录选择页
     */
    public static void openLoginPage() {
        LogUtil.i("********* count choose login page open *********");
        // Each login-step method below follows this pattern: a config key selects the Adjust
        // token, and a fixed name such as "choose_login_page" goes to the other SDKs with no extra
        // parameters.
        String openLoginChoose = ConfigUtil.instance().getAdjustString("adJustLoginChoose");
        count("choose_login_page", openLoginChoose, null);
    }

    /**
     * 点击FB登录按钮的时候
     */
    public static void fBLoginClick() {
        String fbLoginClick = ConfigUtil.instance().getAdjustString("adJustFBLoginClick");
        count("fb_login", fbLoginClick, null);
    }

    /**
     * FB登录成功
     */
    public static void fBLoginSuccess() {
        String facebookLoginSuccess = ConfigUtil.instance().getAdjustString("adJustFBLoginSuccess");
        count("fb_login_succeeded", facebookLoginSuccess, null);
    }

    /**
     * google登录成功
     */
    public static void googleLoginSuccess() {
        String googleLoginSuccess = ConfigUtil.instance().getAdjustString("adJustGoogleLoginSuccess");
        count("google_login_succeeded", googleLoginSuccess, null);
    }

    /**
     * 点击账号登录
     */
    public static void accountLoginClick() {
        String accountLoginClick = ConfigUtil.instance().getAdjustString("adJustAccountLoginClick");
        count("account_login", accountLoginClick, null);
    }

    /**
     * 账号登录成功
     */
    public static void accountLoginSuccess() {
        String accountLoginSuccess = ConfigUtil.instance().getAdjustString("adJustAccountLoginSuccess");
        count("account_login_succeeded", accountLoginSuccess, null);
    }

    /**
     * 点击快速游戏
     */
    public static void fastLoginClick() {
        String fastLoginClick = ConfigUtil.instance().getAdjustString("adJustFastLoginClick");
        count("quick_login", fastLoginClick, null);
    }

    /**
     * 快速登录成功
     */
    public static void fastLoginSuccess() {
        String fastLoginSuccess = ConfigUtil.instance().getAdjustString("adJustFastLoginSuccess");
        count("quick_login_succeeded", fastLoginSuccess, null);
    }

    /**
     * 注册成功
     */
    public static void registerSuccess(String userId) {
        // Registration bypasses count and calls each SDK's own registerSuccess with the user id,
        // so no config token is read here.
        AdjustHelper.registerSuccess(userId);
        FacebookSdk.registerSuccess(userId);
        AppsFlyHelper.registerSuccess(userId);
        FirebaseHelper.registerSuccess(userId);

    }

    /**
     * @param price       金额，只保留其中的数字和小数点
     * @param currencyStr 货币类型
     * @param outOrderNo  订单号
     * @param payType     支付类型
     */
    public static void paySuccess(String price, String currencyStr, String outOrderNo, String payType) {
        // Worked example: "USD 4.99" becomes "4.99" and is reported. Null or "" becomes "0", which
        // returns early, so no SDK sees the payment.
        String amount = getPrice(price);
        if ("0".equals(amount)) {
            LogUtil.e("后台返回金额为0，不统计");
            return;
        }

        // The argument order differs per SDK. Facebook takes the order number before the currency,
        // AppsFlyer and Firebase take the currency first, and Adjust receives no payType.
        FacebookSdk.paySuccess(amount, outOrderNo, currencyStr, payType);
        AdjustHelper.paySuccess(amount, outOrderNo, currencyStr);
        AppsFlyHelper.paySuccess(amount, currencyStr, outOrderNo, payType);
        FirebaseHelper.paySuccess(amount, currencyStr, outOrderNo, payType);
    }

    /**
     * Keeps ASCII digits and '.' in their original order and drops everything else. For example,
     * "₩1,200" gives "1200" and "$12.50" gives "12.50". Empty or null input gives "0".
     */
    private static String getPrice(String price) {
        if (TextUtils.isEmpty(price)) return "0";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < price.length(); i++) {
            char tmp = price.charAt(i);
            if (tmp >= '0' && tmp <= '9') {
                sb.append(tmp);
            } else if (tmp == '.') {
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

    /**
     * Fans one event out to all four SDKs: adKey goes to Adjust, and fbKey names the event for
     * Facebook, Firebase and AppsFlyer. Facebook and Firebase get the Bundle as is. AppsFlyer gets
     * a Map built by JsonUtils.bundleToMap, which is null when bundle is null.
     */
    public static void count(String fbKey, String adKey, Bundle bundle) {
        AdjustHelper.countEvent(adKey);
        FacebookSdk.eventCount(fbKey, bundle);
        FirebaseHelper.eventCount(fbKey, bundle);
        Map<String, Object> map = JsonUtils.bundleToMap(bundle);
        AppsFlyHelper.eventCount(fbKey, map);
    }

}
