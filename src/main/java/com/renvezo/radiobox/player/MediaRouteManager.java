/*
 * Watches routes in the REMOTE_PLAYBACK category for a PlaybackService and keeps the selected
 * route, so getActiveRoute can report a usable cast route. start() and stop() add and remove this
 * callback, guarded by the started flag and the CAST_ENABLED config. When a route is unselected,
 * it records whether the session state offered pause. When a route is then selected, it replays
 * the station if so, carrying playback to the new route. Most other callbacks only log.
 */
package com.renvezo.radiobox.player;

import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouteSelector;

import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import java.lang.ref.WeakReference;

class MediaRouteManager extends MediaRouter.Callback {

    private final MediaRouter mediaRouter;
    private final MediaRouteSelector selector;
    private final WeakReference<PlaybackService> serviceRef;

    /**
     * Set on each unselection and read on the next selection. It keeps its value until the next
     * unselection.
     */
    private boolean playingOnRoute;
    private boolean started;
    /**
     * Null until start(). getActiveRoute checks isSelected() again because the stored route may
     * since have been unselected.
     */
    private MediaRouter.RouteInfo selectedRoute;

    public MediaRouteManager(PlaybackService service, MediaSessionCompat session) {
        serviceRef = new WeakReference<>(service);
        MediaRouteSelector.Builder selectorBuilder = new MediaRouteSelector.Builder();
        // The same category string is checked again in getActiveRoute.
        selectorBuilder.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
        selector = selectorBuilder.build();
        mediaRouter = MediaRouter.getInstance(service);
        mediaRouter.setMediaSessionCompat(session);
    }

    private void log(int priority, String msg) {
        PlaybackService service = serviceRef.get();
        if (service != null)
            service.log(priority, msg);
    }

    public void stop() {
        // Does not need the service, so it still removes the callback after the service is
        // collected.
        if (!started)
            return;

        started = false;
        log(Log.VERBOSE, "MRM.stop()");

        mediaRouter.removeCallback(this);
    }

    public void start() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        // Checked before the started flag, so a disabled config leaves started false and a later
        // call can still start.
        if (!service.app.getBoolConfig("CAST_ENABLED"))
            return;

        if (started)
            return;

        // The unfiltered flag asks the router for events on all routes, not only those that match
        // the selector.
        started = true;
        // flag 2: unfiltered route events
        mediaRouter.addCallback(selector, this, MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS);
        // Seeds the route with whatever is selected at start, because onRouteSelected reports only
        // later changes.
        selectedRoute = mediaRouter.getSelectedRoute();
        log(Log.VERBOSE, "MRM.start(): " + selectedRoute.getName());
    }

    public MediaRouter.RouteInfo getActiveRoute() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return null;

        // Returns the route only if it is selected, supports REMOTE_PLAYBACK, and cast is enabled;
        // otherwise returns null.
        if (selectedRoute != null &&
            selectedRoute.isSelected() &&
            selectedRoute.supportsControlCategory("android.media.intent.category.REMOTE_PLAYBACK") &&
            service.app.getBoolConfig("CAST_ENABLED"))
            return selectedRoute;

        return null;
    }

    /**
     * This overload captures playingOnRoute; the two-argument one below only logs.
     */
    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
        // Also emits the plain unselected log through onRouteUnselected(router, route).
        onRouteUnselected(router, route);

        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        log(Log.VERBOSE, "MRM.onRouteUnselected: " + route.getName() + "; reason " + reason);
        PlaybackStateCompat state = service
            .mediaSession
            .getController()
            .getPlaybackState();
        // A null state counts as not playing. For example, actions of ACTION_PLAY | ACTION_PAUSE
        // give true, and ACTION_PLAY alone gives false.
        playingOnRoute =
            ((state != null ? state.getActions() : 0L) & PlaybackStateCompat.ACTION_PAUSE) != 0;
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        log(Log.VERBOSE, "MRM.onRouteSelected: " + route.getName());
        // Set before replayStation, so a getActiveRoute call made during the replay returns the
        // new route.
        selectedRoute = route;

        if (playingOnRoute)
            service.playlist.replayStation();
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        log(Log.VERBOSE, "MRM.onRouteUnselected: " + route.getName());
    }


    @Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
        log(Log.VERBOSE, "MRM.onRouteAdded: " + route.getName());
    }

    /**
     * Route changes are ignored.
     */
    @Override
    public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
        log(Log.VERBOSE, "MRM.onRouteRemoved: " + route.getName());
    }

    @Override
    public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        // Keeps the base class behaviour, then logs.
        super.onRoutePresentationDisplayChanged(router, route);
        log(Log.VERBOSE, "MRM.onRoutePresentationDisplayChanged: " + route.getName());
    }

    @Override
    public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
        super.onRouteVolumeChanged(router, route);
    }

    @Override
    public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
        // Logs the provider's package and how many routes it offers.
        log(Log.VERBOSE, "MRM.onProviderAdded: " + provider.getPackageName() + "; " +
            provider.getRoutes().size());
    }

    @Override
    public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
    }

    @Override
    public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {
        log(Log.VERBOSE, "MRM.onProviderRemoved: " + provider.getPackageName() + "; " +
            provider.getRoutes().size());
    }
}
