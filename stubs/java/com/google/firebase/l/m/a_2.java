// Stand-in for Firebase App Indexing's IndexableBuilder under the name a_2 (not served).
package com.google.firebase.l.m;

import android.os.Bundle;

import com.google.firebase.l.Indexable;

public class a_2 {
    private final Bundle properties = new Bundle();
    private String url;

    /** put */
    public a_2 a(String key, String value) {
        properties.putString(key, value);
        return this;
    }

    /** setUrl */
    public a_2 a(String url) {
        this.url = url;
        return this;
    }

    /** build */
    public Indexable a() {
        return new Indexable(url, new Bundle(properties));
    }
}
