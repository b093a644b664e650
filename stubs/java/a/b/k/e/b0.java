// Stand-in for mediarouter-v7's MediaRouter.RouteInfo under the name b0 (not served): a named route and the control
// categories it supports; a remote-playback route has its device.
package a.b.k.e;

import android.support.v7.media.MediaRouteSelector;

import java.util.Arrays;
import java.util.List;

public final class b0 {
    private final c0 router;
    private final String name;
    private final List<String> controlCategories;
    /** The device behind a remote-playback route (null for the phone's own route). */
    private final RemoteDevice device;

    b0(c0 router, String name, String... controlCategories) {
        this.router = router;
        this.name = name;
        this.controlCategories = Arrays.asList(controlCategories);
        device = a("android.media.intent.category.REMOTE_PLAYBACK") ? new RemoteDevice() : null;
    }

    public RemoteDevice device() {
        return device;
    }

    /** getName */
    public String h() {
        return name;
    }

    /** isSelected */
    public boolean t() {
        return router.c() == this;
    }

    /** supportsControlCategory */
    public boolean a(String category) {
        return controlCategories.contains(category);
    }

    /** matchesSelector: supports one of the selector's categories. */
    boolean matches(MediaRouteSelector selector) {
        for (String category : selector.getControlCategories())
            if (a(category))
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
