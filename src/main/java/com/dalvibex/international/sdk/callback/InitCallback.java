/*
 * Outcome of WanGame.init: success after settings are stored, or error message.
 */
package com.dalvibex.international.sdk.callback;

public interface InitCallback {
    void onSuccess();

    void onError(String msg);
}
