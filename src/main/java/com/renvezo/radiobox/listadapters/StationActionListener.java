/*
 * Two callbacks that take a Station: one to request it and one to update it.
 */
package com.renvezo.radiobox.listadapters;

import com.renvezo.radiobox.model.Station;

public interface StationActionListener {
    void requestStation(Station station);
    void updateStation(Station station);
}
