// Stand-in for the U8 platform listener: every result the channel reports to the game.
package com.ssu8.sdk.platform;

import com.ssu8.sdk.ProductQueryResult;
import com.ssu8.sdk.verify.UToken;

import java.util.List;

public interface U8InitListener {
    void onProductQueryResult(List<ProductQueryResult> list);

    /** code 1 = success, 2 = failure */
    void onInitResult(int code, String msg);

    /** code 4 = success, 5 = failure */
    void onLoginResult(int code, UToken token);

    void onSwitchAccount(UToken token);

    void onLogout();

    void onForceRelogin();

    void onPayResult(int code, String msg);
}
