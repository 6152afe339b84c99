package com.dalvibex.international.sdk.web;

import android.webkit.WebViewClient;

/**
 * The SDK's WebViewClient; WebActivity overrides the page callbacks it needs.
 */
public class WanWebViewClient extends WebViewClient {
}
