// Stand-in for Firebase App Indexing's Indexable and Indexable.Builder (not served): an indexed page:
// its url and properties.
package com.google.firebase.appindexing;

import android.os.Bundle;

import com.google.firebase.appindexing.builders.IndexableBuilder;

public class Indexable {
    public final String url;
    public final Bundle properties;

    public Indexable(String url, Bundle properties) {
        this.url = url;
        this.properties = properties;
    }

    @Override
    public String toString() {
        return url + " " + properties;
    }

    public static class Builder extends IndexableBuilder {
    }
}
