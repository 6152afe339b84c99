/*
 * Receives login success with UserInfo, login errors and logouts, on main thread.
 */
package com.dalvibex.international.sdk.callback;

import com.dalvibex.international.sdk.bean.UserInfo;

public interface UserCallback {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginError(String msg);

    void onLogout();
}
