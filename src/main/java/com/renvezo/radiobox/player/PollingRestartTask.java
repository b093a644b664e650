/*
 * Delayed runnable posted by schedulePollingRestart. It calls restartPolling only when the current
 * polling task has FINISHED status. A task still running, or a null field, leaves polling
 * unchanged.
 */
package com.renvezo.radiobox.player;

import android.os.AsyncTask;
import android.util.Log;

class PollingRestartTask implements Runnable {

    final BackgroundTaskManager manager;

    PollingRestartTask(BackgroundTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        PlaybackService service = manager.serviceRef.get();
        if (service == null)
            return;

        if (manager.pollingTask != null &&
            manager.pollingTask.getStatus() == AsyncTask.Status.FINISHED) {
            manager.log(Log.VERBOSE, "restartPolling()");

            manager.restartPolling();
        }
    }
}
