// Stand-in for InMobi's AdMetaInfo (not served): handed to the load callbacks; the app reads nothing
// from it.
package com.inmobi.ads;

public class AdMetaInfo {
}
