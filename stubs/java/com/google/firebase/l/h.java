// Stand-in for Firebase App Indexing's FirebaseUserActions under the name h (not served): logs the
// actions started and ended and keeps them in memory.
package com.google.firebase.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class h {
    private static final h instance = new h();

    public final List<c_2> started = Collections.synchronizedList(new ArrayList<>());
    public final List<c_2> ended = Collections.synchronizedList(new ArrayList<>());

    /** getInstance */
    public static h a() {
        return instance;
    }

    /** start */
    public void b(c_2 action) {
        Log.i("UserActions", "start: " + action);
        started.add(action);
    }

    /** end */
    public void a(c_2 action) {
        Log.i("UserActions", "end: " + action);
        ended.add(action);
    }
}
