// Stand-in for Google Sign-In's GoogleSignIn; the account picker answers through the activity result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CLIENT_ID = "serverClientId";
    private static final int SIGN_IN_CANCELLED = 12501;
    // The account signed in on this device; sign-out and revoke clear it.
    static GoogleSignInAccount signedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Test hook: the result Intent the account picker returns when this account signs in, with
     * the id token Google issues for it.
     */
    public static Intent signedInResult(String accountId) {
        return new Intent().putExtra("id", accountId).putExtra("idToken", "gid." + UUID.randomUUID());
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
        }
        signedIn = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken"));
        return Tasks.forResult(signedIn);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }
}
