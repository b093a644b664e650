// Stand-in for Firebase's FirebaseInstanceId (not served): hands out this install's token, a random
// one made on first use and kept in memory, until a new-token event to the messaging service replaces it.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        // Both arguments are ignored here; the library's token depends on sender and scope.
        return token;
    }

    /** The install's new token, as the messaging service's new-token event delivers it. */
    public synchronized void setToken(String token) {
        this.token = token;
    }
}
