/*
 * Shows the cities of one region in a cursor-backed list and lets the user pick either the whole
 * region or a single city as the current location. onCreate reads the country and region ids from
 * the launching intent and checks that the region exists and belongs to that country. It then sets
 * up the adapter and starts a loader. onCreateLoader builds the city query, while onLoadFinished
 * and onLoaderReset pass cursors to the adapter and refresh the progress bar. onItemClick stores
 * the choice through the Application, restarts MainActivity on a fresh task and logs an analytics
 * event.
 */
package com.renvezo.radiobox;

import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;

import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Region;
import com.onlineradiobox.app.R;

public class CitiesActivity extends android.support.v7.app.AppCompatActivity implements LoaderCallbacks, AdapterView.OnItemClickListener {

    Application app;
    int countryId;
    int regionId;
    private Region region;
    private ProgressBar progressBar;
    private ResourceCursorAdapter adapter;
    private LoaderManager loaderManager;

    private void updateProgressVisibility() {

        // The spinner is hidden only when the adapter reports two or more rows; with zero or one
        // row it stays visible. This matches the click handler, which treats row 0 as the whole
        // region rather than a city.
        if (adapter.getCount() > 1)
            progressBar.setVisibility(View.GONE);
        else
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {

        // Selects the cities whose regionId equals this screen's region, sorted by name. regionId
        // is read when the loader is created, so it must be set before initLoader runs.
        return new CursorLoader(this, Database.buildUri("city"), Database.getColumnNames(City.class),
                "regionId = ?", new String[] {String.valueOf(regionId)},
                "name");
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // changeCursor closes the old cursor, so the adapter drops the cursor the loader is about
        // to release.
        adapter.changeCursor(null);
        updateProgressVisibility();
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {

        swapCursor((Cursor)cursor);
    }

    public void swapCursor(Cursor c) {

        adapter.changeCursor(c);
        updateProgressVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cities);

        app = (Application)getApplication();

        Intent intent = getIntent();
        // Each early return in onCreate leaves adapter and progressBar unset and starts no loader.
        if (intent == null)
            return;

        countryId = intent.getIntExtra("com.renvezo.radiobox.CitiesActivity.KEY_COUNTRY_ID", 0);
        regionId = intent.getIntExtra("com.renvezo.radiobox.CitiesActivity.KEY_REGION_ID", 0);
        if (countryId <= 0 || regionId <= 0)
            return;

        // Loads the region row by its content URI so its name can title the screen and its country
        // can be checked against the intent.
        region = Database.getTables().get(Database.buildUriWithId("region", regionId), Region.class, this);
        if (region == null || region.countryId != countryId)
            return;

        progressBar = (ProgressBar)findViewById(R.id.progress);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = region.name;
            if (!TextUtils.isEmpty(title))
                actionBar.setTitle(title);
        }

        // The adapter starts with no cursor and is filled when the loader delivers one.
        adapter = new CitiesAdapter(this, this,
                android.R.layout.simple_list_item_1, null, false);

        ListView listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loaderManager = LoaderManager.getInstance(this);
        // Loader id 6; initLoader reuses an existing loader with the same id, for example after
        // rotation, instead of querying again.
        loaderManager.initLoader(6, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The first row stands for the whole region
        if (position <= 0) {

            // A city id of 0 records the whole region as the location.
            app.setLocation(countryId, regionId, 0);

            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK discards the picker screens, so Back from MainActivity does
            // not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("com.renvezo.radiobox.MainActivity.KEY_COUNTRY_PAGE", true);
            startActivity(intent);

            Bundle params = new Bundle();
            params.putString("content_type", "regionChosen");
            params.putString("item_id", String.valueOf(regionId));
            app.getAnalytics().logEvent("select_content", params);
            return;
        }

        // The row's own countryId and regionId are stored together with the city id.
        City item = Database.fromCursor(City.class, (Cursor) parent.getItemAtPosition(position));
        app.setLocation(item.countryId, item.regionId, item._id);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("com.renvezo.radiobox.MainActivity.KEY_COUNTRY_PAGE", true);
        startActivity(intent);

        Bundle params = new Bundle();
        params.putString("content_type", "cityChosen");
        params.putString("item_id", String.valueOf(item._id));
        app.getAnalytics().logEvent("select_content", params);
    }
}
