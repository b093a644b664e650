/*
 * Background loader that fetches one station's playlist through Worker.fetchPlaylist using the
 * application context; a null station yields null instead of a fetch.
 */
package com.renvezo.radiobox.fragment;

import android.content.Context;

import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.util.BaseLoader;

class StationDataLoader extends BaseLoader {
    final private Station station;


    public StationDataLoader(Context context, Station station) {
        super(context);

        this.station = station;
    }

    @Override
    protected Object loadInBackground() {
        return station != null ? new Worker(getAppContext(), null).fetchPlaylist(station) : null;
    }

}
