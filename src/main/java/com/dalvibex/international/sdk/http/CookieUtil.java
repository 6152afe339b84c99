/*
 * Connects the HTTP layer to the Android WebView CookieManager so that requests and WebView pages
 * share one cookie store. getCookie supplies the stored Cookie header before a request, setCookie
 * stores every Set-Cookie value from a response against the request URL, syncCookie stores one
 * given cookie string, and cleanCookie empties the store.
 */
package com.dalvibex.international.sdk.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * @Description: 网络请求cookie管理
 */

public class CookieUtil {

    //获取cookie manager，低版本需先创建CookieSyncManager
    private static CookieManager getCookieManager(Context context){
        // Only API levels below 21 need this step; on newer levels getInstance is used with no
        // setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance();
    }

    /**
     * Does the same setup inline and returns whatever the manager holds for the URL, which may be
     * null when nothing is stored.
     */
    public static String getCookie(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance().getCookie(url);
    }

    public static boolean setCookie(Context context, HttpURLConnection connection) {
        boolean result = false;
        // Each Set-Cookie header value is one cookie with its own attributes, stored on its own
        // against the request URL.
        // Header names are case-insensitive ("Set-cookie" too).
        List<String> cookies = null;
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) cookies = header.getValue();
        }
        // When the response has no Set-Cookie header, or an empty one, nothing is stored and the
        // method returns false.
        if(cookies != null && cookies.size() > 0) {
            Log.i("Cookie", "received " + cookies.size() + " cookie(s)");
            CookieManager cookieManager = getCookieManager(context);
            String url = connection.getURL().toString();
            for (String s : cookies) {
                cookieManager.setCookie(url, s);
            }
            // Success is judged by reading back, so this is also true when cookies stored earlier
            // already exist for the URL, even if no new value was accepted.
            String cookie = cookieManager.getCookie(url);
            result = !TextUtils.isEmpty(cookie);
        }
        return result;
    }

    public static void cleanCookie(Context context){
        CookieManager cookieManager = getCookieManager(context);
        // Clears the whole shared store, including cookies held for WebView pages, not only those
        // from SDK requests.
        cookieManager.removeAllCookie();
    }

    /**
     * Stores one raw cookie string and reports, by reading back, whether anything is now stored
     * for the URL.
     */
    public static boolean syncCookie(Context context, String url, String cookie) {
        CookieManager cookieManager = getCookieManager(context);
        cookieManager.setCookie(url, cookie);
        cookie = cookieManager.getCookie(url);
        return !TextUtils.isEmpty(cookie);
    }
}
