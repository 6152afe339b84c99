// Stand-in for the Pool framework: the game's listener for general results (init 11/-11, share 1104/1204).
package com.sybevio.app.sdk.framework;

public interface PoolSdkCallBackListener {
    void poolSdkCallBack(int code, String msg);
}
