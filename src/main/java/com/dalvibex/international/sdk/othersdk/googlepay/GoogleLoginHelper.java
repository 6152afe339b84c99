/*
 * Runs Google Sign-In through static state. A server client ID must be set first. googleLogin then
 * builds a GoogleSignInClient that requests email, id and an ID token for that client ID, and
 * starts the sign-in activity. The hosting activity must pass its result into onActivityResult,
 * which calls the callback saved by googleLogin with the ID token on success or an error message
 * on failure. The same client object serves signOut and revokeAccess until destroy clears it.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalvibex.international.sdk.utils.LogUtil;

public class GoogleLoginHelper {

    private static GoogleSignInClient googleSignInClient;
    /**
     * Request code that tags the sign-in activity; onActivityResult returns null for any other
     * code.
     */
    private final static int RC_GET_AUTH_CODE = 9999;

    private static String GOOGLE_SERVER_CLIENT_ID;
    private static GoogleLoginCallback googleLoginCallback;

    public static String getGoogleServerClientId() {
        return GOOGLE_SERVER_CLIENT_ID;
    }

    public static void setGoogleServerClientId(String googleServerClientId) {
        GOOGLE_SERVER_CLIENT_ID = googleServerClientId;
    }

    /**
     * 登录谷歌账号
     */
    public static void googleLogin(Activity context, GoogleLoginCallback loginCallback) {
        // A null activity or an unset client ID ends the call with only a log line; the callback
        // is neither stored nor called.
        if (context == null){
            setLog("google login failed. context is null:");
            return;
        }

        setLog("google login context: " + context.getPackageName());
        if (TextUtils.isEmpty(GOOGLE_SERVER_CLIENT_ID)) {
            setLog("google login failed. client ID is null");
            return;
        }
        // Kept in a static field so that onActivityResult, which receives no callback, can reach
        // it; a later googleLogin replaces it.
        googleLoginCallback = loginCallback;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(GOOGLE_SERVER_CLIENT_ID)
                .build();
        // The client is rebuilt on every login and kept for signOut and revokeAccess.
        googleSignInClient = GoogleSignIn.getClient(context, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();

        context.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * 获取id_token
     */
    public static GoogleSignInAccount onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GET_AUTH_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult(ApiException.class) rethrows a sign-in failure, for example a user
                // cancel, as ApiException, which is then reported through loginFailed.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                loginSuccess(account);
                return account;
            } catch (ApiException e) {
                setLog("Sign-in failed" + e);
                loginFailed("Sign-in failed" + e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The callback gets only the ID token, which can be null; the log line above it records
     * whether one was received.
     */
    private static void loginSuccess(GoogleSignInAccount account) {
        if (account == null) {
            loginFailed("account is null");
            return;
        }

        // With no callback stored, the account is still returned from onActivityResult, but no one
        // is notified.
        if (googleLoginCallback != null) {
            setLog("google login success，id: " + account.getId());
            setLog("google login success，idToken received: " + (account.getIdToken() != null));
            googleLoginCallback.onSuccess(account.getIdToken());
        }
    }

    private static void loginFailed(String msg) {
        if (googleLoginCallback != null) {
            setLog("google login error: " + msg);
            googleLoginCallback.onError(msg);
        }
    }


    /**
     * 登出谷歌账号
     */

    public static void signOut() {
        // Before any googleLogin, or after destroy, sign-out only logs.
        if (googleSignInClient == null) {
            setLog("google Sign-out failed. signInClient is null");
            return;
        }
        googleSignInClient.signOut();
    }


    /**
     * Only the client is cleared; the server client ID and the last callback stay set.
     */
    public static void destroy(){
        googleSignInClient = null;
    }

    /**
     * 解绑谷歌账号
     */
    public void revokeAccess(OnCompleteListener<Void> completeListener) {
        // Same guard as signOut; the completion listener is not called in this case.
        if (googleSignInClient == null) {
            setLog("google revokeAccess failed. signInClient is null");
            return;
        }
        googleSignInClient.revokeAccess()
                .addOnCompleteListener(completeListener);
    }

    private static void setLog(String msg) {
        String TAG = "google_login";
        LogUtil.d(TAG, msg);
    }
}
