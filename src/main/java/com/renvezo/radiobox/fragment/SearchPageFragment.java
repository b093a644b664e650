/*
 * Station search page built on the loader base. Each request bundle holds the query text, the
 * app's country id and whether the country chip is checked, and SearchLoader runs the search.
 * Checking a chip restyles the chips and reruns the current query after 1000 ms. A local broadcast
 * updates the country chip's label through SearchReceiver, which writes countryName and
 * countryChip directly. Clicking a station opens StationPagesActivity with the adapter's station
 * ids as the playlist.
 */
package com.renvezo.radiobox.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.listadapters.PageFragmentCallback;
import com.renvezo.radiobox.listadapters.StationArrayAdapter;
import com.renvezo.radiobox.listadapters.StationClickListener;
import com.renvezo.radiobox.listadapters.StationSelection;
import com.renvezo.radiobox.model.Station;
import com.onlineradiobox.app.R;

public class SearchPageFragment extends AdapterLoaderFragment implements PageFragmentCallback, StationClickListener, ChipGroup.OnCheckedChangeListener {

    private static final String KEY_SELECTED_ID = "com.renvezo.radiobox.fragment.SearchPageFragment.KEY_SELECTED_ID";
    private static final String KEY_COUNTRY_NAME = "com.renvezo.radiobox.fragment.SearchPageFragment.KEY_COUNTRY_NAME";
    public static final String KEY_COUNTRY_ID = "com.renvezo.radiobox.fragment.SearchPageFragment.KEY_COUNTRY_ID";
    public static final String KEY_ONLY_COUNTRY = "com.renvezo.radiobox.fragment.SearchPageFragment.KEY_ONLY_COUNTRY";

    private Application app;
    private LocalBroadcastManager broadcastManager;
    /**
     * Registered in onCreate and unregistered in onDestroy(), so it follows the fragment rather than its
     * view.
     */
    private final BroadcastReceiver countryReceiver = new SearchReceiver(this);
    /**
     * Only the country-chosen action reaches the receiver, which matches on the same string.
     */
    private final IntentFilter intentFilter = new IntentFilter("com.renvezo.radiobox.Worker.ACTION_COUNTRY_CHOSEN");
    /**
     * Package-private so SearchReceiver can relabel it; it stays null until onViewCreated runs.
     */
    Chip countryChip;
    String countryName;
    private ChipGroup chipGroup;

    /**
     * The selected id and country name travel in the arguments, so they are still available when
     * the system recreates the fragment.
     */
    public static SearchPageFragment newInstance(int selectedId, String countryName) {
        Bundle args = new Bundle(2);
        args.putInt(KEY_SELECTED_ID, selectedId);
        args.putString(KEY_COUNTRY_NAME, countryName);
        SearchPageFragment fragment = new SearchPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
            countryName = arguments.getString(KEY_COUNTRY_NAME);
        broadcastManager = LocalBroadcastManager.getInstance(requireContext());
        // Registration needs a context, which is available here because onAttach runs before
        // onCreate.
        broadcastManager.registerReceiver(countryReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(countryReceiver);
        super.onDestroy();
    }

    /**
     * A null args bundle gives an empty query and country-only false. A bundle without
     * KEY_ONLY_COUNTRY, which buildArgs produces before the chips exist, gives true.
     */
    @Override
    protected Loader createLoader(Bundle args) {
        return new SearchLoader(requireContext(), args != null ? args.getString(StationListKey.QUERY.key, "") : "",
                args != null && args.getBoolean(KEY_ONLY_COUNTRY, true));
    }

    @Override
    protected DataAdapter createAdapter() {
        Bundle arguments = getArguments();
        // 0 is used when there are no arguments.
        int selectedId = arguments != null ? arguments.getInt(KEY_SELECTED_ID) : 0;
        return new StationArrayAdapter(this, selectedId);
    }

    @Override
    protected int getLoaderId() {
        // Id under which this fragment's own loader manager keeps its loader.
        return 10;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_station_list_page2, container, false);
    }

