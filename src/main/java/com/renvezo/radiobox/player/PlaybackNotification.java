/*
 * Builds and posts one media-style notification, id 12, from the MediaSession controller of a
 * weakly held PlaybackService. The constructor registers a low-importance channel on Android O and
 * later and prebuilds the actions, whose pending intents send media-button actions back to the
 * service. buildNotification reads the current metadata and the bitmask of allowed playback
 * actions. From these it chooses the title, text, buttons, compact-view indices, chronometer and
 * clear flags. updateNotification builds and posts the notification and cancelNotification removes
 * it. When the service is gone or building fails, nothing is posted.
 */
package com.renvezo.radiobox.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.onlineradiobox.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle Notification on Playback Service
 */
class PlaybackNotification {
    /**
     * Weak so the notification helper does not keep a destroyed service alive. Each use checks for
     * null.
     */
    private final WeakReference<PlaybackService> serviceRef;
    private final NotificationManagerCompat notificationManager;

    private final NotificationCompat.Action closeAction;
    private final NotificationCompat.Action stopAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action previousAction;
    private final NotificationCompat.Action nextAction;

    /**
     * Sends ACTION_STOP. It is used as the delete intent, the close action and the cancel button,
     * so swiping the notification away or closing it stops playback.
     */
    private final PendingIntent contentIntent;

    public PlaybackNotification(PlaybackService service) {
        this.serviceRef = new WeakReference<>(service);
        notificationManager = NotificationManagerCompat.from(service);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the builder in buildNotification, or
            // notifications on O and later post to an unknown channel.
            String channelId = "com.renvezo.radiobox.player.PlayerService.CHANNEL_ID";
            String channelName = "Playback";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

            NotificationManager notMan =
                    (NotificationManager) service.getApplicationContext().getSystemService(NotificationManager.class);
            if (notMan != null) {
                notMan.createNotificationChannel(notificationChannel);
            }
        }

        contentIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP);
        PendingIntent pauseIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE);
        closeAction = new NotificationCompat.Action(R.drawable.ic_close_notifocation, service.getString(R.string.closePlay), contentIntent);
        // The stop action sends the same pause intent as the pause action. It is shown instead of
        // pause when seeking is not allowed.
        stopAction = new NotificationCompat.Action(R.drawable.ic_stop_notifocation, service.getString(R.string.stopPlay), pauseIntent);
        pauseAction = new NotificationCompat.Action(android.R.drawable.ic_media_pause, service.getString(R.string.pausePlay), pauseIntent);
        playAction = new NotificationCompat.Action(android.R.drawable.ic_media_play, service.getString(R.string.startPlay),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
        previousAction = new NotificationCompat.Action(android.R.drawable.ic_media_previous, service.getString(R.string.previousPlay),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        nextAction = new NotificationCompat.Action(android.R.drawable.ic_media_next, service.getString(R.string.nextPlay),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
    }

    /**
     * Forwards a source code and message to the service log. The entry is dropped if the service
     * is gone.
     */
    private void reportError(int source, String message) {
        PlaybackService service = serviceRef.get();
        if (service != null) {
            service.log(source, message);
        }
    }

    public void cancelNotification() {
        reportError(2, "NotificationManager.cancel");
        // Uses the same id 12 as updateNotification, so it removes the notification posted there.
        notificationManager.cancel(12);
    }

    public Notification buildNotification() {
        PlaybackService service = this.serviceRef.get();
        if (service == null) {
            return null;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, "com.renvezo.radiobox.player.PlayerService.CHANNEL_ID");
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setTicker(service.getString(R.string.appTitle));
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
        notificationBuilder.setPriority(1);
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationBuilder.setColor(android.support.v4.content.ContextCompat.getColor(service, R.color.mainBlue));
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setDeleteIntent(contentIntent);


        MediaMetadataCompat metaData;
        PlaybackStateCompat playbackState;
        MediaControllerCompat controller;
        long stateActions;
        boolean isPlaying;

        controller = service.mediaSession.getController();
        metaData = controller.getMetadata();
        playbackState = controller.getPlaybackState();
        // With no playback state, the action mask is 0. The notification is then treated as not
        // playing and shows only a play or browse button.
        stateActions = playbackState != null ? playbackState.getActions() : 0L;

        // Playing is inferred from pause being an allowed action, not from the state code. This
        // single flag drives ongoing, the chronometer, the cancel button and FLAG_NO_CLEAR.
        isPlaying = (stateActions & PlaybackStateCompat.ACTION_PAUSE) != 0L;
        notificationBuilder.setOngoing(isPlaying);
        notificationBuilder.setContentIntent(controller.getSessionActivity());


        if (metaData != null) {
            MediaDescriptionCompat description = metaData.getDescription();
            // The subtitle becomes the title, and the item title is passed through getStateText
            // together with the playback state to form the content text.
            notificationBuilder.setContentTitle(description.getSubtitle());

            CharSequence contentText = PlaybackService.getStateText(service, playbackState, description.getTitle());
            if (!TextUtils.isEmpty(contentText)) {
                notificationBuilder.setContentText(contentText);
            }

            CharSequence subText = description.getDescription();
            if (!TextUtils.isEmpty(subText) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSubText(subText);
            }

            // large icon from the media description
            Bitmap art = description.getIconBitmap();
            if (art != null) {
                notificationBuilder.setLargeIcon(art);
            }
        }

        // indices of the actions shown in the compact view
        List<Integer> actionsIndices = new ArrayList<>(3);
        // Tracks the position of the next action added, so the compact view can point at the right
        // buttons. When previous is present it takes index 0 and is left out of the compact view.
        int index;

        if ((stateActions & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0L) {
            notificationBuilder.addAction(previousAction);
            index = 1;
        } else {
            index = 0;
        }

        // While playing, seekable content gets pause and other content gets stop. When not
        // playing, play is shown if play or play-pause is allowed; otherwise a browse button opens
        // the session activity.
        if (isPlaying) {
            if ((stateActions & PlaybackStateCompat.ACTION_SEEK_TO) != 0L) {
                notificationBuilder.addAction(pauseAction);
            } else {
                notificationBuilder.addAction(stopAction);
            }
        } else {
            if ((stateActions & (PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE)) != 0L) {
                notificationBuilder.addAction(playAction);
            } else {
                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_popup_notifocation, service.getString(R.string.browse), controller.getSessionActivity()));
            }
        }
        // The main button is always in the compact view. For example, with previous, pause, next
        // and stop all allowed, the actions are 0 to 3 and the compact indices are [1, 2, 3].
        // Without previous they become [0, 1, 2].
        actionsIndices.add(index++);

        if ((stateActions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0L) {
            notificationBuilder.addAction(nextAction);
            actionsIndices.add(index++);
        }

        if ((stateActions & PlaybackStateCompat.ACTION_STOP) != 0L) {
            notificationBuilder.addAction(closeAction);
            // Close is the last action, so its index is used without incrementing.
            actionsIndices.add(index);
        }

        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(service.getSessionToken());
        mediaStyle.setShowActionsInCompactView(lib.common.util.arrays.IntArrays.toArray(actionsIndices));
        // A cancel button is only offered when not playing, and it sends the same stop intent as
        // swiping away.
        if (!isPlaying) {
            mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(contentIntent);
        }

        notificationBuilder.setStyle(mediaStyle);


        // the chronometer counts from the moment playback reached the current position
        if (isPlaying && (stateActions & PlaybackStateCompat.ACTION_SEEK_TO) != 0L
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long position = playbackState.getPosition();
            long updateTime = playbackState.getLastPositionUpdateTime();

            notificationBuilder.setShowWhen(true);
            // Subtracting the time since the last position update and the position from now gives
            // the moment playback started. For example, a position of 30000 ms updated 2000 ms ago
            // gives now minus 32000, so the chronometer shows 0:32.
            notificationBuilder.setWhen(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - updateTime) - position);
            notificationBuilder.setUsesChronometer(true);
        } else {
            notificationBuilder.setWhen(0L);
            notificationBuilder.setUsesChronometer(false);
        }

        Notification notification=null;
        try {
            // A NullPointerException from build is logged and turned into a null result, which
            // updateNotification treats as nothing to post.
            notification = notificationBuilder.build();
        } catch (NullPointerException e) {
            Log.w("PlaybackService", e);
            reportError(5, e.getMessage());
            return null;
        }

        if (isPlaying) {
            // Together with setOngoing, this keeps a playing notification from being cleared by
            // the user.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        return notification;
    }

    public void updateNotification() {
        reportError(2, "NotificationManager.update");
        Notification notification = buildNotification();
        if (notification != null) {
            try {
                // A null tag with id 12 replaces the existing notification instead of adding
                // another. Runtime failures from the system are logged rather than thrown.
                notificationManager.notify(null, 12, notification);
            } catch (RuntimeException e) {
                Log.w("PlaybackService", e);
                reportError(5, e.getMessage());
            }
        }
    }
}
