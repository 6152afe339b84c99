// Stand-in for the U8 user plugin: what the channel supports and the game's sub key, from the config.
package com.ssu8.sdk.plugin;

import com.ssu8.sdk.U8SDK;

import java.util.Arrays;

public class U8User {
    private static U8User instance;

    public static U8User getInstance() {
        if (instance == null) {
            instance = new U8User();
        }
        return instance;
    }

    /** Whether the channel has its own form of the named function ("support" config, comma separated). */
    public boolean isSupport(String method) {
        return Arrays.asList(U8SDK.getInstance().getConfig("support").split(",")).contains(method);
    }

    public String getGameSubKey() {
        return U8SDK.getInstance().getConfig("subKey");
    }
}
