/*
 * Picks a station to start playback with, plus its city. It prefers the most-played starred
 * station and builds a playlist of all starred ids; when there are none, it takes the top-ranked
 * station of the given country. doInBackground queries through the service's ContentResolver off
 * the main thread, and onPostExecute hands the result to the service on the main thread. The
 * service is held weakly, so if it is gone either step does nothing.
 */
package com.renvezo.radiobox.player;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Station;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class FirstStationLoadTask extends AsyncTask {
  private final WeakReference<PlaybackService> serviceRef;
  private final int countryId;

  public FirstStationLoadTask(PlaybackService service, int countryId) {
    serviceRef = new WeakReference<>(service);
    this.countryId = countryId;
  }

  @Override
  protected Object doInBackground(Object[] arg) {
    PlaybackService srv = serviceRef.get();
    if (srv != null) {
      // favorites
      Uri uri = Database.buildUri("station");
      // Starred rows excluding streamType 4, most played first, with ties ordered by name.
      String sel = "starred = 1 AND streamType != 4";
      Cursor cursor = srv.getContentResolver().query(
          uri, Database.getColumnNames(Station.class),
          sel, null, "played DESC, name");
      // A null cursor from the favorites query ends the task with null and skips the country
      // fallback.
      if (cursor != null) {
        List<Integer> trackIds = new ArrayList<>();
        Station station = null;
        try {
          while (cursor.moveToNext()) {
            // Column 0 of every favorite row goes into trackIds, but only the first row, the most
            // played, becomes the station.
            trackIds.add(cursor.getInt(0));
            if (station == null)
              station = (Station) Database.fromCursor(Station.class, cursor);
          }
        } finally {
          cursor.close();
        }
        // Non-null only when at least one favorite exists, since station is set from the first
        // favorite row.
        int[] stationIds = station != null ? lib.common.util.arrays.IntArrays.toArray(trackIds) : null;

        // first station in the list
        if (station == null) {
          // The fallback asks the provider for a single row through the _LIMIT parameter.
          uri = Database.buildUri("station").buildUpon()
              .appendQueryParameter("_LIMIT", String.valueOf(1))
              .build();
          sel = "countryId = " + countryId;
          cursor = srv.getContentResolver().query(
              uri, Database.getColumnNames(Station.class),
              sel, null, "listeners * 2 + rank DESC, _id");
          if (cursor == null)
            return null;
          try {
            if (cursor.moveToFirst())
              station = (Station) Database.fromCursor(Station.class, cursor);
          } finally {
            cursor.close();
          }
        }

        if (station != null) {
          City city = null;
          if (station.cityId > 0) {
            city = (City) Database.getTables()
                .get(Database.buildUriWithId("city", station.cityId), City.class, srv);
          }
          // The result is ((station, city), stationIds), and stationIds is null when the country
          // fallback was used.
          return Pair.create(Pair.create(station, city), stationIds);
        }
      }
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
        // Calls playStation first, then updatePlaylist when favorites supplied ids, then
        // playStationWithPlaylist with the same station and city and autoPlay false.
        Pair p = (Pair) pair.first;
        srv.playStation((Station) p.first, (City) p.second);

        if (pair.second != null) {
          srv.updatePlaylist((int[]) pair.second);
        }

        Pair pp = (Pair) pair.first;
        srv.playStationWithPlaylist(
            (Station) pp.first, (City) pp.second, (int[]) pair.second, false);
      }
    }
  }
}
