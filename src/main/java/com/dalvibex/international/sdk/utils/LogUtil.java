/*
 * Thin wrapper over android.util.Log. Every line is written under one tag, Constants.SDK_TAG plus
 * "Sdk", and the message is prefixed with a marker and " --> : ".
 */
package com.dalvibex.international.sdk.utils;

import android.util.Log;

import com.dalvibex.international.sdk.config.Constants;

public class LogUtil {

    private static final String TAG = Constants.SDK_TAG + "Sdk";

    private LogUtil() {}

    /**
     * 打印error日志
     *
     * @param str 要打印的字符串
     */
    public static void e(String str) {
        Log.e(TAG, Constants.SDK_TAG + " --> : " + str);
    }

    /**
     * 打印info日志
     *
     * @param str 要打印的字符串
     */
    public static void i(String str) {
        Log.i(TAG, Constants.SDK_TAG + " --> : " + str);
    }

    /**
     * 打印debug日志
     *
     * @param str 要打印的字符串
     */
    public static void d(String str) {
        Log.d(TAG, Constants.SDK_TAG + " --> : " + str);
    }

    /**
     * The tag argument changes only the message prefix; the Log tag stays TAG, so filtering by TAG
     * still shows these lines.
     */
    public static void d(String tag, String str) {
        Log.d(TAG, tag + " --> : " + str);
    }

    /**
     * Logs the SDK tag, version and API base URL at info level, between two banner lines.
     */
    public static void showSdkInfo() {
        i("************************");
        i("TAG: " + Constants.SDK_TAG);
        i("VERSION: " + Constants.SDK_VERSION);
        i("URL: " + Constants.API_BASE);
        i("************************");
    }
}
