package com.renvezo.radiobox.player;

import a.b.k.e.b0;
import a.b.k.e.c0;
import android.support.v7.media.MediaRouteSelector;
import a.b.k.e.n;
import a.b.k.e.z;

import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Tracks routes in the REMOTE_PLAYBACK category and remembers the selected one. When a route is
 * selected, it restarts playback if the session allowed pause at the previous unselect.
 */
class MediaRouteManager extends n {

    private final c0 mediaRouter;
    private final MediaRouteSelector selector;
    private final WeakReference<PlaybackService> serviceRef;

    private boolean playingOnRoute;
    private boolean started;
    private b0 selectedRoute;

    public MediaRouteManager(PlaybackService service, MediaSessionCompat session) {
        serviceRef = new WeakReference<>(service);
        MediaRouteSelector.Builder selectorBuilder = new MediaRouteSelector.Builder();
        selectorBuilder.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
        selector = selectorBuilder.build();
        mediaRouter = c0.a(service);
        mediaRouter.a(session);
    }

    private void log(int priority, String msg) {
        PlaybackService service = serviceRef.get();
        if (service != null)
            service.log(priority, msg);
    }

    public void stop() {
        if (!started)
            return;

        started = false;
        log(Log.VERBOSE, "MRM.stop()");

        mediaRouter.a(this);
    }

    public void start() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        // Cast must be enabled in the app config. getActiveRoute checks it again, so a route
        // selected earlier is not returned once cast is disabled.
        if (!service.app.getBoolConfig("CAST_ENABLED"))
            return;

        if (started)
            return;

        started = true;
        // flag 2: unfiltered route events
        mediaRouter.a(selector, this, 2);
        selectedRoute = mediaRouter.c();
        log(Log.VERBOSE, "MRM.start(): " + selectedRoute.h());
    }

    public b0 getActiveRoute() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return null;

        // Returns the route only if t() holds, it supports REMOTE_PLAYBACK, and cast is enabled;
        // otherwise returns null.
        if (selectedRoute != null &&
            selectedRoute.t() &&
            selectedRoute.a("android.media.intent.category.REMOTE_PLAYBACK") &&
            service.app.getBoolConfig("CAST_ENABLED"))
            return selectedRoute;

        return null;
    }

    @Override
    public void a(c0 router, b0 route, int reason) {
        // Also emits the plain unselected log through f().
        f(router, route);

        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        log(Log.VERBOSE, "MRM.onRouteUnselected: " + route.h() + "; reason " + reason);
        PlaybackStateCompat state = service
            .mediaSession
            .getController()
            .getPlaybackState();
        // Records whether ACTION_PAUSE was allowed at unselect time. A missing state counts as 0,
        // meaning not playing. The flag holds until the next unselect.
        playingOnRoute =
            ((state != null ? state.getActions() : 0L) & PlaybackStateCompat.ACTION_PAUSE) != 0;
    }

    @Override
    public void e(c0 router, b0 route) {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        log(Log.VERBOSE, "MRM.onRouteSelected: " + route.h());
        selectedRoute = route;

        // Uses the flag from the previous unselect, so switching routes while playing restarts
        // playback on the new route.
        if (playingOnRoute)
            service.playlist.replayStation();
    }

    @Override
    public void f(c0 router, b0 route) {
        log(Log.VERBOSE, "MRM.onRouteUnselected: " + route.h());
    }


    @Override
    public void a(c0 router, b0 route) {
        log(Log.VERBOSE, "MRM.onRouteAdded: " + route.h());
    }

    @Override
    public void b(c0 router, b0 route) {
    }

    @Override
    public void d(c0 router, b0 route) {
        log(Log.VERBOSE, "MRM.onRouteRemoved: " + route.h());
    }

    @Override
    public void c(c0 router, b0 route) {
        super.c(router, route);
        log(Log.VERBOSE, "MRM.onRoutePresentationDisplayChanged: " + route.h());
    }

    @Override
    public void g(c0 router, b0 route) {
        super.g(router, route);
    }

    @Override
    public void a(c0 router, z provider) {
        log(Log.VERBOSE, "MRM.onProviderAdded: " + provider.b() + "; " +
            provider.d().size());
    }

    @Override
    public void b(c0 router, z provider) {
    }

    @Override
    public void c(c0 router, z provider) {
        log(Log.VERBOSE, "MRM.onProviderRemoved: " + provider.b() + "; " +
            provider.d().size());
    }
}
