// Stand-in for ExoPlayer 2.11's MediaSourceEventListener under the name c0 (not served): the methods ExoPlayerImpl
// overrides. The MediaPlayer-backed player reports failed loads (onLoadError); its other errors go to the player's listeners.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface c0 {
    /** onMediaPeriodCreated */
    void a(int windowIndex, v mediaPeriodId);

    /** onMediaPeriodReleased */
    void b(int windowIndex, v mediaPeriodId);

    /** onReadingStarted */
    void c(int windowIndex, v mediaPeriodId);

    /** onLoadStarted */
    void a(int windowIndex, v mediaPeriodId, a0 loadEventInfo, b0 mediaLoadData);

    /** onLoadCompleted */
    void b(int windowIndex, v mediaPeriodId, a0 loadEventInfo, b0 mediaLoadData);

    /** onLoadCanceled */
    void c(int windowIndex, v mediaPeriodId, a0 loadEventInfo, b0 mediaLoadData);

    /** onLoadError */
    void a(int windowIndex, v mediaPeriodId, a0 loadEventInfo, b0 mediaLoadData, IOException error,
           boolean wasCanceled);

    /** onDownstreamFormatChanged */
    void a(int windowIndex, v mediaPeriodId, b0 mediaLoadData);
}
