// Stand-in for mediarouter-v7's MediaRouter under the name c0 (not served): one router per application with the
// default route and one remote-playback route, whose device may leave and rejoin the network; selecting, adding or
// removing a route notifies the callbacks whose selector or flags admit the route.
package a.b.k.e;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.media.MediaRouteSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class c0 {
    private static c0 instance;

    private final Context appContext;
    private final b0 defaultRoute;
    private final List<b0> routes;
    private final List<CallbackRecord> records = new ArrayList<>();
    private b0 selectedRoute;

    private static final class CallbackRecord {
        final n callback;
        MediaRouteSelector selector;
        int flags;

        CallbackRecord(n callback) {
            this.callback = callback;
        }

        /** Without CALLBACK_FLAG_UNFILTERED_EVENTS (2) only routes that match the selector are reported. */
        boolean admits(b0 route) {
            return (flags & 2) != 0 || route.matches(selector);
        }
    }

    private c0(Context appContext) {
        this.appContext = appContext;
        defaultRoute = new b0(this, "Phone",
            "android.media.intent.category.LIVE_AUDIO", "android.media.intent.category.LIVE_VIDEO");
        b0 remoteRoute = new b0(this, "Remote player", "android.media.intent.category.REMOTE_PLAYBACK");
        routes = new ArrayList<>(Arrays.asList(defaultRoute, remoteRoute));
        selectedRoute = defaultRoute;
    }

    /** getInstance */
    public static c0 a(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext)
            instance = new c0(appContext);
        return instance;
    }

    /** setMediaSessionCompat: the stand-in routes have no volume of their own to hand to the session. */
    public void a(MediaSessionCompat session) {
    }

    /** addCallback(selector, callback, flags); a second call for the same callback replaces its selector and flags. */
    public void a(MediaRouteSelector selector, n callback, int flags) {
        CallbackRecord record = find(callback);
        if (record == null) {
            record = new CallbackRecord(callback);
            records.add(record);
        }
        record.selector = selector;
        record.flags = flags;
    }

    /** removeCallback */
    public void a(n callback) {
        records.remove(find(callback));
    }

    private CallbackRecord find(n callback) {
        for (CallbackRecord record : records)
            if (record.callback == callback)
                return record;
        return null;
    }

    /** getSelectedRoute */
    public b0 c() {
        return selectedRoute;
    }

    public List<b0> getRoutes() {
        return routes;
    }

    /**
     * A route's device comes into or leaves the network: the route is added or removed (onRouteAdded/onRouteRemoved);
     * a selected route that leaves hands the selection back to the default route first.
     */
    public void setRouteAvailable(b0 route, boolean available) {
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
                    record.callback.a(this, route);
                else
                    record.callback.d(this, route);
            }
    }

    /** isRouteAvailable(selector, flags); flag 1 = AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE. */
    public boolean a(MediaRouteSelector selector, int flags) {
        for (b0 route : routes)
            if (((flags & 1) == 0 || route != defaultRoute) && route.matches(selector))
                return true;
        return false;
    }

    /** selectRoute: the old route is unselected with reason 3 (UNSELECT_REASON_ROUTE_CHANGED), then the new one selected. */
    void selectRoute(b0 route) {
        if (route == selectedRoute)
            return;
        b0 oldRoute = selectedRoute;
        selectedRoute = route;
        for (CallbackRecord record : new ArrayList<>(records))
            if (record.admits(oldRoute))
                record.callback.a(this, oldRoute, 3);
        for (CallbackRecord record : new ArrayList<>(records))
            if (record.admits(route))
                record.callback.e(this, route);
    }
}
