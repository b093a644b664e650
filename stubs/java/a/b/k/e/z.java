// Stand-in for mediarouter-v7's MediaRouter.ProviderInfo under the name z (not served): a type in the provider
// callbacks. The stand-in router's routes are fixed, so it reports no provider events.
package a.b.k.e;

import java.util.List;

public final class z {
    private final String packageName;
    private final List<b0> routes;

    z(String packageName, List<b0> routes) {
        this.packageName = packageName;
        this.routes = routes;
    }

    /** getPackageName */
    public String b() {
        return packageName;
    }

    /** getRoutes */
    public List<b0> d() {
        return routes;
    }
}
