// Stand-in for Firebase App Indexing's Action (not served): a user action on an object (name, url).
package com.google.firebase.appindexing;

public class Action {
    public final String type, name, url;

    Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url;
    }

    public static class Builder {
        public static final String VIEW_ACTION = "ViewAction";

        private final String type;
        private String name, url;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        /**
         * Firebase's build() requires setObject first, but this stub builds with null name and
         * url.
         */
        public Action build() {
            return new Action(type, name, url);
        }
    }
}
