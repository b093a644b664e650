/*
 * Applies media session updates to the station pages screen. Metadata refreshes the title, seeds
 * the activity's playlist once and records the current station. Playback state changes refresh the
 * play controls and reload the sleep-timer end time. When the activity's playStarted flag is set
 * and playback reaches the playing state, they also fire a one-time callback.
 */
package com.renvezo.radiobox;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

class StationPagesMediaCallback extends MediaControllerCompat.Callback
{
	final StationPagesActivity activity;

	StationPagesMediaCallback(StationPagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onMetadataChanged(MediaMetadataCompat metadata)
	{
		StationPagesActivity.log(Log.VERBOSE, "onMetadataChanged");

		if (activity.station != null)
			activity.updateTitle(activity.station);

		if (metadata != null)
		{
			// Only the first playlist received is kept, and later metadata cannot replace it.
			if (activity.playList == null)
			{
				String playlistStr = metadata.getString("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST_STR");
				if (!TextUtils.isEmpty(playlistStr))
				{
					// The playlist is a comma-separated list of station ids; for example "12,7,30"
					// becomes {12, 7, 30}.
					String[] stationIds = playlistStr.split(",");
					int[] playlist = new int[stationIds.length];

					for (int i = 0; i < stationIds.length; i++)
					{
						playlist[i] = Integer.parseInt(stationIds[i]);
					}
					activity.playList = playlist;
					activity.updateNavButtons();
				}
			}

			final String stationIdStr = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
			if (!TextUtils.isEmpty(stationIdStr))
			{
				final int stationId = Integer.parseInt(stationIdStr);
				if (stationId > 0)
				{
					activity.app.setStationId(stationId);
				}
			}
		}
	}

	@Override
	public void onPlaybackStateChanged(PlaybackStateCompat state)
	{
		StationPagesActivity.log(Log.VERBOSE, "onPlaybackStateChanged: " + (state == null ? "null" : state.getState()));

		activity.refreshPlayState();
		if (activity.station != null)
			activity.updateTitle(activity.station);

		if (state != null && activity.timerText != null)
		{
			Bundle extras = state.getExtras();
			if (extras != null)
			{
				// A missing key reads as 0, which is the same value used when there are no extras.
				activity.timerEnd = extras.getLong("com.renvezo.radiobox.player.PlaybackService.KEY_TIMER_END_TIME");
			} else
			{
				activity.timerEnd = 0L;
			}
			// Any queued timer tick is removed before the text is redrawn from the new end time.
			activity.handler.removeCallbacks(activity.timerTick);
			activity.updateTimerText();
		}

		// playStarted works as a one-shot flag: it is cleared before onPlaying runs, so later
		// playing states do not repeat the call.
		if (activity.playStarted && state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING)
		{
			activity.playStarted = false;
			activity.onPlaying();
		}
	}

	@Override
	public void onSessionDestroyed()
	{
		StationPagesActivity.log(Log.INFO, "onSessionDestroyed");
		// A destroyed session is shown as the error state on the main button.
		activity.updateMainFab(PlaybackStateCompat.STATE_ERROR);
	}
}
