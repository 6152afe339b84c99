/*
 * Loads four JSON configuration files from the app's assets once, through a lazily created
 * singleton, and serves string and boolean lookups from them. The constructor reads each asset
 * with setConfigContent, which accepts either Base64-encoded or plain JSON text, and then parses
 * it. A missing or unparsable file only logs an error and leaves that object null. Every getter
 * wraps its lookup in a catch-all, so a null object or an absent key yields a default instead of
 * an exception. The default is null for getMaxString, getAdjustString and getAfString, an empty
 * string for getConfigString and getSdkString, and false for getAdjustBoolean.
 */
package com.dalvibex.international.sdk.config;

import android.util.Base64;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class ConfigUtil {

    /**
     * The field is volatile so the double-checked lock in instance() never hands another thread a
     * partly constructed object.
     */
    private static volatile ConfigUtil wanConfig;
    private JSONObject json = null;
    private JSONObject sdkJson = null;
    private JSONObject adjustJson = null;
    private JSONObject afJson = null;

    /**
     * AppUtils.getContext() must already return a usable context before the first instance() call,
     * since all four assets are read here.
     */
    private ConfigUtil() {
        String wanConfigString = setConfigContent("WanConfig");
        String sdkConfigString = setConfigContent("SDKConfig");
        String adJustConfigString = setConfigContent("WanAdJustConfig");
        String afConfigString = setConfigContent("WanAppsFlyConfig");
        // Each file is parsed in its own try, so one bad file does not stop the others from
        // loading; a null string from a missing asset also ends in the catch.
        try {
            json = new JSONObject(wanConfigString);
        } catch (Exception e) {
            LogUtil.e("WanConfig file content error！");
        }
        try {
            sdkJson = new JSONObject(sdkConfigString);
        } catch (Exception e) {
            LogUtil.e("SDKConfig file content error！");
        }
        try {
            adjustJson = new JSONObject(adJustConfigString);
        } catch (Exception e) {
            LogUtil.e("WanAdJustConfig file content error！");
        }
        try {
            afJson = new JSONObject(afConfigString);
        } catch (Exception e) {
            LogUtil.e("WanAppsFlyConfig file content error！");
        }
    }

    public static ConfigUtil instance() {
        if (wanConfig == null) {
            synchronized (ConfigUtil.class) {
                if (wanConfig == null) {
                    wanConfig = new ConfigUtil();
                }
            }
        }
        return wanConfig;
    }

    public String setConfigContent(String path) {
        // Returns null when the asset cannot be opened or read.
        try {
            InputStream inputStream = AppUtils.getContext().getAssets().open(path);
            byte[] buffer = new byte[1024];
            // Bytes are decoded once at the end, so no character is split between reads.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            inputStream.close();
            String result = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            String config = null;
            // The asset may be Base64-encoded JSON; fall back to the raw text otherwise
            try {
                byte[] decode = Base64.decode(result.getBytes(), Base64.DEFAULT);
                config = new String(decode, StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Decoded text is kept only if it is bracketed like a JSON object. Plain JSON normally
            // either fails to decode or decodes to text without those braces, and then the raw
            // text is used.
            if (config == null || !config.startsWith("{") || !config.endsWith("}")) {
                config = result;
            }
            return config;
        } catch (Exception e) {
            LogUtil.e(path + " file dismiss or not exit！");
            return null;
        }
    }

    public String getAfString(String key) {
        String config = null;
        try {
            config = afJson.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getAdjustString(String key) {
        String config = null;
        try {
            config = adjustJson.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public boolean getAdjustBoolean(String key) {
        try {
            // A missing key, a non-boolean value and an absent file all give false.
            return adjustJson.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getMaxString(String key) {
        String config = null;
        try {
            // Unlike getConfigString, which reads the same object, this returns null rather than
            // an empty string when the lookup fails.
            config = json.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getAdjustAppToken() {
        return getAdjustString("adJustAppToken");
    }

    public String getAdjustPayKey() {
        return getAdjustString("adJustPayKey");
    }

    public String getAdjustRegisterKey() {
        return getAdjustString("adJustRegisterKey");
    }

    public String getAdjustSdkSignKey() {
        return getAdjustString("adJustSdkSignKey");
    }

    public String getConfigString(String key) {
        String config = "";
        try {
            config = json.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getGameId() {
        return getConfigString("gameId");
    }

    public String getChannelId() {
        return getConfigString("channelId");
    }

    public String getChannelKey() {
        return getConfigString("channelKey");
    }

    public String getSdkString(String key) {
        String config = "";
        try {
            // An absent SDKConfig or key gives an empty string, so the version, URL and tag
            // getters never return null.
            config = sdkJson.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getSdkVerSion() {
        return getSdkString("sdkVersion");
    }

    public String getSdkBaseUrl() {
        return getSdkString("sdkUrl");
    }

    public String getSdkTag() {
        return getSdkString("sdkTag");
    }
}
