// Stand-in for ExoPlayer 2.11's OkHttpDataSourceFactory under the name h1.a.b_2 (not served): carries the OkHttp
// client and the user agent; the stream itself is opened by MediaPlayer.
package com.google.android.exoplayer2.h1.a;

import com.google.android.exoplayer2.upstream.u;

import okhttp3.Call;

public class b_2 extends u {
    public final Call.Factory callFactory;

    public b_2(Call.Factory callFactory, String userAgent) {
        super(userAgent);
        this.callFactory = callFactory;
    }
}
