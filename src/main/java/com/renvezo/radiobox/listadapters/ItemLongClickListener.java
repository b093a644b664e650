package com.renvezo.radiobox.listadapters;

/**
 * Marks the host that handles long clicks on playlist items.
 */
public interface ItemLongClickListener {
}
