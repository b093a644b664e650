// Stand-in for Firebase App Indexing's Action.Builder under the name a_2 (not served).
package com.google.firebase.l;

public class a_2 {
    private final String type;
    private String name, url;

    public a_2(String type) {
        this.type = type;
    }

    /** setObject */
    public a_2 a(String name, String url) {
        this.name = name;
        this.url = url;
        return this;
    }

    /** build */
    public c_2 a() {
        return new c_2(type, name, url);
    }
}
