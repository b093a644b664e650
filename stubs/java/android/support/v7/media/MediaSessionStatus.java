// Stand-in for mediarouter-v7's MediaSessionStatus (not served).
package android.support.v7.media;

public final class MediaSessionStatus {
    public static final int SESSION_STATE_ACTIVE = 0;
    public static final int SESSION_STATE_ENDED = 1;
    public static final int SESSION_STATE_INVALIDATED = 2;

    private final int sessionState;

    /** sessionState: one of the SESSION_STATE_ values. */
    public MediaSessionStatus(int sessionState) {
        // Set directly; the library builds statuses through its Builder.
        this.sessionState = sessionState;
    }

    public int getSessionState() {
        return sessionState;
    }

    @Override
    public String toString() {
        return "MediaSessionStatus{ sessionState=" + sessionState + " }";
    }
}
