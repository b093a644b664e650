// Stand-in for mediarouter-v7's RemotePlaybackClient.ItemActionCallback under the name i1 (not served).
package a.b.k.e;

import android.os.Bundle;

public abstract class i1 {
    /** onResult */
    public void a(Bundle data, String sessionId, n0 sessionStatus, String itemId, a_2 itemStatus) {
    }

    /** onError */
    public void a(String error, int code, Bundle data) {
    }
}
