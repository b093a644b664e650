// Stand-in for ExoPlayer 2.11's MediaSourceEventListener.MediaLoadData under the name b0 (not served): a type in
// listener methods.
package com.google.android.exoplayer2.source;

public class b0 {
}
