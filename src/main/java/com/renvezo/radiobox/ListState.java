/*
 * States a list screen can be in, from normal display to failed loading.
 */
package com.renvezo.radiobox;

enum ListState
{
	NORMAL,
	NO_RESULTS,
	LOADING,
	ERROR_LOADING,
}
