// Stand-in for the U8 SDK core: config, main-thread runner, lifecycle and activity-result hooks, Facebook share.
package com.ssu8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ssu8.sdk.platform.U8Platform;

import org.json.JSONObject;

public class U8SDK {
    private static U8SDK instance;
    private Activity context;
    private JSONObject params = new JSONObject();

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /** Set by U8Platform.init for each launch of the game. */
    public void setContext(Activity context, JSONObject params) {
        this.context = context;
        this.params = params;
    }

    /** A config value: the game's setup params first, else the string resource "u8_" + key ("" if none). */
    public String getConfig(String key) {
        if (params.has(key)) {
            return params.optString(key);
        }
        int id = context.getResources().getIdentifier("u8_" + key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers of the channel's sign-in, account center and pay pages. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        U8Platform.getInstance().onResult(requestCode, resultCode, data);
    }

    /** The channel checks the signed-in session when the game comes back. */
    public void onResume() {
        U8Platform.getInstance().checkSession();
    }

    public void onStart() { log("onStart"); }
    public void onPause() { log("onPause"); }
    public void onNewIntent(Intent intent) { log("onNewIntent " + intent); }
    public void onStop() { log("onStop"); }
    public void onDestroy() { log("onDestroy"); }
    public void onRestart() { log("onRestart"); }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionResult " + requestCode);
    }

    /** Hands the text to the Facebook app's share screen. */
    public void ShowFaceBookShare(String content) {
        context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .setPackage("com.facebook.katana").putExtra(Intent.EXTRA_TEXT, content));
    }

    private static void log(String msg) {
        Log.d("U8SDK", msg);
    }
}
