// Stand-in for mediarouter-v7's MediaRouter (not served): one router per application with the default route and one
// remote-playback route, whose device may leave and rejoin the network; selecting, adding or removing a route
// notifies the callbacks whose selector or flags admit the route.
package android.support.v7.media;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 2;
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1;
    public static final int UNSELECT_REASON_ROUTE_CHANGED = 3;

    private static MediaRouter instance;

    private final Context appContext;
    private final RouteInfo defaultRoute;
    private final List<RouteInfo> routes;
    private final List<CallbackRecord> records = new ArrayList<>();
    private RouteInfo selectedRoute;

    private static final class CallbackRecord {
        final Callback callback;
        MediaRouteSelector selector;
        int flags;

        CallbackRecord(Callback callback) {
            this.callback = callback;
        }

        /** Without CALLBACK_FLAG_UNFILTERED_EVENTS only routes that match the selector are reported. */
        boolean admits(RouteInfo route) {
            return (flags & CALLBACK_FLAG_UNFILTERED_EVENTS) != 0 || route.matchesSelector(selector);
        }
    }

    private MediaRouter(Context appContext) {
        this.appContext = appContext;
        defaultRoute = new RouteInfo(this, "Phone",
            "android.media.intent.category.LIVE_AUDIO", "android.media.intent.category.LIVE_VIDEO");
        RouteInfo remoteRoute = new RouteInfo(this, "Remote player", "android.media.intent.category.REMOTE_PLAYBACK");
        routes = new ArrayList<>(Arrays.asList(defaultRoute, remoteRoute));
        selectedRoute = defaultRoute;
    }

    public static MediaRouter getInstance(Context context) {
        // No main-thread check: the library's getInstance throws IllegalStateException when called
        // off the application's main thread.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext)
            instance = new MediaRouter(appContext);
        return instance;
    }

    /** The stand-in routes have no volume of their own to hand to the session. */
    public void setMediaSessionCompat(MediaSessionCompat session) {
    }

    /** A second call for the same callback replaces its selector and flags. */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        CallbackRecord record = find(callback);
        if (record == null) {
            record = new CallbackRecord(callback);
            records.add(record);
        }
        // A repeat call overwrites both, where the library merges the new selector and flags into
        // the earlier ones; a null selector is also kept, which the library rejects with
        // IllegalArgumentException.
        record.selector = selector;
        record.flags = flags;
    }

    public void removeCallback(Callback callback) {
        records.remove(find(callback));
    }

    private CallbackRecord find(Callback callback) {
        for (CallbackRecord record : records)
            if (record.callback == callback)
                return record;
        return null;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    /**
     * A route's device comes into or leaves the network: the route is added or removed (onRouteAdded/onRouteRemoved);
     * a selected route that leaves hands the selection back to the default route first.
     */
    public void setRouteAvailable(RouteInfo route, boolean available) {
        if (available == routes.contains(route) || route == defaultRoute)
            return;
        if (available) {
            routes.add(route);
        } else {
            if (route == selectedRoute)
                selectRoute(defaultRoute);
            routes.remove(route);
        }
        for (CallbackRecord record : new ArrayList<>(records))
            if (record.admits(route)) {
                if (available)
                    record.callback.onRouteAdded(this, route);
                else
                    record.callback.onRouteRemoved(this, route);
            }
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo route : routes)
            if (((flags & AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) == 0 || route != defaultRoute)
                && route.matchesSelector(selector))
                return true;
        return false;
    }

    /** The old route is unselected with UNSELECT_REASON_ROUTE_CHANGED, then the new one selected. */
    void selectRoute(RouteInfo route) {
        if (route == selectedRoute)
            return;
        RouteInfo oldRoute = selectedRoute;
        selectedRoute = route;
        // Callbacks run before this method returns; the library posts route events to a handler on
        // the main thread instead.
        for (CallbackRecord record : new ArrayList<>(records))
            if (record.admits(oldRoute))
                record.callback.onRouteUnselected(this, oldRoute, UNSELECT_REASON_ROUTE_CHANGED);
        for (CallbackRecord record : new ArrayList<>(records))
            if (record.admits(route))
                record.callback.onRouteSelected(this, route);
    }

    /** A named route and the control categories it supports; a remote-playback route has its device. */
    public static final class RouteInfo {
        private final MediaRouter router;
        private final String name;
        private final List<String> controlCategories;
        /** The device behind a remote-playback route (null for the phone's own route). */
        private final RemoteDevice device;

        RouteInfo(MediaRouter router, String name, String... controlCategories) {
            this.router = router;
            this.name = name;
            this.controlCategories = Arrays.asList(controlCategories);
            device = supportsControlCategory("android.media.intent.category.REMOTE_PLAYBACK") ? new RemoteDevice() : null;
        }

        public RemoteDevice device() {
            return device;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return router.getSelectedRoute() == this;
        }

        public boolean supportsControlCategory(String category) {
            return controlCategories.contains(category);
        }

        /** Supports one of the selector's categories. */
        public boolean matchesSelector(MediaRouteSelector selector) {
            for (String category : selector.getControlCategories())
                if (supportsControlCategory(category))
                    return true;
            return false;
        }

        public void select() {
            router.selectRoute(this);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A route provider: a type in the provider callbacks. The stand-in router's routes are fixed, so it reports no
     *  provider events. */
    public static final class ProviderInfo {
        private final String packageName;
        private final List<RouteInfo> routes;

        ProviderInfo(String packageName, List<RouteInfo> routes) {
            this.packageName = packageName;
            this.routes = routes;
        }

        public String getPackageName() {
            return packageName;
        }

        public List<RouteInfo> getRoutes() {
            return routes;
        }
    }

    /** No-op route and provider events. */
    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        /** By default the form without reason. */
        public void onRouteUnselected(MediaRouter router, RouteInfo route, int reason) {
            onRouteUnselected(router, route);
        }

        public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }

        public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
        }

        public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
        }
    }
}
