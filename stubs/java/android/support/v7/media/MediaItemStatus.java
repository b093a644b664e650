// Stand-in for mediarouter-v7's MediaItemStatus (not served).
package android.support.v7.media;

public final class MediaItemStatus {
    public static final int PLAYBACK_STATE_PENDING = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_BUFFERING = 3;
    public static final int PLAYBACK_STATE_FINISHED = 4;
    public static final int PLAYBACK_STATE_CANCELED = 5;
    public static final int PLAYBACK_STATE_INVALIDATED = 6;
    public static final int PLAYBACK_STATE_ERROR = 7;

    private final int playbackState;
    private final long contentPosition;
    private final long contentDuration;

    /** playbackState: one of the PLAYBACK_STATE_ values. */
    public MediaItemStatus(int playbackState, long contentPosition, long contentDuration) {
        // Takes the values directly, where the library builds statuses through its Builder; no
        // timestamp or extras are kept.
        this.playbackState = playbackState;
        this.contentPosition = contentPosition;
        this.contentDuration = contentDuration;
    }

    /** -1 if unknown. */
    public long getContentDuration() {
        return contentDuration;
    }

    public long getContentPosition() {
        return contentPosition;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public String toString() {
        return "MediaItemStatus{ playbackState=" + playbackState + ", contentPosition=" + contentPosition
            + ", contentDuration=" + contentDuration + " }";
    }
}
