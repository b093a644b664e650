// Stand-in for ExoPlayer 2.11's MediaCodecAudioRenderer under the name f1.t0 (not served): the target of the volume
// message; MediaPlayer does the decoding.
package com.google.android.exoplayer2.f1;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.j1.i;
import com.google.android.exoplayer2.x0;

public class t0 implements x0 {
    public t0(Context context, i mediaCodecSelector, Handler eventHandler, Object eventListener) {
    }
}
