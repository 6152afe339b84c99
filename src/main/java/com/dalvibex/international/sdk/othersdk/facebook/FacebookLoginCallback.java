/*
 * Receives a Facebook sign-in result: token and nickname, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

public interface FacebookLoginCallback {
    void onSuccess(String token, String nickName);

    void onError(String msg);
}
