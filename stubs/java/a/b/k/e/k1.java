// Stand-in for mediarouter-v7's RemotePlaybackClient.SessionActionCallback under the name k1 (not served).
package a.b.k.e;

import android.os.Bundle;

public abstract class k1 {
    /** onResult */
    public void a(Bundle data, String sessionId, n0 sessionStatus) {
    }

    /** onError */
    public void a(String error, int code, Bundle data) {
    }
}
