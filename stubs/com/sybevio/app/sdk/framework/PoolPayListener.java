// Stand-in for the Pool framework: the game's pay listener.
package com.sybevio.app.sdk.framework;

public interface PoolPayListener {
    void onPaySuccess(String msg);

    void onPayFailed(String custom, String msg);
}
