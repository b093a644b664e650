// Stand-in for ExoPlayer 2.11's DefaultExtractorsFactory (not served): MediaPlayer picks the format.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
