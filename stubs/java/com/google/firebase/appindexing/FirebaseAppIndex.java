// Stand-in for Firebase App Indexing's FirebaseAppIndex (not served): keeps the indexed pages in
// memory by url (a page indexed again replaces the old entry) and logs them.
package com.google.firebase.appindexing;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex instance = new FirebaseAppIndex();

    public final Map<String, Indexable> indexed = Collections.synchronizedMap(new LinkedHashMap<>());

    public static FirebaseAppIndex getInstance() {
        return instance;
    }

    /**
     * Returns nothing in this stub; the library's update returns a Task.
     */
    public void update(Indexable indexable) {
        Log.i("AppIndex", "update: " + indexable);
        indexed.put(indexable.url, indexable);
    }
}
