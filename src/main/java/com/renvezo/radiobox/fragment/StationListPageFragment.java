/*
 * Lists the stations of the chosen country from the station table, ordered by popularity, and
 * narrows them by search words or by the chosen city or region. setQuery receives argument Bundles
 * built by buildArguments. These carry the location ids, so isDataEqual reports a change when the
 * location changes. createLoader turns the arguments into a SQL selection with LIKE parameters.
 * When there are no rows, updateEmptyState and setState pick a loading, error, choose-country or
 * empty view from the app's stations state, which worker broadcasts forwarded by
 * StationListReceiver keep current between onActivityCreated and onDestroyView. Tapping a row
 * opens StationPagesActivity with the whole list as the playlist.
 */
package com.renvezo.radiobox.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.ContinentsActivity;
import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.WorkService;
import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.listadapters.PageFragmentCallback;
import com.renvezo.radiobox.listadapters.StationClickListener;
import com.renvezo.radiobox.listadapters.StationListCursorAdapter;
import com.renvezo.radiobox.listadapters.StationSelection;
import com.renvezo.radiobox.model.Station;
import com.onlineradiobox.app.R;

import java.util.ArrayList;
import java.util.List;

public class StationListPageFragment extends AdapterLoaderFragment
        implements PageFragmentCallback, StationClickListener, View.OnClickListener {
    private static final String KEY_PREFIX = "com.renvezo.radiobox.fragment.StationListPageFragment.KEY_";

    private static final String KEY_SELECTED_ID = KEY_PREFIX + "SELECTED_ID";
    private static final String KEY_COUNTRY_ID = KEY_PREFIX + "COUNTRY_ID";
    private static final String KEY_REGION_ID = KEY_PREFIX + "REGION_ID";
    private static final String KEY_CITY_ID = KEY_PREFIX + "CITY_ID";

    /**
     * Delay in milliseconds stored for queries marked as delayed.
     */
    private static final long AUTO_QUERY_TIMEOUT = 1000;

    /**
     * Package-private so StationListReceiver can pass it back into setQuery.
     */
    Application app;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;


    public static StationListPageFragment newInstance(int defaultId) {
        Bundle args = new Bundle(2);
        // createAdapter reads this back as the initially selected station.
        args.putInt(KEY_SELECTED_ID, defaultId);
        final StationListPageFragment fragment = new StationListPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Example: query "jazz" with country 7, region 0, city 12 and delayed true stores all five
     * values, including KEY_DELAY_MS = 1000; with delayed false the delay entry is left out.
     */
    private static Bundle buildArguments(String query, Application application, boolean delayed) {
        final Bundle args = new Bundle(5);
        args.putString(AdapterLoaderKind.QUERY.key, query);
        args.putInt(KEY_COUNTRY_ID, application.getCountryId());
        args.putInt(KEY_REGION_ID, application.getRegionId());
        args.putInt(KEY_CITY_ID, application.getCityId());
        if (delayed)
            args.putLong(KEY_DELAY_MS, AUTO_QUERY_TIMEOUT);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set on attach so it is ready before onCreate and all view callbacks.
        app = (Application) context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(requireContext());

        // The retained instance keeps its fields, including the last query data, across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Called with forced set, so the still-empty adapter cannot trigger EMPTY; only the
        // loading, error and choose-country cases apply here.
        updateEmptyState(true);

        super.onActivityCreated(savedInstanceState);

        // Paired with unregisterReceiver in onDestroyView().
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Matches the worker's loading-state and country-chosen broadcasts.
     */
    private final IntentFilter filter = new IntentFilter() {
        {
            addAction("com.renvezo.radiobox.Worker.ACTION_LOADING_STATE");
            addAction("com.renvezo.radiobox.Worker.ACTION_COUNTRY_CHOSEN");
        }
    };

    /**
     * Holds this fragment so broadcasts can update its state and rerun its query.
     */
    private final BroadcastReceiver receiver = new StationListReceiver(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The no-results view also acts as a retry or choose-country button; see onClick.
        view.findViewById(R.id.noResults).setOnClickListener(this);
    }

    @Override
    protected void setState(ListState newState) {
        // An EMPTY result with no query is replaced by the stations state. ERROR shows ERROR
        // and LOADING shows LOADING; any other state keeps EMPTY.
        if (newState == ListState.EMPTY) {
            // data holds the current list arguments, so a search with no matches keeps EMPTY.
            if (data == null || TextUtils.isEmpty(data.getString(AdapterLoaderKind.QUERY.key))) {
                switch (app.getStationsState()) {
                    case ERROR:
                        newState = ListState.ERROR;
                        break;
                    case LOADING:
                        newState = ListState.LOADING;
                        break;
                }
            }
        }

        super.setState(newState);
    }

    /**
     * Picks the no-data view. With no country codes it follows the stations state, and NONE
     * leaves the state unchanged. With no country chosen it asks for one. With no rows it shows
     * EMPTY unless forced.
     */
    void updateEmptyState(boolean forced) {
        final List<String> countryCodes = app.getCountryCodes();

        // DONE also maps to ERROR, because the stations state has finished yet there are still no
        // country codes.
        if (countryCodes.isEmpty()) {
            switch (app.getStationsState()) {
                case LOADING:
                    setState(ListState.LOADING);
                    break;
                case ERROR:
                case DONE:
                    setState(ListState.ERROR);
                    break;
            }
        } else if (app.getCountryId() <= 0) {
            showMessage(R.string.chooseCountry, R.drawable.b_globe_gray);
        } else if (adapter.getItemCount() <= 0 && !forced) {
            setState(ListState.EMPTY);
        }
    }

    @Override
    public void setQuery(String queryStr, Application application, boolean auto) {
        if (application.getCountryId() > 0) {
            updateData(buildArguments(queryStr, application, auto));
        }
    }

    @Override
    public void setQuery(String queryStr, Application application) {
        if (application.getCountryId() > 0) {
            requestData(buildArguments(queryStr, application, false));
        }
    }

    @Override
    public void setFilterId(int id) {
        // Ignored before the adapter exists; otherwise the row is marked again and the list is
        // redrawn.
        if (adapter != null) {
            ((StationSelection) adapter).setSelectedId(id);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, so no broadcast reaches the fragment after its view is gone.
        broadcastManager.unregisterReceiver(receiver);

        super.onDestroyView();
    }

    @Override
    protected DataAdapter createAdapter() {
        Bundle args = getArguments();
        // 0 when the fragment was built without newInstance.
        int selectedId = args != null ? args.getInt(KEY_SELECTED_ID) : 0;

        return new StationListCursorAdapter(getContext(), this, selectedId);
    }

    @Override
    protected int getLoaderId() {
        return 1;
    }

    @Override
    protected Loader createLoader(Bundle args) {
        String queryStr = null;
        int countryId = 0;
        int regionId = 0;
        int cityId = 0;

        if (args != null) {
            queryStr = args.getString(AdapterLoaderKind.QUERY.key);
            countryId = args.getInt(KEY_COUNTRY_ID);
            regionId = args.getInt(KEY_REGION_ID);
            cityId = args.getInt(KEY_CITY_ID);
        }

        Uri uri = Database.buildUri("station");
        // The _LIMIT parameter from LIST_PREFETCH_SIZE is added only to the unfiltered list, never
        // to a search.
        if (TextUtils.isEmpty(queryStr)) {
            String setting = app.getStringConfigDefault("LIST_PREFETCH_SIZE");
            if (!TextUtils.isEmpty(setting)) {
                uri = uri.buildUpon().appendQueryParameter("_LIMIT", setting).build();
            }
        }

        // "1 = 1" lets every later clause start with " AND ".
        StringBuilder builder = new StringBuilder()
                .append("1 = 1");

        if (countryId > 0) {
            builder.append(" AND ").append("countryId")
                    .append(" = ").append(countryId);
        }

        String[] terms = null;
        // Every space-separated word must appear in searchText: "Rock FM" gives two LIKE ? clauses
        // with arguments %rock% and %fm%. A double space yields an empty term whose pattern %%
        // matches every row.
        if (!TextUtils.isEmpty(queryStr)) {
            final String[] queries = queryStr.toLowerCase().split(" ");
            List<String> arguments = new ArrayList<>(queries.length);
            for (String term : queries) {
                builder
                   .append(" AND ").append("searchText").append(" LIKE ?");
                arguments.add("%" + term + "%");
            }
            terms = arguments.toArray(new String[arguments.size()]);
        }

        // a search by words ignores the city and region filters
        if (terms != null && terms.length > 0) {
            // Searches and the country-wide list keep only rows whose parentId is 0 or equals _id,
            // or whose status bit 64 is clear; a city or region filter adds no such condition.
            builder.append(" AND ( (")
                   .append("parentId").append(" = 0 OR ")
                   .append("parentId").append(" = ").append("_id").append(")")
                   .append(" OR ((").append("status").append(" & ").append(64).append(") = 0) )");
        } else if (cityId > 0) {
            builder.append(" AND ").append("cityId").append(" = ").append(cityId);
        } else if (regionId > 0) {
            builder.append(" AND ").append("regionId").append(" = ").append(regionId);
        } else {
            builder.append(" AND ( (")
                    .append("parentId").append(" = 0 OR ")
                    .append("parentId").append(" = ").append("_id").append(")")
                    .append(" OR ((").append("status").append(" & ").append(64).append(") = 0) )");
        }

        Pair<String, String[]> filtering = Pair.create(builder.toString(), terms);
        // Rows are ordered by listeners * 2 + rank, highest first. For example, 100 listeners and
        // rank 5 score 205, which comes ahead of 50 listeners and rank 90 at 190. Equal scores are
        // ordered by _id.
        return new CursorLoader(requireContext(), uri, Database.getColumnNames(Station.class),
                filtering.first, filtering.second, "listeners * 2 + rank DESC, _id");
    }

    // the location filter must match too
    @Override
    protected boolean isDataEqual(Bundle args) {
        if (!super.isDataEqual(args)) {
            return false;
        }
        // getInt returns 0 for a missing key, so Bundles without location ids compare as 0.
        for (String key : new String[]{KEY_COUNTRY_ID, KEY_REGION_ID, KEY_CITY_ID}) {
            if (data.getInt(key) != args.getInt(key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(int stationId) {
        Log.v("StationListPageFragment", "onItem #" + stationId);

        // The ids of all listed rows become the KEY_PLAY_LIST extra.
        int[] stationIds = ((StationSelection) adapter).getStationIds();

        Intent intent = new Intent(requireContext(), StationPagesActivity.class);
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", stationId);
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_AUTO_START", app.getBoolConfig("START_AUTO_PLAY"));
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_PLAY_LIST", stationIds);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.noResults:
                // Follows the same branches as updateEmptyState. With no country codes it enqueues
                // a full load; with no chosen country it opens ContinentsActivity; with an empty
                // unfiltered list it enqueues a list update for the current country. LOADING is
                // shown at once, and an empty search result does nothing.
                final List<String> countryCodes = app.getCountryCodes();

                if (countryCodes.isEmpty()) {
                    WorkService.enqueue(requireContext(), Worker.loadFullIntent());
                    setState(ListState.LOADING);
                } else if (app.getCountryId() <= 0) {
                    startActivity(new Intent(getContext(), ContinentsActivity.class));
                } else if (adapter.getItemCount() <= 0) {
                    if (data == null || TextUtils.isEmpty(data.getString(AdapterLoaderKind.QUERY.key))) {
                        WorkService.enqueue(requireContext(), Worker.updateListIntent(app.getCountryId()));
                        setState(ListState.LOADING);
                    }
                }
                break;
        }
    }
}
