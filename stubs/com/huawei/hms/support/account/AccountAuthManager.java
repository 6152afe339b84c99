// Stand-in for HMS Account Kit's AccountAuthManager; sign-in answers through the activity result.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    private static final String EXTRA_OPEN_ID = "openId";
    private static AuthAccount signedIn;

    /**
     * Test hook: the result Intent HMS Core's sign-in screen returns for this account.
     */
    public static Intent signedInResult(String openId) {
        return new Intent().putExtra(EXTRA_OPEN_ID, openId);
    }

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String openId = data == null ? null : data.getStringExtra(EXTRA_OPEN_ID);
        if (openId == null) {
            return new Task<>(null, new Exception("2012: sign in cancelled"));
        }
        signedIn = new AuthAccount(openId);
        return new Task<>(signedIn, null);
    }

    public static AuthAccount getAuthResult() {
        return signedIn;
    }
}
