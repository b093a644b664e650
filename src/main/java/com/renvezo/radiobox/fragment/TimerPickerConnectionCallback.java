package com.renvezo.radiobox.fragment;

import android.util.Log;

class TimerPickerConnectionCallback extends android.support.v4.media.f_2 {
	final TimerPickerFragment picker;

	/**
	 * The runnable argument is not stored.
	 */
	TimerPickerConnectionCallback(TimerPickerFragment fragment, TimerPickerRunnable runnable) {
		picker = fragment;
	}

	@Override
	public void a() {
		Log.v("TimerPickerFragment", "onConnected");
		TimerPickerFragment.access$2300(picker);
	}

	@Override
	public void b() {
		Log.v("TimerPickerFragment", "onConnectionFailed");
	}

	@Override
	public void c() {
		Log.v("TimerPickerFragment", "onConnectionSuspended");
	}
}
