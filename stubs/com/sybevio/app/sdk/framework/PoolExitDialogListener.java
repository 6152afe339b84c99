// Stand-in for the Pool framework: the game's listener for the exit dialog (1 = exit, -1 = cancel).
package com.sybevio.app.sdk.framework;

public interface PoolExitDialogListener {
    void onDialogResult(int code, String msg);
}
