package com.renvezo.radiobox;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.renvezo.radiobox.player.PlaybackService;
import com.renvezo.radiobox.server.DirectoryServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the directory-server stand-in the app is pointed at, the work the app queues for
 * WorkService and JobService (run on the services' own paths, as the system would), the playback service bound
 * for media browsers, and the streams' media info, which Robolectric's MediaPlayer needs as the host's part.
 */
public final class TestEnv {
    private TestEnv() {}

    /** Starts the stand-in and points the app's bootstrap URL at it; streams play for {@code streamMs}. */
    public static DirectoryServer server() throws Exception {
        DirectoryServer server = DirectoryServer.start();
        System.setProperty("radiobox.BOOTSTRAP_URL", server.baseUrl());
        JobWork.queued.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60 * 60 * 1000, 100));
        return server;
    }

    public static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what the app has queued for WorkService and JobService until nothing is left, and returns the other
     * services it started (e.g. the playback service's own start), in order.
     */
    public static List<Intent> runWork() {
        List<Intent> others = new ArrayList<>();
        while (true) {
            idle();
            Intent started = shadowOf(app()).getNextStartedService();
            if (started != null) {
                if (started.getComponent() != null && WorkService.class.getName().equals(started.getComponent().getClassName()))
                    Robolectric.buildService(WorkService.class, started).create().get().onHandleIntent(started);
                else
                    others.add(started);
            } else if (!JobWork.queued.isEmpty()) {
                Robolectric.buildService(JobService.class).create().get().onHandleWork(JobWork.queued.remove(0));
            } else {
                return others;
            }
        }
    }

    /** Creates the playback service and lets media browsers bind to it, as the system would. */
    public static ServiceController<PlaybackService> playbackService() {
        ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlaybackService.class),
                controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return controller;
    }

    /** JobIntentService hands its work to the JobScheduler, which Robolectric keeps no work items of: keep them. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }
}
