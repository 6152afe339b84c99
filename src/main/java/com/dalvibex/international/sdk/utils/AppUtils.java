/*
 * Static helpers for the application Context, facts about the installed app, and the default
 * locale. getContext fetches the Application reflectively through
 * ActivityThread.currentApplication, and the other helpers that need a Context build on it.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * App-wide context and app facts.
 */
public class AppUtils {

    /**
     * The running Application, asked from the framework each time so no init call is needed.
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // A reflection failure surfaces as IllegalStateException, so every helper here that
            // needs a Context throws as well.
            throw new IllegalStateException("no application", e);
        }
    }

    public static String getVersionName() {
        Context context = getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields an empty version string rather than an exception.
            return "";
        }
    }

    public static String getLanguage() {
        // Lower-case ISO code such as "en", taken from the JVM default locale rather than from
        // resources.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getAppName() {
        Context context = getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
