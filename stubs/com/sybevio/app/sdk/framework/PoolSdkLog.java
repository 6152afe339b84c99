// Stand-in for the Pool framework: its log helper.
package com.sybevio.app.sdk.framework;

import android.util.Log;

public class PoolSdkLog {
    public static void logInfo(String msg) {
        Log.i("PoolSdk", msg);
    }
}
