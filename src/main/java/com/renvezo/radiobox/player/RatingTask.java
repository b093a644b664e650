/*
 * Applies a starred value off the main thread, then reflects it in the service. doInBackground
 * writes through the cached Station when one was given, or otherwise by id, and takes the value
 * from the first execute argument. A null result means the service was gone, and onPostExecute
 * then does nothing. Otherwise onPostExecute updates the playlist's starred flag and, if that
 * station is still playing, the session rating.
 */
package com.renvezo.radiobox.player;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.renvezo.radiobox.model.Station;

import java.lang.ref.WeakReference;

class RatingTask extends AsyncTask<Boolean, Void, Boolean> {
    private final WeakReference<PlaybackService> serviceRef;
    private final int stationId;
    private final Station station;

    RatingTask(PlaybackService service, int stationId, Station station) {
        serviceRef = new WeakReference<>(service);
        this.stationId = stationId;
        this.station = station;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        Boolean value;
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            value = null;
        else {
            value = params[0];
            if (station != null)
                station.setStarred(value, service);
            else
                Station.updateStarred(stationId, value, service);
        }
        return value;
    }

    @Override
    protected void onPostExecute(Boolean value) {
        super.onPostExecute(value);
        PlaybackService service = serviceRef.get();
        if (service != null && value != null) {
            service.playlist.setStarred(stationId, value);
            if (service.getPlayingStationId() == stationId)
                service.updateRating(value);
        }
    }
}
