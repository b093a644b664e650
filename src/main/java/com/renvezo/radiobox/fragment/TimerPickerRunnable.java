/*
 * Runnable that, when run, passes its fragment to TimerPickerFragment.updateTimerLeft.
 */
package com.renvezo.radiobox.fragment;

class TimerPickerRunnable implements Runnable {
	final TimerPickerFragment picker;

	TimerPickerRunnable(TimerPickerFragment picker) {
		this.picker = picker;
	}

	@Override
	public void run() {
		TimerPickerFragment.updateTimerLeft(picker);
	}
}
