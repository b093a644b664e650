// Stand-in for ExoPlayer 2.11's MediaSourceEventListener.LoadEventInfo under the name a0 (not served): a type in
// listener methods.
package com.google.android.exoplayer2.source;

public class a0 {
}
