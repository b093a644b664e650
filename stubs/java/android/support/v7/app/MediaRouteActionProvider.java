// Stand-in for mediarouter-v7's MediaRouteActionProvider (not served): a menu action provider whose view is a
// MediaRouteButton with the provider's selector. It takes over its item's visibility: shown only while the router
// has a route other than the default one that matches the selector, refreshed when routes come and go.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {
    private final MediaRouter router;
    private final MediaRouter.Callback callback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshVisibility();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshVisibility();
        }
    };
    private MediaRouteSelector selector;

    public MediaRouteActionProvider(Context context) {
        super(context);
        router = MediaRouter.getInstance(context);
    }

    /**
     * Unlike the library's provider, which rejects a null selector and removes the callback of the
     * previous selector, this stub accepts null and keeps adding callbacks.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
        router.addCallback(selector, callback, 0);
        refreshVisibility();
    }

    @Override
    public View onCreateActionView() {
        MediaRouteButton button = new MediaRouteButton(getContext());
        button.setRouteSelector(selector);
        return button;
    }

    @Override
    public boolean overridesItemVisibility() {
        return true;
    }

    /** A route other than the default one matches the selector. */
    @Override
    public boolean isVisible() {
        return selector != null
            && router.isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
    }
}
