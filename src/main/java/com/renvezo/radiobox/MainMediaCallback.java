/*
 * Reacts to media session changes for the main activity by refreshing its title and play button.
 * When the metadata names a station, it also records that station as current.
 */
package com.renvezo.radiobox;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

class MainMediaCallback extends MediaControllerCompat.Callback
{
	final MainActivity activity;

	MainMediaCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onMetadataChanged(MediaMetadataCompat metadata)
	{
		Log.v("MainActivity", "onMetadataChanged: " + metadata);
		activity.updateTitle();

		if (metadata != null)
		{
			final String stationIdStr = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
			if (!TextUtils.isEmpty(stationIdStr))
			{
				// The media id is the station id as decimal text, and only positive ids update the
				// app state and the pager's filter.
				final int stationId = Integer.parseInt(stationIdStr);
				if (stationId > 0)
				{
					activity.app.setStationId(stationId);
					activity.pagerAdapter.setFilterId(stationId);
				}
			}
		}
	}

	@Override
	public void onPlaybackStateChanged(PlaybackStateCompat state)
	{
		Log.v("MainActivity", "onPlaybackStateChanged: " + state);
		activity.updateFab();
		activity.updateTitle();
	}

	@Override
	public void onSessionDestroyed()
	{
		Log.i("MainActivity", "onSessionDestroyed");
		// After the session ends, only the play button is refreshed.
		activity.updateFab();
	}
}
