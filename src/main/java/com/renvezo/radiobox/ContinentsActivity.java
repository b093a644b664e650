/*
 * Lists the continents from a static list and opens the country list for the one tapped.
 * findContinent lets other screens look up a continent by id.
 */
package com.renvezo.radiobox;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.onlineradiobox.app.R;

import java.util.List;

public class ContinentsActivity extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The list is built once per process and shared by findContinent and every instance of this
     * screen.
     */
    private static final List<ContinentItem> continents = new ContinentList(6);

    public static ContinentItem findContinent(int id) {

        // A linear scan that returns null for an unknown id, such as the 0 CountriesActivity gets
        // when no continent extra was passed.
        for (ContinentItem item : continents) {
            if (item.id == id)
                return item;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continents);

        ContinentAdapter adapter = new ContinentAdapter(this,
                android.R.layout.simple_list_item_1, continents);

        ListView listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.v("ContinentsActivity", "onItemClick " + position + " " + id);
        ContinentItem item = (ContinentItem) parent.getItemAtPosition(position);

        Intent intent = new Intent(this, CountriesActivity.class);
        // This key is the one CountriesActivity reads its filter from.
        intent.putExtra("com.renvezo.radiobox.CountriesActivity.KEY_CONTINENT_ID", item.id);
        startActivity(intent);
    }
}
