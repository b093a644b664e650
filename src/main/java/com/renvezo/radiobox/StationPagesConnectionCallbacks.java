/*
 * Listens to the media browser connection for the station pages: a connection is passed to the
 * activity, a failure is logged, and a suspension also detaches the activity's media controller.
 */
package com.renvezo.radiobox;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

class StationPagesConnectionCallbacks extends MediaBrowserCompat.ConnectionCallback
{
	final StationPagesActivity activity;

	StationPagesConnectionCallbacks(StationPagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onConnected()
	{
		StationPagesActivity.log(Log.VERBOSE, "onConnected");
		activity.onBrowserConnected();
	}

	@Override
	public void onConnectionFailed()
	{
		StationPagesActivity.log(Log.INFO, "onConnectionFailed");
	}

	@Override
	public void onConnectionSuspended()
	{
		StationPagesActivity.log(Log.VERBOSE, "onConnectionSuspended");
		// Clears the controller so the activity stops using the suspended session.
		MediaControllerCompat.setMediaController(activity, null);
	}
}
