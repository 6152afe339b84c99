/*
 * Receives the outcome of one HUAWEI payment: success or a message.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

public interface HuaWeiPayListener {
    void onSuccess();

    void onError(String msg);
}
