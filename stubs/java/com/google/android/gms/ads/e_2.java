// Stand-in for Google Mobile Ads' AdRequest.Builder under the name e_2 (not served).
package com.google.android.gms.ads;

public class e_2 extends AdRequest.Builder {
    /** build() */
    public AdRequest a() {
        return build();
    }
}
