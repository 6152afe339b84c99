package com.dalvibex.international.sdk.bean;

/**
 * Login result handed to the game: uid plus the sign and timestamp its server verifies.
 */
public class UserInfo {
    private String uid;
    private String sign;
    private String timeStamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
