// Stand-in for mediarouter-v7's MediaSessionStatus under the name n0 (not served).
package a.b.k.e;

public final class n0 {
    private final int sessionState;

    /** sessionState: 0 = ACTIVE, 1 = ENDED, 2 = INVALIDATED. */
    public n0(int sessionState) {
        this.sessionState = sessionState;
    }

    /** getSessionState */
    public int a() {
        return sessionState;
    }

    @Override
    public String toString() {
        return "MediaSessionStatus{ sessionState=" + sessionState + " }";
    }
}
