/*
 * Runs two background jobs for a service: the self-reposting ping task and a PollingTask on the
 * service's status URL. start() does nothing while already running. It runs the first ping at once
 * and replaces any polling task. stop() removes pending callbacks, cancels polling and clears the
 * running flag. schedulePollingRestart posts a PollingRestartTask 20 seconds later, and it
 * restarts polling only if the current task has finished.
 */
package com.renvezo.radiobox.player;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

class BackgroundTaskManager {

    final WeakReference<PlaybackService> serviceRef;
    /**
     * new Handler() binds to the looper of the constructing thread, so later pings run on that
     * thread.
     */
    final Handler handler = new Handler();
    final Runnable pingTask = new BackgroundPingTask(this);

    /**
     * Package-visible for PollingRestartTask's status check. It is null after stop().
     */
    PollingTask pollingTask;

    private boolean running;
    private final Handler pollHandler = new Handler();
    private final Runnable restartTask = new PollingRestartTask(this);

    public BackgroundTaskManager(PlaybackService service) {
        serviceRef = new WeakReference<>(service);
    }

    void log(int priority, String message) {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;
        service.log(priority, message);
    }

    public void start() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        if (running)
            return;

        running = true;

        log(Log.VERBOSE, "BackgroundTaskManager.start()");

        // The first ping runs synchronously and posts its own next run on handler.
        pingTask.run();
        pollHandler.removeCallbacks(restartTask);

        // Any earlier task is cancelled so the task started below replaces it.
        if (pollingTask != null) {
            pollingTask.cancel(true);
        }
        String statusUrl = service.getStatusUrl();
        if (!TextUtils.isEmpty(statusUrl)) {
            pollingTask = new PollingTask(service, 0L);
            pollingTask.start(new String[]{statusUrl});
        }
    }

    public void stop() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        log(Log.VERBOSE, "BackgroundTaskManager.stop()");

        handler.removeCallbacks(pingTask);
        pollHandler.removeCallbacks(restartTask);

        // Clearing the field makes restartPolling and PollingRestartTask do nothing until start()
        // runs again.
        if (pollingTask != null) {
            pollingTask.cancel(true);
            pollingTask = null;
        }

        running = false;
    }

    public void restartPolling() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        if (pollingTask == null)
            return;

        String statusUrl = service.getStatusUrl();
        if (!TextUtils.isEmpty(statusUrl)) {
            // Built from the previous task, which is not cancelled here.
            pollingTask = new PollingTask(pollingTask);
            pollingTask.start(new String[]{statusUrl});
        }
    }

    public void schedulePollingRestart() {
        // 10 * 2 * 1000 = 20000 ms. Two calls queue two runs, and start() or stop() removes every
        // pending one.
        pollHandler.postDelayed(restartTask, 10 * 2 * 1000L);
    }
}
