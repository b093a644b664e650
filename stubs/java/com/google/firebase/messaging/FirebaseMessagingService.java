// Stand-in for Firebase's FirebaseMessagingService (not served): a Service that hands each intent it
// is started with to the subclass's callbacks. ACTION_NEW_TOKEN (extra "token") becomes the install's
// token that FirebaseInstanceId hands out, and goes to onNewToken;
// any other intent is a message whose extra "message_type" picks the callback: none, a data message
// for onMessageReceived; "deleted_messages" onDeletedMessages; "send_event" onMessageSent and "send_error"
// onSendError, with the id in "google.message_id" and the error text in "error".
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String type = extras.getString("message_type");
            String id = extras.getString("google.message_id");
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                FirebaseInstanceId.getInstance().setToken(extras.getString("token"));
                onNewToken(extras.getString("token"));
            }
            else if (type == null) onMessageReceived(new RemoteMessage(extras));
            else if (type.equals("deleted_messages")) onDeletedMessages();
            else if (type.equals("send_event")) onMessageSent(id);
            else if (type.equals("send_error")) onSendError(id, new Exception(extras.getString("error")));
            else Log.w("FirebaseMessaging", "unknown message type: " + type);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String messageId) {
    }

    public void onSendError(String messageId, Exception e) {
    }
}
