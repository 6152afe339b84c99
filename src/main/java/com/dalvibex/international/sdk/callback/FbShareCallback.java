/*
 * Outcome of a Facebook share: new post id, cancel, or error message.
 */
package com.dalvibex.international.sdk.callback;

public interface FbShareCallback {
    void onSuccess(String postId);

    void onCancel();

    void onError(String msg);
}
