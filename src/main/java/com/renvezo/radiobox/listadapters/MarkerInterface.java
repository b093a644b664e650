package com.renvezo.radiobox.listadapters;

/**
 * Marks the host that handles clicks on the pair row of the starred list.
 */
public interface MarkerInterface {
}
