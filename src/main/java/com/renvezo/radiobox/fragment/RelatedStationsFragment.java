/*
 * Lists stations related to one station, such as siblings under the same parent or members of the
 * same group, read from the station table and sorted by name. The station arrives as a Parcelable
 * in a one-entry Bundle. requestStation hands it to requestData and updateStation hands it to
 * updateData, and createLoader turns it into a SQL selection. Tapping a row asks the hosting
 * StationPagesActivity to switch to that substation.
 */
package com.renvezo.radiobox.fragment;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.listadapters.StationActionListener;
import com.renvezo.radiobox.listadapters.StationClickListener;
import com.renvezo.radiobox.listadapters.StationListCursorAdapter;
import com.renvezo.radiobox.model.Station;

public class RelatedStationsFragment extends AdapterLoaderFragment
        implements StationActionListener, StationClickListener {

    @Override
    protected DataAdapter createAdapter() {
        // The initial selected id is 0; updateData later marks the current station.
        return new StationListCursorAdapter(getContext(), this, 0);
    }

    @Override
    protected int getLoaderId() {
        // Loader id for this list; the other lists here use 1 and 12.
        return 8;
    }

    @Override
    public void requestStation(Station station) {
        final Bundle args = new Bundle(1);
        args.putParcelable(AdapterLoaderKind.STATION.key, station);
        requestData(args);
    }

    @Override
    public void updateStation(Station station) {
        final Bundle args = new Bundle(1);
        args.putParcelable(AdapterLoaderKind.STATION.key, station);
        updateData(args);
    }

    @Override
    public void onItemClick(int id) {
        final StationPagesActivity activity = (StationPagesActivity) getActivity();
        if (activity != null) {
            activity.gotoSubstation(id);
        }
    }

    @Override
    protected Loader createLoader(Bundle args) {
        Station station = args != null ? (Station) args.getParcelable(AdapterLoaderKind.STATION.key) : null;
        // A child station (parentId > 0) looks up its siblings, while a top-level station uses its
        // own _id to find its children. With no station, -1 is used as the parent id.
        int parentId = station == null ? -1 : (station.parentId > 0 ? station.parentId : station._id);
        StringBuilder selection = new StringBuilder()
            .append("((parentId = ").append(parentId)
            .append(" AND (parentId = _id OR ");
        // Verified stations require status bit 64 to be clear; other stations only exclude rows
        // that have every bit of mask 80 set. Rows whose parentId equals _id pass either way.
        if (station != null && station.isVerified()) {
            selection.append("(status & ")
                .append(64)
                .append(") = 0))");
        } else {
            selection.append("(status & ")
                .append(80)
                .append(") != ").append(80)
                .append("))");
        }
        // A positive groupId widens the match with OR, so group members count even under another
        // parent; the closing parenthesis appended next wraps both alternatives.
        if (station != null && station.groupId > 0) {
            selection.append(" OR groupId = ").append(station.groupId);
        }
        selection.append(")");
        if (station != null) {
            selection.append(" AND _id != ").append(station._id);
        }
        // Example: _id 5, parentId 3, countryId 7, groupId 0, unverified gives countryId = 7 AND
        // ((parentId = 3 AND (parentId = _id OR (status & 80) != 80))) AND _id != 5.
        if (station != null && station.countryId > 0) {
            // the country condition goes in front of the whole selection
            selection.insert(0, " AND ").insert(0, station.countryId).insert(0, "countryId = ");
        }
        // The selection has no ? placeholders, so all ids are written directly into the SQL text.
        return new CursorLoader(requireContext(), Database.buildUri("station"), Database.getColumnNames(Station.class),
                selection.toString(), null, "name");
    }

    @Override
    protected void updateData(Bundle args) {
        // Unlike createLoader, this needs non-null args; the station's row is marked as selected
        // before the base class runs.
        Station station = args.getParcelable(AdapterLoaderKind.STATION.key);

        if (station != null) {
            ((StationListCursorAdapter) adapter).setSelectedId(station._id);
        }
        super.updateData(args);
    }
}
