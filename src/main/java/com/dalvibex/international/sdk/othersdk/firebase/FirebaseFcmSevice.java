/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed registration token is handed to
 * FirebasePushHelper, which stores it and marks it as updated. Incoming messages and
 * deleted-message notices are only logged, under one debug tag.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvibex.international.sdk.utils.LogUtil;

public class FirebaseFcmSevice extends FirebaseMessagingService {
    public FirebaseFcmSevice() {
        super();
    }

    @Override
    public void onNewToken(String token) {
        setLog("FirebaseFcmSevice - > Refreshed token: " + token);
        // Storing the token locally lets getSaveToken and getSpToken return it later without a
        // network request.
        FirebasePushHelper.getInstance().updateToken(token);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * 监听接收消息接口，当收到消息时的操作
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        setLog("getFrom:" + remoteMessage.getFrom());
        setLog("getMessageId:" + remoteMessage.getMessageId());
        setLog("getSenderId:" + remoteMessage.getSenderId());
        setLog("getMessageType:" + remoteMessage.getMessageType());
        setLog("getMessageType:" + remoteMessage.getData().toString());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            setLog("Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            setLog("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    private static void setLog(String msg) {
        String TAG = "firebase_fcm_sevice";
        LogUtil.d(TAG, msg);
    }
}
