// Stand-in for Firebase App Indexing's Action under the name c_2 (not served): a user action on an
// object (name, url).
package com.google.firebase.l;

public class c_2 {
    public final String type, name, url;

    c_2(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url;
    }
}
