// Stand-in for ExoPlayer 2.11's DefaultExtractorsFactory under the name i1.l (not served): MediaPlayer picks the format.
package com.google.android.exoplayer2.i1;

public class l {
}
