/*
 * Reads the device's Settings.Secure ANDROID_ID through the application context.
 */
package com.dalvibex.international.sdk.utils;

import android.provider.Settings;

public class DeviceUtils {

    public static String getAndroidId() {
        return Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
