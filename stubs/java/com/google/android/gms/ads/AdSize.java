// Stand-in for Google Mobile Ads' AdSize (not served): the one size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize("smart banner");

    /**
     * Only a name here; Google's AdSize carries a width and height.
     */
    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
