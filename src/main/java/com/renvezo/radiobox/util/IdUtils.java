/*
 * Gives the app a stable per-install identifier kept in preferences.
 */
package com.renvezo.radiobox.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class IdUtils {
    /** This install's id: a random UUID made on first use and kept in the default SharedPreferences. */
    public static synchronized String getId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("installId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the next call within the process reads the same id; synchronized keeps two
            // concurrent first calls from making two ids.
            prefs.edit().putString("installId", id).apply();
        }
        return id;
    }
}
