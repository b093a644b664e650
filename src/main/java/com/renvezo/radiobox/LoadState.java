/*
 * Load progress values: none, error, loading and done.
 */
package com.renvezo.radiobox;

public enum LoadState
{
	NONE,
	ERROR,
	LOADING,
	DONE,
}
