package com.dalvibex.international.sdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Base of the SDK's web screens: resource lookup by name and calls into the page's JS.
 */
public class BaseActivity extends Activity {
    protected Activity context;
    protected WebView fq_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public int getLayoutId(String name) {
        return ResourceUtil.getLayoutId(name);
    }

    public int getResId(String name) {
        return ResourceUtil.getResId(name);
    }

    /**
     * Puts the page's text on the clipboard.
     */
    public void copy(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("wan", content));
        ToastUtil.showShort("copied");
    }

    /**
     * Calls the page's JS function method with json as its string argument, on the UI thread.
     */
    public void callJsMethod(final String method, final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String js = method + "(" + JSONObject.quote(json) + ")";
                LogUtil.i("callJs: " + js);
                fq_webView.evaluateJavascript(js, null);
            }
        });
    }
}
