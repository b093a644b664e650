package com.renvezo.radiobox.listadapters;

/**
 * Marker interface.
 */
public interface MarkerInterface {
}
