// Stand-in for mediarouter-v7's MediaRouteActionProvider (not served): a menu action provider whose view is a
// MediaRouteButton with the provider's selector. It takes over its item's visibility: shown only while the router
// has a route other than the default one that matches the selector, refreshed when routes come and go.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

import a.b.k.e.b0;
import a.b.k.e.c0;
import a.b.k.e.n;

public class MediaRouteActionProvider extends ActionProvider {
    private final c0 router;
    private final n callback = new n() {
        @Override
        public void a(c0 router, b0 route) {
            refreshVisibility();
        }

        @Override
        public void d(c0 router, b0 route) {
            refreshVisibility();
        }
    };
    private MediaRouteSelector selector;

    public MediaRouteActionProvider(Context context) {
        super(context);
        router = c0.a(context);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
        router.a(selector, callback, 0);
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

    /** A route other than the default one (AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) matches the selector. */
    @Override
    public boolean isVisible() {
        return selector != null && router.a(selector, 1);
    }
}
