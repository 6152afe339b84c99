// Stand-in for HMS Account Kit's AccountAuthService.
package com.huawei.hms.support.account.service;

import android.content.Intent;

public class AccountAuthService {
    /**
     * Opens HMS Core's sign-in screen; its answer comes back as an activity result.
     */
    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.signIn");
    }
}
