/*
 * Receives Firebase Cloud Messaging callbacks. On creation it gets a notification manager and, on
 * Android O and later, registers the channel that notifications are posted to. A data message
 * whose "type" is "notification" becomes a notification that, when tapped, opens MainActivity with
 * every data pair as a string extra. Messages with any other type are only logged. A new token
 * queues background work through JobService, and the remaining callbacks only log.
 */
package com.renvezo.radiobox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.onlineradiobox.app.R;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * The builder posts to this id, so on O and later it must match the channel created in
     * onCreate.
     */
    private final static String CHANNEL_ID = "com.renvezo.radiobox.FcmMessagingService.CHANNEL_ID";

    private NotificationManagerCompat notificationManager;

    @Override
    public void onCreate() {

        super.onCreate();

        notificationManager = NotificationManagerCompat.from(this);

        // Notification channels exist only from API 26, and posting to a channel that was never
        // created shows nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Message",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager mgr = getSystemService(NotificationManager.class);
            if (mgr != null)
                mgr.createNotificationChannel(channel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        super.onMessageReceived(message);

        Map data = message.getData();
        // Messages without a data payload are dropped.
        if (data == null || data.isEmpty()) {
            Log.i("FcmMessagingService", "onMessageReceived: " + message.getFrom() + ": empty data");
            return;
        }

        String type = (String) data.get("type");
        if (TextUtils.isEmpty(type)) {
            Log.w("FcmMessagingService", "onMessageReceived: empty message type value");
            return;
        }

        Log.v("FcmMessagingService", "onMessageReceived: " + data);

        if ("notification".equals(type)) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setCategory(NotificationCompat.CATEGORY_PROMO);
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            // A zero time combined with setShowWhen(false) hides the timestamp.
            builder.setWhen(0L);
            builder.setShowWhen(false);
            // Priority only matters before Android O; from O onward the channel's importance
            // decides.
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            builder.setContentTitle((String) data.get("title"));

            // Every data value is copied as a string, so MainActivity receives the same keys, such
            // as "type", "title" and "body".
            Bundle intentExtras = new Bundle(data.size());
            for (Object o : data.entrySet()) {
                Map.Entry pair = (Map.Entry) o;
                intentExtras.putString((String) pair.getKey(), (String) pair.getValue());
            }
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(intentExtras);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a
            // tap always carries the latest message's extras.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT));

            String body = (String) data.get("body");
            String text = (String) data.get("text");

            // "body" wins and gets an expandable big-text style and public lock-screen visibility.
            // Otherwise "text" is used, with an optional "subtext". With neither, only the title
            // is shown.
            if (!TextUtils.isEmpty(body)) {
                builder.setContentText(body);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(body);
                builder.setStyle(style);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            } else if (!TextUtils.isEmpty(text)) {
                builder.setContentText(text);
                String subtext = (String) data.get("subtext");
                if (!TextUtils.isEmpty(subtext))
                    builder.setSubText(subtext);
            }
            Notification notification = builder.build();

            // The fixed tag "news" and id 15 make each new notification replace the previous one.
            notificationManager.notify("news", 15, notification);
        }
    }

    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);
        // A token refresh hands the Worker's token intent to the background job.
        JobService.enqueue(this, Worker.fcmTokenIntent());
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.v("FcmMessagingService", "onDeletedMessages");
    }

    @Override
    public void onMessageSent(String messageId) {

        super.onMessageSent(messageId);
        Log.v("FcmMessagingService", "onMessageSent: " + messageId);
    }

    @Override
    public void onSendError(String messageId, Exception e) {

        super.onSendError(messageId, e);
        Log.w("FcmMessagingService", "onSendError: " + messageId, e);
    }
}
