/*
 * Listens to the media browser connection for the main activity: a successful connection is passed
 * on to the activity, while a failure or a suspension is only logged.
 */
package com.renvezo.radiobox;

import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;

class MainConnectionCallbacks extends MediaBrowserCompat.ConnectionCallback
{
	final MainActivity activity;

	MainConnectionCallbacks(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onConnected()
	{
		Log.v("MainActivity", "onConnected");
		activity.onBrowserConnected();
	}

	@Override
	public void onConnectionFailed()
	{
		Log.v("MainActivity", "onConnectionFailed");
	}

	@Override
	public void onConnectionSuspended()
	{
		Log.v("MainActivity", "onConnectionSuspended");
	}
}
