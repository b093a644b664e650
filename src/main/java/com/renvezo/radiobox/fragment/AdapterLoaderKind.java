/*
 * Three loader kinds; each key is a fixed prefix plus the constant's name.
 */
package com.renvezo.radiobox.fragment;

public enum AdapterLoaderKind {
    STATION_ID,
    STATION,
    QUERY;

    public final String key;

    AdapterLoaderKind() {
        key = "com.renvezo.radiobox.fragment.AdapterLoaderFragment." + name();
    }
}
