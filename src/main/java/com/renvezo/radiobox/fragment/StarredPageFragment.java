/*
 * Lists starred stations from the local database through a CursorLoader, optionally filtered by
 * query words that each must occur in searchText. Results are ordered by play count, then name. An
 * unfiltered load also reports the starred count to the app. With PAIR_ENABLED the adapter offers
 * a pair row that opens pairing, or a dialog to unpair. Clicking a station opens
 * StationPagesActivity with all listed ids as the playlist.
 */
package com.renvezo.radiobox.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.PairActivity;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.listadapters.MarkerInterface;
import com.renvezo.radiobox.listadapters.PageFragmentCallback;
import com.renvezo.radiobox.listadapters.StarredListAdapter;
import com.renvezo.radiobox.listadapters.StationClickListener;
import com.renvezo.radiobox.listadapters.StationListCursorAdapter;
import com.renvezo.radiobox.listadapters.StationSelection;
import com.renvezo.radiobox.model.Station;
import com.onlineradiobox.app.R;

import java.util.ArrayList;
import java.util.List;

public class StarredPageFragment extends AdapterLoaderFragment implements PageFragmentCallback, StationClickListener, MarkerInterface, DialogInterface.OnClickListener {

    static final String KEY_SELECTED_ID = "com.renvezo.radiobox.fragment.StarredPageFragment.KEY_SELECTED_ID";
    private Application app;

    public static StarredPageFragment newInstance(int selectedId) {
        Bundle args = new Bundle(2);
        args.putInt(KEY_SELECTED_ID, selectedId);
        StarredPageFragment fragment = new StarredPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected DataAdapter createAdapter() {
        Bundle arguments = getArguments();
        int selectedId = arguments != null ? arguments.getInt(KEY_SELECTED_ID) : 0;
        // The pairing adapter takes this fragment as both its click listener and its marker
        // callback; without pairing a plain cursor adapter is used.
        if (app.getBoolConfig("PAIR_ENABLED"))
            return new StarredListAdapter(getContext(), selectedId, this, this);
        else
            return new StationListCursorAdapter(getContext(), this, selectedId);
    }

    @Override
    protected int getLoaderId() {
        return 2;
    }

    public void onPairClick() {
        Log.v("StarredPageFragment", "onItem");
        // With a stored token the user is asked to confirm unpairing, and onClick handles both
        // buttons; without one the pairing screen opens.
        if (app.hasPairToken())
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.unpairMessage)
                    .setNegativeButton(android.R.string.cancel, this)
                    .setPositiveButton(R.string.unpair, this)
                    .create().show();
        else
            startActivity(new Intent(getContext(), PairActivity.class));
    }

    @Override
    public void setFilterId(int id) {
        // Does nothing before onCreate has built the adapter. Otherwise it updates the highlighted
        // id and redraws every row.
        if (adapter != null) {
            ((StationSelection) adapter).setSelectedId(id);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        super.onLoadFinished(loader, cursor);
        //starred loader gives the updated starred count
        if (loader instanceof CursorLoader && ((CursorLoader) loader).getSelectionArgs() == null && cursor != null)
            app.setStarredCount(cursor.getCount());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (Application) context.getApplicationContext();
    }

    /**
     * Unlike search, an empty query is accepted here and lists every starred station. The request
     * waits in the arguments.
     */
    @Override
    public void setQuery(String query, Application app) {
        Bundle data = new Bundle(1);
        data.putString(StationListKey.QUERY.key, query);
        requestData(data);
    }

    @Override
    public void setQuery(String query, Application app, boolean delayQuery) {
        Bundle data = new Bundle(2);
        data.putString(StationListKey.QUERY.key, query);
        // A delayed query waits 1000 ms and starts loading through updateData.
        if (delayQuery)
            data.putLong(KEY_DELAY_MS, 1000L);
        updateData(data);
    }

    @Override
    public void onItemClick(int stationId) {
        Log.v("StarredPageFragment", "onItem #" + stationId);
        int[] ids = ((StationSelection) adapter).getStationIds();
        Intent intent = new Intent(requireContext(), StationPagesActivity.class);
        // Only the id and the playlist are passed, with no Station object.
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", stationId);
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_AUTO_START", app.getBoolConfig("START_AUTO_PLAY"));
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_PLAY_LIST", ids);
        startActivity(intent);
    }

    @Override
    protected Loader createLoader(Bundle args) {
        String query = args != null ? args.getString(StationListKey.QUERY.key) : null;
        Pair<String, String[]> pair;
        // Each space-separated word adds one LIKE clause bound as an argument. For "Jazz FM" the
        // selection is "starred = 1 AND searchText LIKE ? AND searchText LIKE ?" with arguments
        // "%jazz%" and "%fm%". Two spaces in a row produce an empty word whose pattern "%%"
        // matches every row.
        if (TextUtils.isEmpty(query)) {
            pair = Pair.create("starred = 1", null);
        } else {
            String[] queryPhrases = query.toLowerCase().split(" ");
            StringBuilder queryParts = new StringBuilder("starred = 1");
            List<String> args2 = new ArrayList<String>(queryPhrases.length);
            for (String queryPhrase : queryPhrases) {
                queryParts.append(" AND ");
                queryParts.append("searchText");
                queryParts.append(" LIKE ?");
                args2.add("%" + queryPhrase + "%");
            }
            String selection = queryParts.toString();
            String[] selectionArgs = args2.toArray(new String[args2.size()]);
            pair = Pair.create(selection, selectionArgs);
        }
        return new CursorLoader(requireContext(), Database.buildUri("station"), Database.getColumnNames(Station.class),
                pair.first, pair.second, "played DESC, name");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = getActivity();
        // A click that comes in after the activity has gone or is finishing does nothing.
        if (activity == null || activity.isFinishing())
            return;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Log.v("StarredPageFragment", "onClick: BUTTON_POSITIVE");
                // Clearing the token and redrawing the list updates the pair row, and the unpair
                // is then logged to analytics.
                app.setPairToken(null);
                adapter.notifyDataSetChanged();

                Bundle bundle = new Bundle();
                bundle.putString("content_type", "unpair");
                bundle.putString("item_id", "unpair");
                app.getAnalytics().logEvent("select_content", bundle);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Log.v("StarredPageFragment", "onClick: BUTTON_NEGATIVE");
                break;
        }
    }
}
