package com.dalvibex.international.sdk.callback;

/**
 * Called when the player confirms the exit dialog.
 */
public interface ExitCallback {
    void onSuccess();
}
