/*
 * Outcome of a Twitter share: success or error, with no details.
 */
package com.dalvibex.international.sdk.callback;

public interface TwitterShareCallback {
    void onSuccess();

    void onError();
}
