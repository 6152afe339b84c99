/*
 * Receives a consume result of type T, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

public interface OneStoreConsumeListener<T> {
    void onSuccess(T result);

    void onError(String msg);
}
