// Stand-in for Firebase App Indexing's IndexableBuilder (not served).
package com.google.firebase.appindexing.builders;

import android.os.Bundle;

import com.google.firebase.appindexing.Indexable;

public class IndexableBuilder {
    private final Bundle properties = new Bundle();
    private String url;

    public IndexableBuilder put(String key, String value) {
        properties.putString(key, value);
        return this;
    }

    public IndexableBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Firebase requires setUrl before build(), but this stub builds with a null url.
     */
    public Indexable build() {
        return new Indexable(url, new Bundle(properties));
    }
}
