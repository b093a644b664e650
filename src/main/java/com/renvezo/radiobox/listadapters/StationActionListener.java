package com.renvezo.radiobox.listadapters;

import com.renvezo.radiobox.model.Station;

public interface StationActionListener {
    void onStationStarred(Station station);
    void onStationUnstarred(Station station);
}
