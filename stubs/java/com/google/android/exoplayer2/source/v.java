// Stand-in for ExoPlayer 2.11's MediaSource.MediaPeriodId under the name v (not served): a type in listener methods.
package com.google.android.exoplayer2.source;

public class v {
}
