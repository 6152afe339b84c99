/*
 * Reads a JSON configuration packed into the installed APK under META-INF and offers string and
 * int lookups on it through a lazily created singleton. The constructor opens the APK file as a
 * zip archive and takes the first entry whose name starts with META-INF/package_config. It decodes
 * that entry as Base64 JSON or falls back to the raw text, then parses it into json. If no such
 * entry exists, or reading or parsing fails, json stays null and the getters return their
 * defaults.
 */
package com.dalvibex.international.sdk.config;

import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaConfig {

    private static MetaConfig xdConfig;
    private JSONObject json = null;

    public static MetaConfig instance() {
        if (xdConfig == null) {
            synchronized (MetaConfig.class) {
                if (xdConfig == null) {
                    xdConfig = new MetaConfig();
                }
            }
        }
        return xdConfig;
    }

    private MetaConfig() {
        // sourceDir is the path of the installed APK file, which is opened here as a zip archive.
        ApplicationInfo applicationInfo = AppUtils.getContext().getApplicationInfo();
        String sourceDir = applicationInfo.sourceDir;
        String key = "META-INF/package_config";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            // Read the first package config entry found in the APK
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                // Using startsWith rather than equals means a name with any suffix after
                // package_config also matches; the break means only the first match in entry order
                // is read.
                if (name.startsWith(key)) {
                    InputStream inputStream = zipFile.getInputStream(entry);

                    byte[] buffer = new byte[1024];
                    // Bytes are decoded once at the end, so no character is split between reads.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        bytes.write(buffer, 0, len);
                    }
                    inputStream.close();
                    String result = bytes.toString("UTF8");
                    String config = null;
                    try {
                        byte[] decode = Base64.decode(result.getBytes(), Base64.DEFAULT);
                        config = new String(decode, "UTF8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As in ConfigUtil, decoded text is kept only when it starts with { and ends
                    // with }, otherwise the raw entry text is parsed.
                    if (config == null || !config.startsWith("{") || !config.endsWith("}")) {
                        config = result;
                    }
                    // A JSONException here jumps past the break to the catch, so json stays null
                    // and no later entry is tried.
                    json = new JSONObject(config);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            LogUtil.e("MetaConfig:json Formatting error");
            e.printStackTrace();
        } finally {
            // The archive is closed whether reading succeeded or not.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public String getString(String key) {
        if (json == null) {
            // The lookup is logged and returns null when no config entry was found or it failed to
            // parse.
            LogUtil.e("getString , MetaConfig is not exist");
            return null;
        }
        String string = null;
        try {
            string = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    public int getInt(String key) {
        if (json == null) {
            LogUtil.e("getInt , MetaConfig is not exist");
            return -1;
        }
        // -1 comes back for a missing config, a missing key and a non-numeric value alike, so
        // callers cannot tell these cases from a stored -1.
        int value = -1;
        try {
            value = json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
