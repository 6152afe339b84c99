package com.dalvibex.international.sdk.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvibex.international.sdk.utils.LogUtil;

/**
 * Keeps http(s) pages in the WebView and hands other schemes (market:, mailto:, ...) to the
 * apps that open them.
 */
public class WanWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogUtil.e("no app for " + url);
        }
        return true;
    }
}
