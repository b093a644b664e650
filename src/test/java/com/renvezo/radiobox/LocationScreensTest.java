/*
 * Robolectric tests of the location screens opened from the home screen's menu. Each screen is
 * built by hand from the intent the previous one started, taken from the application's shadow, and
 * list rows are read straight from the adapters. The helpers render rows as text, with bold ones
 * marked "*", and render the home screen's country page as its first tab title followed by its
 * stations. The choices are checked three ways: the stored country/region/city ids, the intents
 * that restart MainActivity, and the requests and failures of the DirectoryServer. Loads run on
 * other threads, so the checks wait with TestEnv.waitFor.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.onlineradiobox.app.R;
import com.renvezo.radiobox.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The location screens from the home screen's location menu, screen by screen from the intents each one starts,
 * on the stand-in's countries (first start: us).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {
    private final Application app = TestEnv.app();
    private DirectoryServer server;
    /**
     * Built once per test after the server is up, so the location menu can be clicked on it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        TestEnv.playbackService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.runWork();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
    }

    /** The intent a screen started for {@code cls} (intents started before it for other screens are passed over). */
    private static Intent started(Class<?> cls) {
        // Each call removes one intent from the application's queue; intents for other classes are
        // dropped, and a missing screen fails the test at once.
        for (Intent intent; (intent = shadowOf(TestEnv.app()).getNextStartedActivity()) != null; )
            if (cls.getName().equals(intent.getComponent().getClassName()))
                return intent;
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T next(Class<T> cls) {
        return build(cls, started(cls));
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    private static TextView row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh view on each call, so the row
        // reflects the adapter's current state.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    /** The rows, a marked (bold) one as "*name". */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Typeface face = row(list, i).getTypeface();
            // Rows are joined with ',' and a row whose typeface has the BOLD bit gets a '*'
            // prefix, e.g. "Africa,*North America".
            rows.append(i > 0 ? "," : "").append(face != null && (face.getStyle() & Typeface.BOLD) != 0 ? "*" : "").append(row(list, i).getText());
        }
        return rows.toString();
    }

    private static void click(ListView list, int position) {
        // Goes through the list's item-click path with the row's view, position and id, the same
        // way a tap would.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    private static CharSequence title(Activity activity) {
        // The screens set their title on the support action bar.
        return ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle();
    }

    /** The location menu on the home screen, then the continent of that name on the Continents screen. */
    private CountriesActivity continent(String name) throws Exception {
        shadowOf(main).clickMenuItem(R.id.actionLocation);
        // The menu also starts the current continent's countries; next passes over that intent, so
        // the CountriesActivity built below is the clicked continent's.
        ListView continents = list(next(ContinentsActivity.class));
        for (int i = 0; i < continents.getAdapter().getCount(); i++)
            if (name.equals(row(continents, i).getText().toString()))
                click(continents, i);
        CountriesActivity countries = next(CountriesActivity.class);
        // Countries load asynchronously, so this waits until the adapter has rows.
        TestEnv.waitFor("countries of " + name, () -> list(countries).getAdapter().getCount() > 0);
        return countries;
    }

    /** The home screen a choice returned to (the only screen of a new task, on the country page). */
    private static MainActivity home() {
        Intent intent = started(MainActivity.class);
        // The flags must be exactly these two, so the home screen becomes the only activity of a
        // new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(intent.getBooleanExtra("com.renvezo.radiobox.MainActivity.KEY_COUNTRY_PAGE", false));
        return build(MainActivity.class, intent);
    }

    /** The home screen's country page as "tab title: station, ...". */
    private static String countryPage(MainActivity home) throws Exception {
        RecyclerView stations = (RecyclerView) home.findViewById(R.id.stationListView);
        // Waits until every item has a child view, because the page is read from the laid-out
        // children and not from the adapter.
        TestEnv.waitFor("stations", () -> stations.getAdapter() != null && stations.getAdapter().getItemCount() > 0
                && stations.getChildCount() == stations.getAdapter().getItemCount());
        StringBuilder page = new StringBuilder(((TabLayout) home.findViewById(R.id.slidingTabs)).getTabAt(0).getText() + ":");
        for (int i = 0; i < stations.getChildCount(); i++)
            page.append(i > 0 ? ", " : " ").append(((TextView) stations.getChildAt(i).findViewById(R.id.name)).getText());
        return page.toString();
    }

    private String location() {
        // Written as "country/region/city", with 0 meaning no region or city chosen.
        return app.getCountryId() + "/" + app.getRegionId() + "/" + app.getCityId();
    }

    @Test
    public void continentsAndCountriesMarkTheCurrentOnes() throws Exception {
        shadowOf(main).clickMenuItem(R.id.actionLocation);
        // the menu opens Continents and, on top of it, the countries of the current continent
        Intent ofCurrent = started(CountriesActivity.class);
        ContinentsActivity continents = next(ContinentsActivity.class);
        assertEquals("Africa,Asia,Europe,*North America,Oceania,South America", rows(list(continents)));
        CountriesActivity current = build(CountriesActivity.class, ofCurrent);
        TestEnv.waitFor("countries", () -> list(current).getAdapter().getCount() > 0);
        assertEquals("North America", title(current));
        // Only the current country is listed for North America, and it is bold.
        assertEquals("*United States", rows(list(current)));

        click(list(continents), 2);
        CountriesActivity europe = next(CountriesActivity.class);
        TestEnv.waitFor("countries", () -> list(europe).getAdapter().getCount() > 0);
        assertEquals("Europe", title(europe));
        assertEquals("France,Germany,Luxembourg", rows(list(europe)));
        // Index 2 of getCompoundDrawables is the right drawable (left, top, right, bottom), which
        // marks a country with its own regions.
        assertNotNull("enabled: arrow", row(list(europe), 0).getCompoundDrawables()[2]);
    }

    @Test
    public void enabledCountryLoadsItsRegionsThenCitiesAndSetsTheLocation() throws Exception {
        ListView countries = list(continent("Europe"));
        click(countries, 1);
        // Clicking an enabled country asks the worker service for that country's update before the
        // regions screen appears.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(Worker.ACTION_UPDATE_LIST, work.getAction());
        assertEquals(app.getCountryIdByCode("de"), work.getIntExtra(Worker.KEY_COUNTRY_ID, 0));
        RegionsActivity regions = next(RegionsActivity.class);
        assertEquals("Germany", title(regions));
        View progress = regions.findViewById(R.id.progress);
        // the worker on WorkService's own thread; the stand-in answers under its lock, so holding it keeps the load going
        synchronized (server) {
            // Runs the worker with the intent the click started, under start id 1.
            Robolectric.buildService(WorkService.class, work).create().startCommand(0, 1);
            TestEnv.waitFor("loading", () -> progress.getVisibility() == View.VISIBLE && list(regions).getVisibility() == View.GONE);
        }
        TestEnv.waitFor("regions", () -> list(regions).getVisibility() == View.VISIBLE && list(regions).getAdapter().getCount() > 1);
        assertEquals(View.GONE, progress.getVisibility());
        // Row 0 is "Show all", which picks the whole country or region.
        assertEquals("Show all,Bayern,Berlin,Hamburg,Nordrhein-Westfalen", rows(list(regions)));

        click(list(regions), 1);
        CitiesActivity cities = next(CitiesActivity.class);
        TestEnv.waitFor("cities", () -> list(cities).getAdapter().getCount() > 1);
        assertEquals("Bayern", title(cities));
        assertEquals("Show all,München", rows(list(cities)));

        int de = app.getCountryIdByCode("de");
        click(list(cities), 1);
        // A city row sets both the region and the city ids.
        assertEquals(de + "/21/31", location());
        // Each choice starts a new home screen, which home consumes and checks before building it.
        assertEquals("München: Alpen Radio", countryPage(home()));
        click(list(cities), 0);
        // "Show all" on the cities screen keeps the region and clears the city to 0.
        assertEquals(de + "/21/0", location());
        assertEquals("Bayern: Alpen Radio", countryPage(home()));
        click(list(regions), 0);
        // "Show all" on the regions screen clears both region and city.
        assertEquals(de + "/0/0", location());
        assertEquals("Germany: Rhein Welle, Alpen Radio, Spree Nachrichten, Hafen Jazz", countryPage(home()));
    }

    @Test
    public void notEnabledCountryIsChosenDirectly() throws Exception {
        ListView countries = list(continent("Asia"));
        assertEquals("Japan", rows(countries));
        assertNull("not enabled: no arrow", row(countries, 0).getCompoundDrawables()[2]);
        click(countries, 0);
        // A country without regions is set directly, with no load asked of the worker.
        assertNull("no load asked", shadowOf(app).getNextStartedService());
        assertEquals(app.getCountryIdByCode("jp") + "/0/0", location());
        MainActivity home = home();
        assertEquals("Japan", ((TabLayout) home.findViewById(R.id.slidingTabs)).getTabAt(0).getText());
    }

    @Test
    public void failedRegionLoadShowsTheErrorAndATapLoadsAgain() throws Exception {
        ListView countries = list(continent("Europe"));
        // With the server failing, the region load fails and the screen shows its error text in
        // noResults.
        server.setFailing(true);
        click(countries, 1);
        RegionsActivity regions = next(RegionsActivity.class);
        TestEnv.runWork();
        TextView error = (TextView) regions.findViewById(R.id.noResults);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(regions.getString(R.string.errorRegionsLoading), error.getText().toString());

        server.setFailing(false);
        // Clearing the log leaves only the retry's requests to check.
        server.clearRequests();
        error.performClick();
        TestEnv.runWork();
        // The request list is the assertion message, so a failure shows what was actually asked.
        assertTrue(server.requests().toString(), server.requests().toString().contains("GET /api/countries/de/stations"));
        TestEnv.waitFor("regions", () -> list(regions).getVisibility() == View.VISIBLE && list(regions).getAdapter().getCount() > 1);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("Show all,Bayern,Berlin,Hamburg,Nordrhein-Westfalen", rows(list(regions)));
    }

    /** Country.hasCitiesOnly: the stand-in's lu has cities and no regions. */
    @Test
    public void countryWithCitiesOnlyListsItsCities() throws Exception {
        ListView countries = list(continent("Europe"));
        click(countries, 2);
        RegionsActivity regions = next(RegionsActivity.class);
        TestEnv.runWork();
        TestEnv.waitFor("cities", () -> list(regions).getVisibility() == View.VISIBLE && list(regions).getAdapter().getCount() > 1);
        // The regions screen lists the cities themselves, still after a "Show all" row.
        assertEquals("Show all,Esch-sur-Alzette,Luxembourg", rows(list(regions)));

        click(list(regions), 1);
        // Picking a city of a cities-only country leaves the region at 0 and sets the city.
        assertEquals(app.getCountryIdByCode("lu") + "/0/96", location());
        assertEquals("Esch-sur-Alzette: Minett FM", countryPage(home()));
    }
}
