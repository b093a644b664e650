// Stand-in for Firebase App Indexing's FirebaseUserActions (not served): logs the actions started and
// ended and keeps them in memory.
package com.google.firebase.appindexing;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();

    public final List<Action> started = Collections.synchronizedList(new ArrayList<>());
    public final List<Action> ended = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    /**
     * Returns nothing in this stub, whereas the library's start and end return a Task.
     */
    public void start(Action action) {
        Log.i("UserActions", "start: " + action);
        started.add(action);
    }

    public void end(Action action) {
        Log.i("UserActions", "end: " + action);
        ended.add(action);
    }
}
