// Stand-in for Google Mobile Ads' VideoController (not served).
package com.google.android.gms.ads;

public class VideoController {
    /** The placeholder ads hold no video. */
    public boolean hasVideoContent() {
        return false;
    }
}
