// Stand-in for Google Mobile Ads' VideoController under the name n (not served).
package com.google.android.gms.ads;

public class n {
    /** hasVideoContent: the placeholder ads hold no video. */
    public boolean a() {
        return false;
    }
}
