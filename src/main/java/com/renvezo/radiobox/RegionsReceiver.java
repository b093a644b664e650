/*
 * Logs each broadcast with its extras, then refreshes the regions screen state if the activity is
 * still open and its adapter exists.
 */
package com.renvezo.radiobox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RegionsReceiver extends BroadcastReceiver
{
	final RegionsActivity activity;

	RegionsReceiver(RegionsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("RegionsActivity", "broadcastReceiver.onReceive: " + intent.getAction());
		Log.v("RegionsActivity", String.valueOf(intent.getExtras()));

		if (activity.isFinishing())
		{
			return;
		}

		if (activity.adapter != null)
			activity.updateState();
	}
}
