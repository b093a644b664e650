/*
 * Manages the playback service's foreground status and its Wi-Fi and partial wake locks. The
 * foreground field has three states, and endForeground uses the state from before ensureForeground
 * runs to choose between leaving the foreground entirely and keeping a detached notification.
 * startForegroundService sends the service's own start intent only until stopService resets the
 * flag, and it always ensures the foreground notification. Both locks are created without
 * reference counting, so one release undoes any number of acquires.
 */
package com.renvezo.radiobox.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.ref.WeakReference;

class ServiceController {
    private final WeakReference<PlaybackService> serviceRef;
    @Nullable
    private final WifiManager.WifiLock wifiLock;
    @Nullable
    private final PowerManager.WakeLock wakeLock;

    // null: not in foreground, true: in foreground, false: foreground paused with the notification kept
    private Boolean foreground;
    private boolean started;

    /**
     * Either lock stays null when its system service is unavailable, and the matching acquire and
     * release methods then do nothing.
     */
    public ServiceController(@NonNull PlaybackService service) {
        serviceRef = new WeakReference<>(service);
        WifiManager wifiManager = (WifiManager)service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.renvezo.radiobox.player.PlaybackService");
            wifiLock.setReferenceCounted(false);
        } else
            wifiLock = null;
        PowerManager powerManager = (PowerManager)service.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.renvezo.radiobox.player.PlaybackService:PlaybackService");
            wakeLock.setReferenceCounted(false);
        } else
            wakeLock = null;
    }

    private void log(int priority, String message) {
        PlaybackService service = serviceRef.get();
        if (service != null)
            service.log(priority, message);
    }

    /**
     * Starts the foreground with notification id 12 unless the service is already in it, in which
     * case it only refreshes the notification. If no notification is built, an empty one on the
     * player channel is used. A NullPointerException from startForeground is logged and leaves the
     * state unchanged.
     */
    private void ensureForeground(@NonNull PlaybackService service) {
        if (foreground == null || !foreground) {
            log(Log.VERBOSE, "ServiceManager._startForeground");
            Notification notification = service.playbackNotification.buildNotification();
            if (notification == null)
                notification = new NotificationCompat.Builder(service, "com.renvezo.radiobox.player.PlayerService.CHANNEL_ID").build(); // Empty
            try {
                service.startForeground(12, notification);
                foreground = true;
            } catch (NullPointerException e) {
                log(Log.WARN, e.getMessage());
            }
        } else {
            service.playbackNotification.updateNotification();
        }
    }

    public void pauseForeground() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "ServiceManager.pause");
        // A null state stays null, so pausing never marks the service as having been in the
        // foreground.
        if (foreground != null)
            foreground = false;
        service.stopForeground(false);
    }

    /**
     * Outcome by prior state: null leaves the foreground and removes the notification, false
     * returns to the detached notification, and true stays in the foreground with a refreshed
     * notification.
     */
    public void endForeground() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        Boolean oldForeground = foreground;
        // Runs even when leaving, so startForeground has been called before stopForeground
        // follows.
        ensureForeground(service);
        if (oldForeground == null) {
            log(Log.VERBOSE, "ServiceManager._stopForeground");
            foreground = null;
            service.stopForeground(true);
        } else if (!oldForeground) {
            pauseForeground();
        }
    }

    public void startForegroundService() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        // Sends the start intent only once per start cycle; stopService clears the flag.
        if (!started) {
            started = true;
            log(Log.VERBOSE, "ServiceManager.start: startForegroundService");
            Intent intent = new Intent(service, PlaybackService.class);
            intent.setAction("com.renvezo.radiobox.player.PlaybackService.ACTION_START_SERVICE");
            android.support.v4.content.ContextCompat.startForegroundService(service, intent);
        }
        ensureForeground(service);
    }

    public void stopService() {
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        log(Log.VERBOSE, "ServiceManager._stopForeground");
        foreground = null;
        service.stopForeground(true);
        log(Log.VERBOSE, "ServiceManager.stop");
        started = false;
        service.stopSelf();
    }

    @SuppressLint("WakelockTimeout")
    public void acquireWakeLock() {
        if (wakeLock != null) {
            log(Log.VERBOSE, "wakeAcquire: acquire()");
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null) {
            log(Log.VERBOSE, "wakeRelease: release()");
            wakeLock.release();
        }
    }

    public void acquireWifiLock() {
        if (wifiLock != null) {
            log(Log.VERBOSE, "wifiAcquire: acquire()");
            wifiLock.acquire();
        }
    }

    public void releaseWifiLock() {
        if (wifiLock != null) {
            log(Log.VERBOSE, "wifiRelease: release()");
            wifiLock.release();
        }
    }
}
