// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: issues this install's registration token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    public static FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<String> getToken() {
        // The token is made locally, not issued by FCM's servers.
        if (token == null) token = "fcm:" + UUID.randomUUID();
        return Tasks.forResult(token);
    }
}
