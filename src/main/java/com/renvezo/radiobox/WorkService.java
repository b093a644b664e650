/*
 * Runs background jobs described by intents. enqueue points an intent at this service and starts
 * it as a foreground service. IntentService then handles each intent in turn on one worker thread,
 * passing it to a Worker created in onCreate. On Android O and later the service posts a silent
 * notification at once, because a service started with startForegroundService must call
 * startForeground.
 */
package com.renvezo.radiobox;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class WorkService extends IntentService {
    private Worker taskHandler;

    public WorkService() {
        super("WorkService");
    }

    public static void enqueue(Context context, Intent work) {
        work.setClass(context, WorkService.class);
        // If the start is refused, the work is dropped after a warning and the caller is not told.
        try { ContextCompat.startForegroundService(context, work); } // Starting the service may be refused with a SecurityException
        catch (SecurityException e) { Log.w("WorkService", e); }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taskHandler = new Worker(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final String CHANNEL_ID = "com.renvezo.radiobox.WorkService.CHANNEL_ID";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Service",
                    NotificationManager.IMPORTANCE_NONE);
            channel.setShowBadge(false);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null)
                manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).build();
            // startForeground requires a non-zero notification id; 1 is used.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent work) {
        if(work == null)
            return; // Nothing to do
        taskHandler.handleIntent(work);
    }
}
