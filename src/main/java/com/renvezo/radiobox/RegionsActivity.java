/*
 * Lists the regions of one country, or its cities when the country has cities only, and lets the
 * user pick one. onCreate reads the country id from the intent, loads the country row, chooses
 * RegionsAdapter or RegionCitiesAdapter and starts the matching CursorLoader. Results arrive in
 * onLoadFinished and are swapped into the adapter, after which updateState decides what to show.
 * Tapping the first row selects the whole country, a region opens its city list, and a city sets
 * the location. Selecting the country or a city restarts MainActivity as a new task.
 */
package com.renvezo.radiobox;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Country;
import com.renvezo.radiobox.model.Region;
import com.onlineradiobox.app.R;

public class RegionsActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Loader ids. onCreateLoader treats any id other than LOADER_REGION_CITIES as a region query.
     */
    private static final int LOADER_REGIONS = 5;
    private static final int LOADER_REGION_CITIES = 6;
    Application app;
    private LocalBroadcastManager broadcastManager;
    private final IntentFilter loadingFilter = new IntentFilter("com.renvezo.radiobox.Worker.ACTION_LOADING_STATE");
    private final BroadcastReceiver loadingReceiver = new RegionsReceiver(this);
    private LoaderManager loaderManager;
    /**
     * Set from the intent in onCreate and 0 if the extra is missing. It is used in the loader
     * selections and in the retry job.
     */
    int countryId;
    private Country country;
    ResourceCursorAdapter adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private TextView noResultsView;

    /**
     * Shows the list, the progress or a message depending on the adapter
     * and the loading state.
     */
    final void updateState() {
        // A count of 1 or less is treated as empty, and onItemClick likewise treats position 0 as
        // the whole country rather than a cursor row. With no entries, the app's stations load
        // state decides the view: LOADING shows the spinner, ERROR shows the error message, and
        // anything else shows the no-results message.
        ListState state = adapter.getCount() > 1 ? ListState.NORMAL :
                app.getStationsState() == LoadState.LOADING ? ListState.LOADING :
                        app.getStationsState() == LoadState.ERROR ? ListState.ERROR_LOADING :
                                ListState.NO_RESULTS;
        switch(state) {
            case LOADING:
                listView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case NORMAL:
                listView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case NO_RESULTS:
                listView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.VISIBLE);
                noResultsView.setText(R.string.noResults);
                noResultsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        R.drawable.ic_logo_grey_x3);
                progressBar.setVisibility(View.GONE);
                break;
            case ERROR_LOADING:
                listView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.VISIBLE);
                noResultsView.setText(R.string.errorRegionsLoading);
                // In the error state the message is tappable (see onClick) and carries the sync
                // icon.
                noResultsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                        R.drawable.b_sync_gray);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    // Called by the loader manager
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both queries filter on countryId and sort by name; only the table and the column set
        // differ.
        switch (id) {
            case LOADER_REGION_CITIES:
                return new CursorLoader(this,
                        Database.buildUri("city"),
                        Database.getColumnNames(City.class),
                        "countryId = " + countryId, null,
                        "name");

            default:
                return new CursorLoader(this,
                        Database.buildUri("region"),
                        Database.getColumnNames(Region.class),
                        "countryId = " + countryId, null,
                        "name");
        }
    }

    // Called by the loader manager
    @Override
    public void onLoaderReset(Loader loader) {
        // changeCursor also closes the old cursor, so the adapter no longer holds the one the
        // loader is releasing.
        adapter.changeCursor(null);
        updateState();
    }

    // Called by the loader manager
    @Override
    public void onLoadFinished(Loader loader,
                    Object cursorObj) {
        swapCursor((Cursor) cursorObj);
    }

    public void swapCursor(Cursor cursor) {
        adapter.changeCursor(cursor);
        // Refreshes the visibility state after each new result.
        updateState(); // Cursor may be null
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the message queues a list update for this country. The view is clickable in the
        // no-results state as well as the error state.
        if(id == R.id.noResults) {
            WorkService.enqueue(this, Worker.updateListIntent(countryId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regions);
        app = (Application)getApplication();
        Intent intent = getIntent();
        // Each early return leaves the views, the adapter and the broadcast manager unset;
        // onDestroy checks broadcastManager for this case.
        if(intent == null)
            return;
        countryId = intent.getIntExtra("com.renvezo.radiobox.RegionsActivity.KEY_COUNTRY_ID", 0);
        if(countryId <= 0)
            return;
        // Fetches the country row by its content URI.
        country = Database.getTables().get(
                Database.buildUriWithId("country", countryId),
                Country.class, this);
        if(country == null)
            return;
        progressBar = (ProgressBar)findViewById(R.id.progress);
        noResultsView = (TextView)findViewById(R.id.noResults);
        noResultsView.setOnClickListener(this);
        {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                String name = country.getDisplayName();
                if (!TextUtils.isEmpty(name))
                    supportActionBar.setTitle(name);
            }
        }
        // The adapter type decides which loader is started below and how clicks are handled in
        // onItemClick.
        if (country.hasCitiesOnly())
            adapter = new RegionCitiesAdapter(this, this,
                    android.R.layout.simple_list_item_1, null, false);
        else
            adapter = new RegionsAdapter(this, this,
                    android.R.layout.simple_list_item_1, null, false);
        listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered only after the country checks pass, and unregistered in onDestroy.
        broadcastManager.registerReceiver(loadingReceiver, loadingFilter);
        loaderManager = LoaderManager.getInstance(this);
        if (adapter instanceof RegionCitiesAdapter)
            loaderManager.initLoader(LOADER_REGION_CITIES, null, this);
        else if (adapter instanceof RegionsAdapter)
            loaderManager.initLoader(LOADER_REGIONS, null, this);
    }

    @Override
    protected void onDestroy() {
        if(broadcastManager != null)
            broadcastManager.unregisterReceiver(loadingReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position 0 picks the country itself: it is stored as the selection, and MainActivity is
        // restarted on its country page.
        if (position <= 0) {
            app.selectCountry(countryId);
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity becomes
            // its only activity and Back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("com.renvezo.radiobox.MainActivity.KEY_COUNTRY_PAGE", true);
            startActivity(intent);
            Bundle params = new Bundle();
            params.putString("content_type", "countryChosen");
            // Read only after selectCountry has run.
            params.putString("item_id", app.getCountryCodeSelected());
            app.getAnalytics().logEvent("select_content", params);
            return;
        }

        // Rows above 0 are cursor rows. The adapter's class tells which model to read from the
        // row: a region opens CitiesActivity with the country and region ids, and a city becomes
        // the chosen location.
        Cursor cursor = (Cursor)parent.getItemAtPosition(position);
        if (adapter instanceof RegionsAdapter) {
            Region region = Database.fromCursor(Region.class, cursor);
            Intent intent = new Intent(this, CitiesActivity.class);
            intent.putExtra("com.renvezo.radiobox.CitiesActivity.KEY_COUNTRY_ID", countryId);
            intent.putExtra("com.renvezo.radiobox.CitiesActivity.KEY_REGION_ID", region._id);
            startActivity(intent);
        } else if (adapter instanceof RegionCitiesAdapter) {
            City city = Database.fromCursor(City.class, cursor);
            // Region id 0 is passed together with the city's own country id, not this screen's
            // countryId.
            app.setLocation(city.countryId, 0, city._id);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("com.renvezo.radiobox.MainActivity.KEY_COUNTRY_PAGE", true);
            startActivity(intent);
            Bundle params = new Bundle();
            params.putString("content_type", "cityChosen");
            params.putString("item_id", String.valueOf(city._id));
            app.getAnalytics().logEvent("select_content", params);
        }
    }
}
