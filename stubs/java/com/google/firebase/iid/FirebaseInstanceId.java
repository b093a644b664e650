// Stand-in for Firebase's FirebaseInstanceId (not served): hands out this install's token, a random
// one made on first use and kept in memory.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken(String senderId, String scope) throws IOException {
        return token;
    }
}
