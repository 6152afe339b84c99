/*
 * Keeps the push token and related Firebase project details in preferences through SpUtil, behind
 * a lazily created singleton. A refreshed token arrives through updateToken, which stores it and
 * sets the update flag. Writing that flag also snapshots the current project ID and sender ID.
 * Readers either take the stored token directly with getSaveToken, or call getSpToken, which asks
 * FirebaseMessaging when nothing is stored and caches the answer. Project values are read back
 * from storage, with the live FirebaseApp options as the default.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

public class FirebasePushHelper {

    /**
     * These are preference keys; changing one leaves values already written under the old key
     * unreadable here.
     */
    private static final String STRING_TOKEN_SP = "firebaseToken";
    private static final String STRING_TOKEN_STATUS_SP = "firebaseTokenStatus";

    private static final String STRING_PROJECT_ID = "STRING_PROJECT_ID";
    private static final String STRING_PROJECT_NUMBER = "STRING_PROJECT_NUMBER";

    private FirebasePushHelper() {

    }

    private static FirebasePushHelper instance = null;

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * locked check stops two threads that both saw null from each building a copy.
     */
    public static FirebasePushHelper getInstance() {
        if (instance == null) {
            synchronized (FirebasePushHelper.class) {
                if (instance == null) {
                    instance = new FirebasePushHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Called from the messaging service on each token refresh; besides the token it records status
     * true, which also refreshes the stored project values.
     */
    public void updateToken(String token) {
        saveToken(token);
        saveTokenStatus(true);
    }

    private void saveToken(String token) {
        SpUtil.put(STRING_TOKEN_SP, token);
        setLog("save firebase token: " + token);
    }


    /**
     * FirebaseApp.getInstance() returns the default app and throws if Firebase has not been
     * initialised, so this must run after initialisation.
     */
    public void saveTokenStatus(boolean status) {
        SpUtil.put(STRING_TOKEN_STATUS_SP, status);
        setLog("save update status: " + status);

        SpUtil.put(STRING_PROJECT_ID, FirebaseApp.getInstance().getOptions().getProjectId());
        SpUtil.put(STRING_PROJECT_NUMBER, FirebaseApp.getInstance().getOptions().getGcmSenderId());
    }

    public String getProjectId() {
        // Falls back to the live options value when nothing has been stored, so the result matches
        // the running configuration until saveTokenStatus first runs.
        String projectId = (String) SpUtil.get(STRING_PROJECT_ID, FirebaseApp.getInstance().getOptions().getProjectId());
        setLog("getProjectId: " + projectId);
        return projectId;
    }

    public String getProjectNumber() {
        String gcmSenderId = (String) SpUtil.get(STRING_PROJECT_NUMBER, FirebaseApp.getInstance().getOptions().getGcmSenderId());
        setLog("getGcmSenderId: " + gcmSenderId);
        return gcmSenderId;
    }

    /**
     * 推送过程中，一般直接取本地保存的值即可，如果需要在线获取，也可使用  getSpToken() 方法
     */
    public String getSaveToken() {
        // Reads storage only and makes no network call; the empty default comes back when no token
        // was saved.
        return (String) SpUtil.get(STRING_TOKEN_SP, "");
    }


    /**
     * A stored non-empty token reaches the listener synchronously. Only when storage is empty is a
     * token requested, and the listener then runs later from the task's completion callback.
     */
    public void getSpToken(final OnGetPushTokenListener tokenListener) {
        setLog("get push token");
        if (tokenListener == null) {
            setLog("tokenListener is null");
            return;
        }
        String spToken = (String) SpUtil.get(STRING_TOKEN_SP, "");
        setLog("local token: " + spToken);
        if (!TextUtils.isEmpty(spToken)) {
            tokenListener.onSuccess(spToken);
            return;
        }

        setLog("request token...");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure only a log line is written and the listener is not called.
                        if (!task.isSuccessful()) {
                            setLog("request failed: " + task.getException());
                            return;
                        }

                        String token = task.getResult();

                        setLog("request token success --> " + token);

                        // Caching the token here means the next getSpToken call answers from
                        // storage.
                        saveToken(token);

                        tokenListener.onSuccess(token);
                    }
                });
    }

    public interface OnGetPushTokenListener {
        void onSuccess(String token);
    }


    public boolean getTokenStatus() {
        // Defaults to true when the flag has never been written.
        boolean isUpdate = (boolean) SpUtil.get(STRING_TOKEN_STATUS_SP, true);
        setLog("firebase token update status: " + isUpdate);
        return isUpdate;
    }

    private static void setLog(String msg) {
        String TAG = "firebase_push";
        LogUtil.d(TAG, msg);
    }
}
