/*
 * Media browser connection callback that passes a successful connection to
 * TimerPickerFragment.onBrowserConnected with the fragment given at construction; failure and
 * suspension are only logged.
 */
package com.renvezo.radiobox.fragment;

import android.util.Log;

class TimerPickerConnectionCallback extends android.support.v4.media.MediaBrowserCompat.ConnectionCallback {
	final TimerPickerFragment picker;

	TimerPickerConnectionCallback(TimerPickerFragment fragment) {
		picker = fragment;
	}

	@Override
	public void onConnected() {
		Log.v("TimerPickerFragment", "onConnected");
		TimerPickerFragment.onBrowserConnected(picker);
	}

	@Override
	public void onConnectionFailed() {
		Log.v("TimerPickerFragment", "onConnectionFailed");
	}

	@Override
	public void onConnectionSuspended() {
		Log.v("TimerPickerFragment", "onConnectionSuspended");
	}
}
