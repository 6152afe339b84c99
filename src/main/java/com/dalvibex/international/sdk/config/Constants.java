package com.dalvibex.international.sdk.config;

/**
 * SDK settings read once from the SDKConfig asset. API_BASE is the server address (no trailing
 * slash); Api appends its paths to it.
 */
public class Constants {
    public static final String SDK_TAG = ConfigUtil.instance().getSdkTag();
    public static final String SDK_VERSION = ConfigUtil.instance().getSdkVerSion();
    public static final String API_BASE = ConfigUtil.instance().getSdkBaseUrl();
}
