package com.dalvibex.international.sdk.othersdk.twitter;

import java.util.Map;

/**
 * onSuccess gets oauth_token and oauth_verifier from the login redirect.
 */
public interface TwitterLoginCallback {
    void onSuccess(Map<String, Object> loginData);

    void onError(String msg);
}
