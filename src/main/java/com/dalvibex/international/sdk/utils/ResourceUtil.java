package com.dalvibex.international.sdk.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package (0 when absent).
 */
public class ResourceUtil {

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getResId(String name) {
        return getId(name, "id");
    }

    public static int getResStr(String name) {
        return getId(name, "string");
    }

    private static int getId(String name, String type) {
        Context context = AppUtils.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
