package com.dalvibex.international.sdk.othersdk.onestore;

/**
 * Result of the server check and consume of purchases.
 */
public interface OneStoreTakenListener {
    void onSuccess();

    void onError(String msg);
}
