// Stand-in for ExoPlayer 2.11's MediaCodecAudioRenderer (not served): the target of the volume message; MediaPlayer
// does the decoding.
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

public class MediaCodecAudioRenderer implements Renderer {
    /**
     * Every argument is ignored here, unlike ExoPlayer's renderer.
     */
    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector, Handler eventHandler,
                                   AudioRendererEventListener eventListener) {
    }
}
