/*
 * Receives the outcome of settling HUAWEI owned purchases: success or a message.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

public interface HuaWeiCheckListener {
    void onSuccess();

    void onError(String msg);
}
