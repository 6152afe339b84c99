// Stand-in for HMS Account Kit's AccountAuthService.
package com.huawei.hms.support.account.service;

import android.content.Intent;

public class AccountAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";

    /**
     * Opens HMS Core's sign-in screen; its answer comes back as an activity result.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
