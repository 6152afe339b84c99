// Stand-in for the U8 login token the platform issues after a sign-in.
package com.ssu8.sdk.verify;

public class UToken {
    private final boolean switchAccount, showCenter;
    private final int userType;
    private final long timestamp;
    private final String openId, serverSign, subKey, extraData;

    public UToken(boolean switchAccount, boolean showCenter, int userType, String openId, long timestamp,
                  String serverSign, String subKey, String extraData) {
        this.switchAccount = switchAccount;
        this.showCenter = showCenter;
        this.userType = userType;
        this.openId = openId;
        this.timestamp = timestamp;
        this.serverSign = serverSign;
        this.subKey = subKey;
        this.extraData = extraData;
    }

    /** Only successful sign-ins make a token. */
    public boolean isSuc() { return true; }
    public boolean isSwitchAccount() { return switchAccount; }
    public boolean isShowCenter() { return showCenter; }
    public int getUserType() { return userType; }
    public String getOpenId() { return openId; }
    public long getTimestamp() { return timestamp; }
    public String getServerSign() { return serverSign; }
    public String getSubKey() { return subKey; }
    public String getExtraData() { return extraData; }
}
