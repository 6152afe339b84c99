/*
 * Sends counts to Adjust. Every entry point first calls start, which creates Adjust once in the
 * production environment. Without an app token nothing starts and each call returns. Register and
 * pay events use their own event tokens from the same config.
 */
package com.dalvibex.international.sdk.othersdk.adjust;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

/**
 * Adjust counting. Event tokens come from the WanAdJustConfig asset; the SDK starts on first use
 * with the app token from the same asset.
 */
public class AdjustHelper {

    /**
     * Set only after Adjust.onCreate, so with a missing app token every later call checks the
     * token again.
     */
    private static boolean started = false;

    private static boolean start() {
        if (!started) {
            String appToken = ConfigUtil.instance().getAdjustAppToken();
            if (TextUtils.isEmpty(appToken)) {
                setLog("adJustAppToken is empty, adjust not started");
                return false;
            }
            Adjust.onCreate(new AdjustConfig(AppUtils.getContext(), appToken, AdjustConfig.ENVIRONMENT_PRODUCTION));
            started = true;
        }
        return true;
    }

    /**
     * Counts the event with this token; an empty token (not configured) is skipped.
     */
    public static void countEvent(String eventToken) {
        if (TextUtils.isEmpty(eventToken) || !start()) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(eventToken));
        setLog("adjust count event: " + eventToken);
    }

    public static void registerSuccess(String uid) {
        String token = ConfigUtil.instance().getAdjustRegisterKey();
        // The event token is checked first, so an unconfigured event never starts Adjust.
        if (TextUtils.isEmpty(token) || !start()) {
            return;
        }
        AdjustEvent event = new AdjustEvent(token);
        event.addCallbackParameter("uid", uid);
        Adjust.trackEvent(event);
        setLog("adjust count register: " + uid);
    }

    public static void paySuccess(String price, String order, String currency) {
        String token = ConfigUtil.instance().getAdjustPayKey();
        if (TextUtils.isEmpty(token) || !start()) {
            return;
        }
        try {
            AdjustEvent event = new AdjustEvent(token);
            // price must parse as a number: "4.99" gives revenue 4.99 in currency, while a bad
            // price throws, is caught, and no event is sent.
            event.setRevenue(Double.parseDouble(price), currency);
            event.setOrderId(order);
            Adjust.trackEvent(event);
            setLog("adjust count pay: " + price + " " + currency + " " + order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Session tracking follows the game activity.
    public static void onResume() {
        // Without an app token, neither session call reaches Adjust.
        if (start()) {
            Adjust.onResume();
        }
    }

    public static void onPause() {
        if (start()) {
            Adjust.onPause();
        }
    }

    private static void setLog(String msg) {
        LogUtil.d("adjust_sdk", msg);
    }
}
