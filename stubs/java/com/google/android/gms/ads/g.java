// Stand-in for Google Mobile Ads' AdSize under the name g (not served): the one size the app asks for.
package com.google.android.gms.ads;

public final class g {
    /** A banner as wide as the screen. */
    public static final g h = new g("smart banner");

    private final String name;

    private g(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
