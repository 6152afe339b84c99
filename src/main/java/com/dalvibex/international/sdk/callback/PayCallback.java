/*
 * Outcome of one WanGame.pay call: success or an error message.
 */
package com.dalvibex.international.sdk.callback;

public interface PayCallback {
    void onSuccess();

    void onError(String msg);
}
