// Stand-in for the Pool framework: checks a channel login and issues the Pool user id for it.
package com.sybevio.app.sdk.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PoolLoginChecker {
    // Channel user id (openId) -> Pool user id, kept for the process.
    private static final Map<String, String> USERS = new HashMap<>();
    private final PoolLoginInfo loginInfo;
    private final PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo loginInfo, PoolLoginListener listener) {
        this.loginInfo = loginInfo;
        this.listener = listener;
    }

    // A login needs the channel's user id, token and timestamp; the same user keeps its Pool id.
    public void startCheck() {
        if (TextUtils.isEmpty(loginInfo.getOpenId()) || TextUtils.isEmpty(loginInfo.getToken())
                || TextUtils.isEmpty(loginInfo.getTimestamp())) {
            PoolSdkLog.logInfo("login check failed: " + loginInfo.getOpenId());
            listener.onLoginFailed("login check failed");
            return;
        }
        String id;
        synchronized (USERS) {
            id = USERS.get(loginInfo.getOpenId());
            if (id == null) {
                id = String.valueOf(100001 + USERS.size());
                USERS.put(loginInfo.getOpenId(), id);
            }
        }
        loginInfo.sdkUserId = id;
        if (loginInfo.proxy != null) {
            loginInfo.proxy.sdkUserId = id;
        }
        listener.onLoginSuccess(loginInfo);
    }
}
