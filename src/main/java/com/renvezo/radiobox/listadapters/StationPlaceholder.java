/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.renvezo.radiobox.listadapters;

class StationPlaceholder {
}
