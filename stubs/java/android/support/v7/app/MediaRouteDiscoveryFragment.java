// Stand-in for mediarouter-v7's MediaRouteDiscoveryFragment (not served): a plain, view-less fragment that holds the
// route selector; the stand-in router's routes need no discovery.
package android.support.v7.app;

import android.support.v4.app.Fragment;
import android.support.v7.media.MediaRouteSelector;

public class MediaRouteDiscoveryFragment extends Fragment {
    private MediaRouteSelector selector;

    public MediaRouteDiscoveryFragment() {
    }

    /**
     * Only stored; the library's fragment also registers router discovery with this selector while
     * it is started.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }
}
