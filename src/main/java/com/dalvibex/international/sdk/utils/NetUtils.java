/*
 * Reports whether the active network is connected, and its type name, from ConnectivityManager's
 * active NetworkInfo. A missing manager or no active network counts as disconnected with type "".
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static boolean isConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI", "MOBILE", ... or "" without a network.
     */
    public static String getNetType() {
        NetworkInfo info = getActiveInfo();
        return info == null ? "" : info.getTypeName();
    }

    private static NetworkInfo getActiveInfo() {
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
