// Stand-in for mediarouter-v7's MediaItemStatus under the name a_2 (not served).
package a.b.k.e;

public final class a_2 {
    private final int playbackState;
    private final long contentPosition;
    private final long contentDuration;

    /** playbackState: 0 pending, 1 playing, 2 paused, 3 buffering, 4 finished, 5 canceled, 6 invalidated, 7 error. */
    public a_2(int playbackState, long contentPosition, long contentDuration) {
        this.playbackState = playbackState;
        this.contentPosition = contentPosition;
        this.contentDuration = contentDuration;
    }

    /** getContentDuration (-1 if unknown) */
    public long a() {
        return contentDuration;
    }

    /** getContentPosition */
    public long b() {
        return contentPosition;
    }

    /** getPlaybackState */
    public int c() {
        return playbackState;
    }

    @Override
    public String toString() {
        return "MediaItemStatus{ playbackState=" + playbackState + ", contentPosition=" + contentPosition
            + ", contentDuration=" + contentDuration + " }";
    }
}
