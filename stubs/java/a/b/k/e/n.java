// Stand-in for mediarouter-v7's MediaRouter.Callback under the name n (not served): no-op route and provider events.
package a.b.k.e;

public abstract class n {
    /** onRouteAdded */
    public void a(c0 router, b0 route) {
    }

    /** onRouteRemoved */
    public void d(c0 router, b0 route) {
    }

    /** onRouteChanged */
    public void b(c0 router, b0 route) {
    }

    /** onRouteSelected */
    public void e(c0 router, b0 route) {
    }

    /** onRouteUnselected */
    public void f(c0 router, b0 route) {
    }

    /** onRouteUnselected(router, route, reason): by default the form without reason. */
    public void a(c0 router, b0 route, int reason) {
        f(router, route);
    }

    /** onRoutePresentationDisplayChanged */
    public void c(c0 router, b0 route) {
    }

    /** onRouteVolumeChanged */
    public void g(c0 router, b0 route) {
    }

    /** onProviderAdded */
    public void a(c0 router, z provider) {
    }

    /** onProviderChanged */
    public void b(c0 router, z provider) {
    }

    /** onProviderRemoved */
    public void c(c0 router, z provider) {
    }
}
