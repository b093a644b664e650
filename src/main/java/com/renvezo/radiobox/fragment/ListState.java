/*
 * Display states of a loader-backed list, applied by setState.
 */
package com.renvezo.radiobox.fragment;

public enum ListState {

	NORMAL, EMPTY, LOADING, ERROR
}
