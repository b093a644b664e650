/*
 * Loads a station by id, together with its city, and starts it on the service. The station comes
 * from the local table, or through Worker when the table has no row. A starred station found
 * locally has its play count raised and written back. onPostExecute plays the station on the main
 * thread and, when notifyListeners is set, also calls playStationWithPlaylist with the stored ids
 * and autoPlay flag. The service is held weakly, so if it is gone either step does nothing.
 */
package com.renvezo.radiobox.player;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;

import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Station;

import java.lang.ref.WeakReference;
import java.util.Collections;

class StationLoadTask extends AsyncTask {
  private final boolean notifyListeners;
  private final int[] trackIds;
  private final boolean autoPlay;
  private final WeakReference<PlaybackService> serviceRef;
  /**
   * Created on the thread that constructs the task, which must have a Looper, and passed to Worker
   * when the station has to be fetched.
   */
  private final Handler handler = new Handler();

  public StationLoadTask(
      PlaybackService service, boolean notifyListeners, int[] trackIds, boolean autoPlay) {
    serviceRef = new WeakReference<>(service);
    this.notifyListeners = notifyListeners;
    this.trackIds = trackIds;
    this.autoPlay = autoPlay;
  }

  @Override
  protected Object doInBackground(Object[] arg) {
    // arg[0] must be the Integer station id.
    PlaybackService srv = serviceRef.get();
    if (srv != null) {
      int stationId = (Integer) arg[0];
      Uri stationUri = Database.buildUriWithId("station", stationId);
      Station station = (Station) Database.getTables()
          .get(stationUri, Station.class, srv);
      if (station != null) {
        // Only starred stations raise their count. This is the played value FirstStationLoadTask
        // sorts favorites by.
        if (station.starred) {
          station.played++;
          // The column list names only played, so the update is limited to that field.
          ContentValues values = Database.getTables()
              .toValues(station, null, Collections.singletonList("played"));
          srv.getContentResolver().update(stationUri, values, null, null);
        }
      } else {
        // When Worker also returns null, the task ends with null and onPostExecute does nothing.
        station = new Worker(srv, handler).loadStation(stationId);
        if (station == null)
          return null;
      }
      City city = null;
      // A cityId of 0 or less skips the lookup, and city stays null.
      if (station.cityId > 0) {
        city = (City) Database.getTables()
            .get(Database.buildUriWithId("city", station.cityId), City.class, srv);
      }
      return Pair.create(station, city);
    }
    return null;
  }

  @Override
  protected void onPostExecute(Object result) {
    Pair pair = (Pair) result;
    super.onPostExecute(pair);
    if (pair != null) {
      PlaybackService srv = serviceRef.get();
      if (srv != null) {
        srv.playStation((Station) pair.first, (City) pair.second);
        // playStation always runs first. The playlist call follows only when notifyListeners was
        // requested, and trackIds may be null if the caller passed null.
        if (notifyListeners) {
          srv.playStationWithPlaylist(
              (Station) pair.first, (City) pair.second, trackIds, autoPlay);
        }
      }
    }
  }
}
