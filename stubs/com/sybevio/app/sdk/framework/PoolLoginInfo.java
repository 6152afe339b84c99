// Stand-in for the Pool framework: a channel login handed to PoolLoginChecker and, once accepted, to the game.
package com.sybevio.app.sdk.framework;

public class PoolLoginInfo {
    PoolProxy proxy;
    private String token;
    private String timestamp;
    private String openId;
    private String custom;
    String sdkUserId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    // The framework stand-in keeps no user name.
    public void setUserName(String userName) {
    }

    // The Pool user id issued by PoolLoginChecker.
    public String getSdkUserId() {
        return sdkUserId;
    }
}
