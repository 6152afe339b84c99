/*
 * Applies one fixed set of WebSettings to the caller's WebView and returns the same instance. It
 * enables JavaScript, zoom, file access, DOM storage and database storage. The cache mode follows
 * the network state at the moment of the call, and the JS interface name is appended to the user
 * agent.
 */
package com.dalvibex.international.sdk.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalvibex.international.sdk.utils.NetUtils;

public class WebHelper {

    /**
     * Appended to the default user agent. Because the field is public and not final, changing it
     * before init changes the suffix of every view configured afterwards.
     */
    public static String JsName = "AndroidBox";

    @SuppressLint("SetJavaScriptEnabled")
    public static WebView init(Context context,WebView webView) {
        WebSettings webSettings = webView.getSettings();
        //支持JS交互
        webSettings.setJavaScriptEnabled(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        // Fixes text scaling at 100%, so the system font-size setting does not resize page text.
        webSettings.setTextZoom(100);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //查询是否支持多窗口
        webSettings.supportMultipleWindows();
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //使用内置的缩放控件
        webSettings.setBuiltInZoomControls(true);
        //开放JS对window.open()的调用
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView是否自动加载图片资源
        webSettings.setLoadsImagesAutomatically(true);
        /*
        缓存策略：
        有网时使用 LOAD_DEFAULT，无网时使用 LOAD_CACHE_ELSE_NETWORK 优先从缓存加载
        */
        if (NetUtils.isConnected()) {
            // Connectivity is checked only once, here. A view keeps this cache mode even if the
            // network comes or goes after init.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 没网 网页从本地缓存加载
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //开启 database storage API
        webSettings.setDatabaseEnabled(true);
        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //缩小内容以适应屏幕宽度
        webSettings.setLoadWithOverviewMode(true);
        //在默认UA后追加JS接口名
        String webAgent = WebSettings.getDefaultUserAgent(context);
        // Example: a default agent "Mozilla/5.0 (...)" becomes "Mozilla/5.0 (...)/AndroidBox",
        // which page scripts can read from the user agent string.
        webSettings.setUserAgentString(webAgent + "/" + JsName);
        //允许加载网络图片
        webSettings.setBlockNetworkImage(false);
        return webView;
    }
}
