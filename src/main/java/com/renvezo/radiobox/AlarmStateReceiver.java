/*
 * Keeps the alarm activity's on/off switch in step with alarm-state broadcasts, reading whether
 * the alarm is active from the broadcast intent's extras.
 */
package com.renvezo.radiobox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvezo.radiobox.player.AlarmManager;

class AlarmStateReceiver extends BroadcastReceiver
{
	final AlarmActivity activity;

	AlarmStateReceiver(AlarmActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (activity.isFinishing())
		{
			return;
		}
		// The switch may not be created yet, and the update below would dereference it.
		if (activity.alarmSwitch == null)
		{
			return;
		}

		Bundle data = intent.getExtras();
		activity.alarmSwitch.setChecked(AlarmManager.isAlarmActive(data));
	}
}
