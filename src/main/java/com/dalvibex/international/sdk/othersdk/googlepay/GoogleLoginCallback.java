package com.dalvibex.international.sdk.othersdk.googlepay;

public interface GoogleLoginCallback {
    /**
     * @param token the account's id token
     */
    void onSuccess(String token);

    void onError(String msg);
}
