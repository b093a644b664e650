/*
 * Forwards every broadcast it receives to the main activity's handler, with no filtering of its
 * own.
 */
package com.renvezo.radiobox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MainActivityReceiver extends BroadcastReceiver
{
	final MainActivity activity;

	MainActivityReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		activity.handleBroadcast(intent);
	}
}
