/*
 * Handles the broadcast that reports a pairing result. If a pair token is stored, the pairing
 * screen closes; otherwise an error toast appears and the code entry controls return.
 */
package com.renvezo.radiobox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.onlineradiobox.app.R;

class PairReceiver extends BroadcastReceiver
{
	final PairActivity activity;

	PairReceiver(PairActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.v("PairActivity", "broadcastSentReceiver.onReceive: " + intent.getAction());

		if (activity.isFinishing())
		{
			return;
		}

		if (activity.app.hasPairToken())
		{
			activity.finish();
		}
		else
		{
			Toast.makeText(activity.getApplicationContext(), R.string.pairError, Toast.LENGTH_SHORT).show();

			// Restores the input controls and hides the progress bar so the user can try again.
			activity.codeField.setVisibility(View.VISIBLE);
			activity.pairButton.setVisibility(View.VISIBLE);
			activity.progressBar.setVisibility(View.GONE);
		}
	}
}
