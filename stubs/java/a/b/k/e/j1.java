// Stand-in for mediarouter-v7's RemotePlaybackClient.OnMessageReceivedListener under the name j1 (not served).
package a.b.k.e;

import android.os.Bundle;

public interface j1 {
    /** onMessageReceived */
    void a(String sessionId, Bundle message);
}
