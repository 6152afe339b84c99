// Stand-in for the Pool framework: the channel config the host hands in.
package com.sybevio.app.sdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PoolSdkConfig {
    private static final Map<String, String> CONFIG = new HashMap<>();

    // "" when the host did not set the key.
    public static String getConfigByKey(String key) {
        String value = CONFIG.get(key);
        return value == null ? "" : value;
    }

    // Set by the host, e.g. "products" (the order's product list), "facebook_share_content".
    public static void setConfig(String key, String value) {
        CONFIG.put(key, value);
    }
}
