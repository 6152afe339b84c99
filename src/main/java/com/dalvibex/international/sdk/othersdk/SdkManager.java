/*
 * Finds out at runtime whether the AppsFlyer and OneStore libraries are packaged, probing once and
 * caching both answers.
 */
package com.dalvibex.international.sdk.othersdk;

import com.dalvibex.international.sdk.utils.LogUtil;

/**
 * Tells which optional outside SDKs this build carries, by looking for their classes.
 */
public class SdkManager {

    /**
     * Boxed, so null means not yet probed; init sets both.
     */
    private static Boolean appsFlyUsable;
    private static Boolean oneStoreUsable;

    public static void init() {
        appsFlyUsable = hasClass("com.appsflyer.AppsFlyerLib");
        oneStoreUsable = hasClass("com.onestore.iap.api.PurchaseClient");
        LogUtil.i("SdkManager appsFlyer: " + appsFlyUsable + ", oneStore: " + oneStoreUsable);
    }

    public static boolean isAppsFlyUsable() {
        if (appsFlyUsable == null) init();
        return appsFlyUsable;
    }

    public static boolean isOneStoreUsable() {
        if (oneStoreUsable == null) init();
        return oneStoreUsable;
    }

    private static boolean hasClass(String name) {
        try {
            // With false the class is only located, not initialized, so its static code does not
            // run.
            Class.forName(name, false, SdkManager.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
