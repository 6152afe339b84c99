/*
 * Starts AppsFlyer with a dev key read from config and forwards registration and purchase events
 * to it. init must succeed before events do anything. eventCount drops every event while
 * SdkManager reports AppsFlyer as unusable. registerSuccess and paySuccess only build the event
 * values and pass them through eventCount.
 */
package com.dalvibex.international.sdk.othersdk.appsfly;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer counting; the dev key comes from the WanAppsFlyConfig asset. The Pool channel starts it
 * only when the AppsFlyer SDK is in the build; counting without it does nothing.
 */
public class AppsFlyHelper {

    public static void init(Application application) {
        String devKey = ConfigUtil.instance().getAfString("afDevKey");
        // With no key the SDK is neither initialised nor started, so the method returns early.
        if (TextUtils.isEmpty(devKey)) {
            setLog("afDevKey is empty, appsflyer not started");
            return;
        }
        // No conversion listener is passed, and init has to come before start.
        AppsFlyerLib.getInstance().init(devKey, null, application);
        AppsFlyerLib.getInstance().start(application);
        setLog("appsflyer started");
    }

    public static void eventCount(String eventName, Map<String, Object> values) {
        // An empty or null name, or AppsFlyer not being usable, drops the event silently.
        if (TextUtils.isEmpty(eventName) || !SdkManager.isAppsFlyUsable()) return;
        AppsFlyerLib.getInstance().logEvent(AppUtils.getContext(), eventName, values);
        setLog("appsflyer count event: " + eventName);
    }

    public static void registerSuccess(String uid) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_registration_method", "Account");
        values.put("uid", uid);
        eventCount("af_complete_registration", values);
    }

    public static void paySuccess(String price, String currency, String order, String type) {
        try {
            Map<String, Object> values = new HashMap<>();
            // A null or non-numeric price throws here, and the catch below turns that into a stack
            // trace and no event. For example, "4.99" becomes 4.99, but "4,99" sends nothing.
            values.put("af_revenue", Double.parseDouble(price));
            values.put("af_currency", currency);
            values.put("af_order_id", order);
            values.put("type", type);
            eventCount("af_purchase", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setLog(String msg) {
        LogUtil.d("appsflyer_sdk", msg);
    }
}
