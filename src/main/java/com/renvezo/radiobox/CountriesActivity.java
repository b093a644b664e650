/*
 * Lists countries, either those of one continent or all of them when no continent id is given,
 * ordered by localized name and then ISO code. A cursor loader feeds the adapter, and clicks are
 * handled by onItemClick. Tapping an enabled country hands the Worker's list-update intent for it
 * to WorkService and opens RegionsActivity for that country. Any other country is selected
 * directly: MainActivity is restarted on a fresh task and an analytics event is logged.
 */
package com.renvezo.radiobox;

import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvezo.radiobox.model.Country;
import com.onlineradiobox.app.R;

public class CountriesActivity extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener,
    LoaderCallbacks {

    private Application app;
    private int continentId;
    private CountryCursorAdapter adapter;
    private LoaderManager loaderManager;

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {

        // continentId is 0 when the extra is missing, which drops the filter and lists every
        // country.
        if (continentId > 0) {
            String continentIdStr = String.valueOf(continentId);
            // A country can belong to two continents through continentId2, so it is listed under
            // either. For example, continent 3 matches rows where either column is 3.
            return new CursorLoader(this, Database.buildUri("country"), Database.getColumnNames(Country.class),
                    "continentId = ? OR continentId2 = ?",
                    new String[]{continentIdStr, continentIdStr},
                    "nameLocalized, iso2Code");
        }
        else {
            return new CursorLoader(this, Database.buildUri("country"), Database.getColumnNames(Country.class),
                    null, null,
                    "nameLocalized, iso2Code");
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // Unlike the cities screen, there is no progress bar to update here.
        adapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {

        swapCursor((Cursor)cursor);
    }

    public void swapCursor(Cursor c) {

        adapter.changeCursor(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countries);

        app = (Application)getApplication();

        Intent intent = getIntent();
        // Returning here leaves the adapter unset and starts no loader.
        if (intent == null)
            return;

        continentId = intent.getIntExtra("com.renvezo.radiobox.CountriesActivity.KEY_CONTINENT_ID", 0);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // findContinent returns null for id 0, so the "all countries" list keeps the default
            // title.
            ContinentItem continent = ContinentsActivity.findContinent(continentId);
            if (continent != null)
                actionBar.setTitle(continent.titleRes);
        }

        adapter = new CountryCursorAdapter(this,
                android.R.layout.simple_list_item_1, null, false);

        ListView listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loaderManager = LoaderManager.getInstance(this);
        // Loader id 4; initLoader reuses an existing loader with this id.
        loaderManager.initLoader(4, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Country country = Database.fromCursor(Country.class, (Cursor) parent.getItemAtPosition(position));

        // An enabled country leads on to the regions screen. Its list update is queued first, so
        // data can arrive while regions are shown.
        if (country.isEnabled()) {

            WorkService.enqueue(this, Worker.updateListIntent(country._id));

            Intent intent = new Intent(this, RegionsActivity.class);
            intent.putExtra("com.renvezo.radiobox.RegionsActivity.KEY_COUNTRY_ID", country._id);
            startActivity(intent);
        }
        else {

            // The country is chosen without picking a region or city.
            app.selectCountry(country._id);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("com.renvezo.radiobox.MainActivity.KEY_COUNTRY_PAGE", true);
            startActivity(intent);

            Bundle params = new Bundle();
            params.putString("content_type", "countryChosen");
            // The code is read only after selectCountry has been called for this tap.
            params.putString("item_id", app.getCountryCodeSelected());
            app.getAnalytics().logEvent("select_content", params);
        }
    }
}
