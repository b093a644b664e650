/*
 * Four display states for content, with no data or behaviour attached.
 */
package com.renvezo.radiobox.fragment;

public enum ContentState {
    NORMAL,
    EMPTY,
    LOADING,
    ERROR
}
