package com.naver.glink.android.sdk;

import android.content.Context;

/**
 * The SDK's resources, read through the context the SDK was set up with.
 */
public class SdkResources {
    private static Context context;

    public static void init(Context context) {
        SdkResources.context = context.getApplicationContext();
    }

    public static String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }
}
