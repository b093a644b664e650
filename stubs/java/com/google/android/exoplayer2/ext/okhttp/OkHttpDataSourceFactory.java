// Stand-in for ExoPlayer 2.11's OkHttpDataSourceFactory (extension-okhttp; not served): carries the OkHttp client
// and the user agent; the stream itself is opened by MediaPlayer.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.Call;

public class OkHttpDataSourceFactory extends DataSource.Factory {
    public final Call.Factory callFactory;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        super(userAgent);
        this.callFactory = callFactory;
    }
}
