/*
 * While the session state offers ACTION_PAUSE, enqueues a ping job for the playing station's id
 * and URL, then reposts itself on the manager's handler five minutes later. The service comes from
 * the manager's weak reference.
 */
package com.renvezo.radiobox.player;

import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.renvezo.radiobox.JobService;
import com.renvezo.radiobox.Worker;

class BackgroundPingTask implements Runnable {

    final BackgroundTaskManager manager;

    BackgroundPingTask(BackgroundTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        PlaybackService service = manager.serviceRef.get();
        if (service == null)
            return;

        PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
        if (state == null)
            return;
        // The chain ends when the session state lacks ACTION_PAUSE, or there is no station or ping
        // URL. After that, only BackgroundTaskManager.start() begins it again.
        if ((state.getActions() & PlaybackStateCompat.ACTION_PAUSE) == 0)
            return;

        int stationId = service.getPlayingStationId();
        // A zero or negative id stops the chain here.
        if (stationId <= 0)
            return;
        String pingUrl = service.getPlayingStationUrl();
        if (TextUtils.isEmpty(pingUrl))
            return;

        manager.log(Log.VERBOSE, "BackgroundTaskManager.ping()");
        JobService.enqueue(service, Worker.pingIntent(stationId, pingUrl));

        // 5 * 60 * 1000 = 300000 ms. The posted runnable is manager.pingTask, the instance
        // BackgroundTaskManager built, so stop() can remove it by reference.
        manager.handler.postDelayed(manager.pingTask, 5 * 60 * 1000L);
    }
}
