/*
 * Wraps Firebase Analytics as a static helper. onCreate obtains the shared FirebaseAnalytics
 * instance, and the sign-up and purchase methods build parameter bundles. Every event goes through
 * eventCount, which only logs while that instance is set. onDestroy clears the instance, so events
 * sent before onCreate or after onDestroy are dropped without error.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.LogUtil;

public class FirebaseHelper {
    private static FirebaseAnalytics firebaseAnalytics;


    /**************************** 生命周期 ****************************/
    public static void onCreate(Context context) {
        // The null check stops repeated onCreate calls from fetching the instance again; it stays
        // in use until onDestroy clears it.
        if (firebaseAnalytics == null){
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        // 打开app
        EventCountUtil.openApp("firebase");
    }


    /**************************** 注册 ****************************/

    public static void registerSuccess(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        eventCount(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }

    /**************************** 支付 ****************************/

    public static void paySuccess(String price, String currencyCode, String orderNo, String payType) {
        // Double.valueOf throws on a null or non-numeric price such as "4,99", and the catch then
        // skips the purchase event entirely; "4.99" is logged as the value 4.99 with the given
        // currency.
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderNo);
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(price));
            bundle.putString("type", payType);
            eventCount(FirebaseAnalytics.Event.PURCHASE, bundle);
            setLog("FirebaseHelper count: " + Double.valueOf(price) + " " + currencyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************** 事件 ****************************/


    public static void eventCount(String eventId, Bundle bundle) {

        // A null or empty event name ends the call before Firebase sees it.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        // Null here means onCreate has not run yet or onDestroy has run, so the event is dropped
        // without a log line.
        if (firebaseAnalytics !=null){
            firebaseAnalytics.logEvent(eventId, bundle);
            setLog("firebase count: " + eventId);
        }
    }

    public static void onDestroy(){
        firebaseAnalytics = null;
    }

    private static void setLog(String msg) {
        String TAG = "firebase_sdk";
        LogUtil.d(TAG, msg);
    }
}
