// Stand-in for Firebase App Indexing's FirebaseAppIndex under the name d_2 (not served): keeps the
// indexed pages in memory by url (a page indexed again replaces the old entry) and logs them.
package com.google.firebase.l;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class d_2 {
    private static final d_2 instance = new d_2();

    public final Map<String, Indexable> indexed = Collections.synchronizedMap(new LinkedHashMap<>());

    /** getInstance */
    public static d_2 a() {
        return instance;
    }

    /** update */
    public void a(Indexable indexable) {
        Log.i("AppIndex", "update: " + indexable);
        indexed.put(indexable.url, indexable);
    }
}
