/*
 * Receives the signed-in HUAWEI game Player or a failure message.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

import com.huawei.hms.jos.games.player.Player;

public interface HuaWeiLoginCallback {
    void onSuccess(Player player);

    void onError(String msg);
}
