/*
 * Supplies what the Robolectric tests share: a per-test DirectoryServer, a loop that drains the
 * app's queued work, and shadows that make sessions, change notifications and media streams behave
 * as on a device. Tests call server() and playbackService() before the app starts, runWork() after
 * actions that queue work, waitFor() to poll while idling the main looper, and finish() last.
 * runWork draws on two sources: service starts that the shadow application records, and the static
 * JobWork.queued list, which server() clears for each test. The shadows are picked up by class and
 * replace Robolectric's own ones for MediaSessionManager, ContentResolver, MediaPlayer and
 * MediaController.
 */
package com.renvezo.radiobox;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.KeyEvent;

import com.renvezo.radiobox.player.PlaybackService;
import com.renvezo.radiobox.server.DirectoryServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * What the tests share: the directory-server stand-in the app is pointed at, the work the app queues for
 * WorkService and JobService (run on the services' own paths, as the system would), the playback service bound
 * for media browsers, the system's routing between media sessions and their controllers, and the streams' media
 * info, which Robolectric's MediaPlayer needs as the host's part. Where Robolectric does a system job otherwise
 * than Android, it is done here as on a device: URL connections are OkHttp's, a change notification reaches the
 * observers of the changed URI's descendants, and MediaPlayer opens its stream when it prepares.
 */
public final class TestEnv {
    private TestEnv() {}

    /** Starts the stand-in and points the app's bootstrap URL at it; streams play for {@code streamMs}. */
    public static DirectoryServer server() throws Exception {
        // The system property serves as a once-per-JVM guard, because
        // URL.setURLStreamHandlerFactory throws if it is called twice, and many test classes can
        // share one JVM.
        if (System.getProperties().putIfAbsent("radiobox.okUrlFactory", "installed") == null) // once per JVM
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        DirectoryServer server = DirectoryServer.start();
        // A new server per test means the property is reset to that server's base URL each time.
        System.setProperty("radiobox.BOOTSTRAP_URL", server.baseUrl());
        // The list is static and outlives tests; clearing it keeps work left over from an earlier
        // test from running in this one.
        JobWork.queued.clear();
        // Every source reports a one-hour duration and a 100 ms preparation delay, so a stream
        // started in a test keeps playing through it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60 * 60 * 1000, 100));
        return server;
    }

    /**
     * Ends a test: lets the station and list loads it started finish inside it, while its app is still there (their
     * results go to the main looper, which all tests share), then stops the stand-in.
     */
    public static void finish(DirectoryServer server) throws Exception {
        // The support library's static loader pool, read by reflection with
        // ContentNotifications.read; a null target reads the static field.
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) ContentNotifications.read(
                Class.forName("android.support.v4.content.ModernAsyncTask"), null, "THREAD_POOL_EXECUTOR");
        waitFor("the loads end", () -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        server.stop();
    }

    public static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while background threads (loaders, tasks, the worker) finish, up to 5 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5 s; the condition is
        // checked once more for the assertion, so a success in the last round still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        org.junit.Assert.assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Runs what the app has queued for WorkService and JobService until nothing is left, and returns the other
     * services it started (e.g. the playback service's own start), in order.
     */
    public static List<Intent> runWork() {
        List<Intent> others = new ArrayList<>();
        while (true) {
            // Idling first lets main-looper callbacks queue further work before the checks; the
            // loop returns only when both sources are empty, so work that queues more work is run
            // too.
            idle();
            Intent started = shadowOf(app()).getNextStartedService();
            if (started != null) {
                // WorkService starts run at once by calling onHandleIntent on a newly created
                // service; every other start is kept, in order, for the caller.
                if (started.getComponent() != null && WorkService.class.getName().equals(started.getComponent().getClassName()))
                    Robolectric.buildService(WorkService.class, started).create().get().onHandleIntent(started);
                else
                    others.add(started);
            } else if (!JobWork.queued.isEmpty()) {
                // Job work runs only when no service start is pending, oldest first, each on a new
                // JobService instance.
                Robolectric.buildService(JobService.class).create().get().onHandleWork(JobWork.queued.remove(0));
            } else {
                return others;
            }
        }
    }

    /** Creates the playback service and lets media browsers bind to it, as the system would. */
    public static ServiceController<PlaybackService> playbackService() {
        ServiceController<PlaybackService> controller = Robolectric.buildService(PlaybackService.class).create();
        // The binder that onBind returns for the browser-service action is registered under the
        // service's component, so bindService calls reach this one instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PlaybackService.class),
                controller.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return controller;
    }

    /** JobIntentService hands its work to the JobScheduler, which Robolectric keeps no work items of: keep them. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Intent> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The intent is recorded before delegating, so Robolectric still schedules the job as
            // usual.
            queued.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    /**
     * The system's media session service, for the sessions of this process: it keeps what a session publishes
     * (metadata, state, extras, launch intent, rating type) for its controllers and tells their callbacks, and it
     * hands what a controller sends (transport controls, custom actions, media buttons) to the session's callback.
     */
    @Implements(className = "android.media.session.MediaSessionManager")
    public static class MediaSessions extends ShadowMediaSessionManager {
        /**
         * Setter names without "set"; the same string is the getter suffix that controllers read
         * and the "on…Changed" callback name that listeners receive.
         */
        private static final List<String> PUBLISHED = Arrays.asList("Metadata", "PlaybackState", "Extras", "RatingType", "LaunchPendingIntent");

        @Implementation
        protected ISession createSession(@ClassName("android.media.session.MediaSession$CallbackStub") Object callback,
                                         String tag, Bundle sessionInfo) {
            ISessionCallback session = (ISessionCallback) callback;
            Map<String, Object> published = new HashMap<>();
            List<Object> controllers = new ArrayList<>();
            // One controller binder per session; its getters return only what the session has
            // published, so a value never set reads as null.
            ISessionController controller = proxy(ISessionController.class, (method, args) -> {
                String name = method.getName();
                if (name.startsWith("get"))
                    return published.get(name.substring(3));
                switch (name) {
                    case "registerCallback":
                        // registerCallback takes the listener as its second argument,
                        // unregisterCallback as its first.
                        controllers.add(args[1]);
                        return null;
                    case "unregisterCallback":
                        controllers.remove(args[0]);
                        return null;
                    case "sendMediaButton":
                        // The key event is wrapped in a media-button intent and passed on with pid
                        // and uid 0.
                        session.onMediaButtonFromController((String) args[0], 0, 0,
                                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                        return true;
                }
                // play(pkg) -> onPlay(pkg, pid, uid); sendCustomAction(pkg, action, extras) -> onCustomAction(pkg, pid, uid, action, extras)
                Object[] calleeArgs = new Object[args.length + 2];
                calleeArgs[0] = args[0];
                calleeArgs[1] = calleeArgs[2] = 0;
                System.arraycopy(args, 1, calleeArgs, 3, args.length - 1);
                // For example, rewind(pkg) becomes onRewind(pkg, 0, 0); a name that matches no
                // callback method gets null back from call().
                String target = ("on" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).replace("onSend", "on");
                return call(session, target, calleeArgs);
            });
            return proxy(ISession.class, (method, args) -> {
                String name = method.getName();
                if (name.equals("getController"))
                    return controller;
                // Methods other than setters get an empty name, which PUBLISHED never contains, so
                // they do nothing and return null, or the type's default through proxy().
                String what = name.startsWith("set") ? name.substring(3) : "";
                if (PUBLISHED.contains(what)) {
                    published.put(what, args[0]);
                    // A copy is iterated so that a listener unregistering during its callback does
                    // not disturb the loop.
                    for (Object listener : new ArrayList<>(controllers))
                        call(listener, "on" + what + "Changed", args[0]);
                }
                return null;
            });
        }

        /** Calls the public method of that name and argument count, if there is one. */
        private static Object call(Object target, String name, Object... args) throws Exception {
            // Matches on name and argument count only and takes the first method found, so
            // overloads with the same count are not told apart.
            for (Method m : target.getClass().getMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length)
                    return m.invoke(target, args);
            return null;
        }

        interface Handler {
            Object invoke(Method method, Object[] args) throws Exception;
        }

        @SuppressWarnings("unchecked")
        private static <T> T proxy(Class<T> type, Handler handler) {
            android.os.Binder binder = new android.os.Binder();
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
                // Object methods and asBinder are answered by the proxy itself: equality and hash
                // by identity, asBinder with one Binder per proxy, and toString with the interface
                // name.
                if (method.getDeclaringClass() == Object.class || method.getName().equals("asBinder"))
                    return method.getName().equals("equals") ? p == args[0] : method.getName().equals("hashCode")
                            ? System.identityHashCode(p) : method.getName().equals("asBinder") ? binder : type.getName();
                // Calls without parameters come in with null args, which become an empty array for
                // the handler.
                Object result = handler.invoke(method, args == null ? new Object[0] : args);
                Class<?> r = method.getReturnType();
                // Returning null for a primitive type would fail unboxing, so the type's default
                // (0 or false) is taken from a new one-element array.
                return result != null || !r.isPrimitive() || r == void.class ? result : Array.get(Array.newInstance(r, 1), 0);
            });
        }
    }

    /** Android's rule for change notifications: a change of a URI also reaches the observers of its descendants. */
    @Implements(ContentResolver.class)
    public static class ContentNotifications extends ShadowContentResolver {
        @Implementation
        @Override
        protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
            super.notifyChange(uri, observer, flags); // the URI itself and its observing ancestors
            List<String> changed = uri.getPathSegments();
            try {
                for (Object entry : (List<?>) read(ShadowContentResolver.class, null, "contentObservers")) {
                    Uri watched = (Uri) read(entry.getClass(), entry, "uri");
                    ContentObserver watcher = (ContentObserver) read(entry.getClass(), entry, "observer");
                    List<String> path = watched.getPathSegments();
                    // A watcher is told when it has the same authority and its path strictly
                    // extends the changed one: a change to /station reaches /station/103, but not
                    // /station itself, which super has already told; the observer that sent the
                    // change is skipped.
                    if (watcher != observer && uri.getAuthority().equals(watched.getAuthority())
                            && path.size() > changed.size() && path.subList(0, changed.size()).equals(changed))
                        watcher.dispatchChange(false, uri);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads a private field by reflection; a null target reads a static field.
         */
        private static Object read(Class<?> type, Object target, String name) throws ReflectiveOperationException {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        }
    }

    /**
     * MediaPlayer opens a stream when it prepares, as on a device: one that the server answers with an error status,
     * or that cannot be reached, ends the preparation in onError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO).
     */
    @Implements(MediaPlayer.class)
    public static class Streams extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void prepareAsync() {
            Uri source = getSourceUri();
            // Non-http sources, and http ones that answer below 400, go through Robolectric's
            // usual preparation.
            if (source == null || !source.getScheme().startsWith("http") || opens(source.toString())) {
                super.prepareAsync();
                return;
            }
            // Otherwise the player is left preparing and the error is posted as an event, so the
            // error listener runs later, as it would after a real failed open.
            setState(State.PREPARING);
            postEvent((player, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }

        private static boolean opens(String url) {
            try {
                // The connection goes through the OkHttp handler factory that server() installs.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Success and redirect codes count as open; an IOException, such as a refused
                    // connection, counts as a failure.
                    return connection.getResponseCode() < 400;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** Controllers ask the session's binder, as on a device (Robolectric's own MediaController shadow answers from test fields). */
    @Implements(MediaController.class)
    public static class SessionController {
    }
}
