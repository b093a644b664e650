package com.renvezo.radiobox;

/** Constants of the build. */
public class BuildSettings {
    /** The country (iso2 code) the build is fixed to: the worker takes it before any detection and the
     *  location menu hides. Empty: none. */
    public static final String FIXED_LOCATION = "";
}