    /**
     * Does nothing before onCreate has built the adapter. Otherwise it moves the highlight and
     * redraws every row to show it.
     */
    @Override
    public void setFilterId(int id) {
        if (adapter != null) {
            ((StationSelection) adapter).setSelectedId(id);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isDataEqual(Bundle otherData) {
        if (!super.isDataEqual(otherData)) return false;
        if (data.getInt(KEY_COUNTRY_ID) != otherData.getInt(KEY_COUNTRY_ID)) return false;
        if (data.getBoolean(KEY_ONLY_COUNTRY, true) != otherData.getBoolean(KEY_ONLY_COUNTRY, true)) return false;
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (Application) requireContext().getApplicationContext();
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // The checked chip is made unclickable so tapping it again cannot clear it, and it gets
        // dark bold text; every other chip returns to clickable blue plain text.
        for (int i = 0, l = group.getChildCount(); i < l; i++) {
            Chip chip = (Chip) group.getChildAt(i);
            if (chip.getId() == checkedId) {
                chip.setClickable(false);
                chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.firstTextDark));
                chip.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                chip.setClickable(true);
                chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.mainBlue));
                chip.setTypeface(Typeface.DEFAULT);
            }
        }
        // Reruns the current query with the 1000 ms delay so the new chip choice applies. setQuery
        // ignores a null or empty query.
        setQuery(data != null ? data.getString(StationListKey.QUERY.key) : null, app, true);

        Bundle bundle = new Bundle();
        bundle.putString("content_type", "externalSearchType");
        // "0" marks the country-only chip and "1" any other chip.
        bundle.putString("item_id", group.getCheckedChipId() == R.id.chipCountry ? "0" : "1");
        app.getAnalytics().logEvent("select_content", bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chipGroup = (ChipGroup) view.findViewById(R.id.chipGroup);
        // The listener is attached after inflation, so the chip checked by the layout is styled
        // here rather than in onCheckedChanged.
        chipGroup.setOnCheckedChangeListener(this);
        ((Chip) chipGroup.findViewById(chipGroup.getCheckedChipId())).setTypeface(Typeface.DEFAULT_BOLD);
        countryChip = (Chip) view.findViewById(R.id.chipCountry);
        // Keeps the layout's default label until a country name is known.
        if (!TextUtils.isEmpty(countryName))
            countryChip.setText(countryName);
    }

    @Override
    public void setQuery(String query, Application app) {
        // Nothing is requested for an empty query or when the app has no positive country id. The
        // request waits in the arguments until onActivityCreated.
        if (!TextUtils.isEmpty(query) && app.getCountryId() > 0) {
            Bundle data = buildArgs(query, app, false);
            requestData(data);
        }
    }

    @Override
    public void setQuery(String query, Application app, boolean delayQuery) {
        // Same guard as above, but the load starts at once through updateData, or after 1000 ms
        // when delayQuery is true.
        if (!TextUtils.isEmpty(query) && app.getCountryId() > 0) {
            Bundle data = buildArgs(query, app, delayQuery);
            updateData(data);
        }
    }

    private Bundle buildArgs(String query, Application app, boolean delayQuery) {
        Bundle args = new Bundle(4);
        args.putString(StationListKey.QUERY.key, query);
        args.putInt(KEY_COUNTRY_ID, app.getCountryId());
        // Before onViewCreated the flag is left out, and readers then treat the search as
        // country-only.
        if (chipGroup != null)
            args.putBoolean(KEY_ONLY_COUNTRY, chipGroup.getCheckedChipId() == R.id.chipCountry);
        if (delayQuery)
            args.putLong(KEY_DELAY_MS, 1000L);
        return args;
    }

    @Override
    public void onItemClick(int stationId) {
        Log.v("SearchPageFragment", "onItem #" + stationId);
        int[] ids = ((StationSelection) adapter).getStationIds();
        // Looks up the Station through the adapter with the clicked id, and the Station is passed
        // along with the id.
        Station station = ((StationArrayAdapter) adapter).getItem(stationId);
        Intent intent = new Intent(requireContext(), StationPagesActivity.class);
        // ids gives the playlist in adapter order.
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", stationId);
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION", station);
        // Auto-play follows the app's START_AUTO_PLAY setting.
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_AUTO_START", app.getBoolConfig("START_AUTO_PLAY"));
        intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_PLAY_LIST", ids);
        startActivity(intent);
    }
}
