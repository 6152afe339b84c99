// Stand-in for the Facebook SDK's LoginManager; the login screen answers through the activity result.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final long TOKEN_LIFE_SECONDS = 60L * 24 * 3600;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * Test hook: the result Intent the Facebook login screen returns when this user signs in,
     * with the access token it issues.
     */
    public static Intent signedInResult(String userId, String name) {
        return new Intent().putExtra("access_token", "EAA" + UUID.randomUUID().toString().replace("-", ""))
                .putExtra("user_id", userId).putExtra("name", name).putExtra("expires_in", TOKEN_LIFE_SECONDS);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only works with the CallbackManager from this stub's factory, which it casts. On success it
     * sets the current token and gives an empty LoginResult, where the real one carries the token
     * and granted permissions.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                String token = data == null ? null : data.getStringExtra("access_token");
                if (token == null) {
                    callback.onError(new FacebookException(data == null ? "no login result" : data.getStringExtra("error")));
                    return;
                }
                String userId = data.getStringExtra("user_id");
                AccessToken accessToken = new AccessToken(token, userId,
                        System.currentTimeMillis() + data.getLongExtra("expires_in", 0) * 1000);
                AccessToken.setCurrentAccessToken(accessToken);
                GraphRequest.profiles.put(userId, data.getStringExtra("name"));
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
