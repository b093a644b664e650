/*
 * Drives the home screen through Robolectric. Each test builds MainActivity from an intent, lets
 * queued work and loader threads finish, then reads the pager's lists, the tab titles and the
 * intents the activity started. setUp takes the server and playback service from TestEnv before
 * any activity exists. tearDown shuts the last activity down before the server is handed back to
 * TestEnv.finish. open replaces any earlier activity, so only the newest controller is live; start
 * also runs TestEnv.runWork, so the worker's list loading lands before the assertions. The
 * Searchables shadow supplies the searchable meta-data that the search box needs for its
 * suggestions.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.onlineradiobox.app.R;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.server.DirectoryServer;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen from its real start (the launcher intent) against the directory-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Searchables.class)
public class MainActivityTest {
    /**
     * Comes from TestEnv.server() in setUp. Tests switch it to failing and back and read its
     * request log, and tearDown hands it to TestEnv.finish.
     */
    private DirectoryServer server;
    /**
     * Holds the live activity; open replaces it and tearDown shuts it down. Every test must
     * therefore call open or start at least once, or tearDown's pause has no controller to act on.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        TestEnv.playbackService();
    }

    @After
    public void tearDown() throws Exception {
        // Pause, stop and destroy run before TestEnv.finish, so the activity is gone before the
        // server it loads from is finished.
        controller.pause().stop().destroy();
        TestEnv.finish(server);
    }

    /** Opens the home screen; the work it queues waits. */
    private MainActivity open(Intent intent) {
        // An earlier activity is torn down first, so when a test opens a second screen only one
        // MainActivity is alive and controller.get() returns the newest.
        if (controller != null)
            controller.pause().stop().destroy();
        // setup() runs create, start, postCreate, resume and visible, so the options menu and the
        // pager exist on return.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the window manager shows the window (Robolectric leaves it hidden; the search box's suggestions need it shown)
        ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // This settle lets loaders deliver but runs no queued worker jobs; that is the difference
        // between open and start, which one test relies on to see an unloaded country.
        settle();
        return controller.get();
    }

    /**
     * Works like open, then runs the worker's queued jobs (list loading, country choice) and
     * settles again so their results reach the views.
     */
    private MainActivity start(Intent intent) {
        open(intent);
        // Worker jobs write data that the loaders then pick up, which is why a second settle
        // follows runWork.
        TestEnv.runWork();
        settle();
        return controller.get();
    }

    /** Lets the loaders' background threads finish and their results reach the views. */
    private static void settle() {
        // Fifty rounds of idling the main looper with a 20 ms sleep give background loader threads
        // about a second of real time to post back; the final idle drains anything posted during
        // the last sleep.
        for (int i = 0; i < 50; i++) {
            TestEnv.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // settle's callers declare no checked exceptions, so an interrupt is rethrown
                // unchecked and fails the test.
                throw new RuntimeException(e);
            }
        }
        TestEnv.idle();
    }

    /** The one-second pause after typing. */
    private static void pause() {
        // Advances the main looper's clock by one second so delayed callbacks, such as the search
        // box's typing delay, fire; settle then lets the load they start finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The list of the given page, laid out. */
    private static RecyclerView list(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // findFragment works through the adapter for this pager, so the page must already exist.
        // Page 0 is the country list and page 1 the starred list, as the tab titles show.
        RecyclerView list = activity.pagerAdapter.findFragment(pager, page).getView().findViewById(R.id.stationListView);
        // A RecyclerView creates child rows only once measured and laid out. A 480 by 4000 pixel
        // box is tall enough for every row these tests expect (ten at most), so getChildCount
        // covers the whole list, not only a visible part.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The station names the given page's list shows, top to bottom (a row without a name: its button's text). */
    private static List<String> names(MainActivity activity, int page) {
        RecyclerView list = list(activity, page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            // The starred page's last row has no name view, only the pair button, so that button's
            // label (pair or unpair) is reported in its place.
            names.add(String.valueOf(name != null ? name.getText() : ((TextView) row.findViewById(R.id.pair)).getText()));
        }
        return names;
    }

    private static Intent launcher() {
        // The same intent a launcher icon tap sends.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static String resolve(String url) {
        // Asks the package manager which activity takes the URL as a browsable VIEW intent. It
        // matches the manifest's intent filters without starting anything, and returns null when
        // nothing matches.
        ResolveInfo info = TestEnv.app().getPackageManager().resolveActivity(link(url).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        return info != null ? info.activityInfo.name : null;
    }

    /** The message view of the country page. */
    private static TextView message(MainActivity activity) {
        // Page 0 is the country page. Its noResults view carries the empty or error message and is
        // clickable.
        return activity.pagerAdapter.findFragment(activity.findViewById(R.id.viewPager), 0).getView().findViewById(R.id.noResults);
    }

    private static String tab(MainActivity activity, int position) {
        return String.valueOf(((TabLayout) activity.findViewById(R.id.slidingTabs)).getTabAt(position).getText());
    }

    @Test
    public void firstStartLoadsTheCountryAndListsItsStationsByRank() {
        MainActivity activity = start(launcher());
        // Robolectric's default locale is en-US, and with no stored country the first start picks
        // the country matching it.
        assertEquals(TestEnv.app().getCountryIdByCode("us"), TestEnv.app().getCountryId());
        // the worker's country-chosen broadcast names the page
        assertEquals("United States", tab(activity, 0));
        assertEquals(activity.getString(R.string.pageStarred), tab(activity, 1));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // Ten names in the order the list returns them. Later tests index rows by this order: row
        // 2 is Skyline Hits and row 4 is Coastal Jazz.
        assertEquals("[Liberty Rock 101.5, Metro News 880, Skyline Hits, Golden Gate Classical, Coastal Jazz, "
                + "Prairie Country 96.9, Underground Beats, Metro News Sports, Lone Star Country, Metro News Traffic]",
                names(activity, 0).toString());

        // us is promoted: its first choice asks for the region (the location screens, regions on top); a later start asks no more
        Intent regions = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes the oldest started intent, so the regions screen must be
        // the first activity this start launched.
        assertEquals(RegionsActivity.class.getName(), regions.getComponent().getClassName());
        assertEquals(TestEnv.app().getCountryId(), regions.getIntExtra("com.renvezo.radiobox.RegionsActivity.KEY_COUNTRY_ID", 0));
        // Clearing the queue makes the null check below refer only to what the second start
        // launches.
        shadowOf(activity).clearNextStartedActivities();
        // The second start is a fresh activity whose queue is empty, so the region prompt is not
        // repeated once a country has been chosen.
        assertNull(shadowOf(start(launcher())).getNextStartedActivity());
    }

    @Test
    public void starredPageListsStarredStationsOpensFirstAndItsPairRowOpensPairing() {
        MainActivity activity = start(launcher());
        // Stars two stations straight in the database. Although 113 is starred first, the page
        // lists Coastal Jazz (108) before Golden Gate Classical (113), then the pair row.
        Station.updateStarred(113, true, activity);
        Station.updateStarred(108, true, activity);
        ((TabLayout) activity.findViewById(R.id.slidingTabs)).getTabAt(1).select();
        settle();
        // The two stations plus the pair row give three rows; the pair row sits at index 2.
        assertEquals("[Coastal Jazz, Golden Gate Classical, " + activity.getString(R.string.pair) + "]", names(activity, 1).toString());
        assertEquals(2, TestEnv.app().getStarredCount());

        // Row 2 is the pair row, after the two starred stations.
        list(activity, 1).getChildAt(2).findViewById(R.id.pair).performClick();
        assertEquals(PairActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the next start opens on the starred page
        MainActivity next = start(launcher());
        // The page shown last is remembered, so a fresh start lands on page 1.
        assertEquals(1, ((ViewPager) next.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void tappingAStationOpensItsPageWithTheListAsPlaylist() {
        MainActivity activity = start(launcher());
        // Row 2 of the country list is Skyline Hits, which the extras identify as station 109.
        list(activity, 0).getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationPagesActivity.class.getName(), intent.getComponent().getClassName());
        // Coastal Jazz (108) plays only outside the app (stream type 4): not in the playlist
        assertEquals(109, intent.getIntExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", 0));
        // Ten rows minus Coastal Jazz leave nine ids in the list's order: the fifth row (108) is
        // the one missing between 113 and 110.
        assertEquals("[101, 104, 109, 113, 110, 107, 105, 111, 106]",
                Arrays.toString(intent.getIntArrayExtra("com.renvezo.radiobox.StationPagesActivity.KEY_PLAY_LIST")));
    }

    /** Taps the search icon: the search box opens in the action bar. */
    private static SearchView searchView(MainActivity activity) {
        // expandActionView opens the collapsed search item, so its SearchView is attached and
        // takes queries.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.actionSearch);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    @Test
    public void typingPreviewsSubmittingSearchesAndSavesAndASavedQueryIsSuggested() {
        MainActivity activity = start(launcher());
        Station.updateStarred(113, true, activity);
        Station.updateStarred(108, true, activity);
        ((TabLayout) activity.findViewById(R.id.slidingTabs)).getTabAt(1).select();
        settle();
        SearchView search = searchView(activity);

        // typing filters after a pause
        search.setQuery("jazz", false);
        // Right after typing, before the delay has passed, the list is unchanged: both starred
        // stations and the pair row.
        settle();
        assertEquals("[Coastal Jazz, Golden Gate Classical, " + activity.getString(R.string.pair) + "]", names(activity, 1).toString());
        // Only once the one-second delay passes does the filter apply, leaving Coastal Jazz. The
        // pair row stays at the end of every filtered list.
        pause();
        assertEquals("[Coastal Jazz, " + activity.getString(R.string.pair) + "]", names(activity, 1).toString());

        // submitting searches and saves the query
        search.setQuery("golden", true);
        // With submit true the query both searches and is saved to the suggestion history; pause
        // lets the filtered reload finish.
        pause();
        assertEquals("[Golden Gate Classical, " + activity.getString(R.string.pair) + "]", names(activity, 1).toString());

        // the saved query comes back as a suggestion, and choosing it searches
        search.setQuery("", true);
        // The empty submit clears the box first. Typing the prefix gol then makes the search box
        // ask for suggestions, which match the saved golden.
        search.setQuery("gol", false);
        settle();
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("golden", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // Called directly with position 0, as the SearchView's suggestion listener would call it.
        // It puts the chosen text in the box and searches, without any further pause.
        activity.onSuggestionClick(0);
        settle();
        assertEquals("golden", search.getQuery().toString());
        assertEquals("[Golden Gate Classical, " + activity.getString(R.string.pair) + "]", names(activity, 1).toString());
    }

    @Test
    public void externalSearchShowsTheServersResultsAndHiddenCommandsSetThePlayer() {
        MainActivity activity = start(launcher());
        SearchView search = searchView(activity);
        // On the country page a submitted query goes to the server. The request carries the query
        // and the current country's code, and the result replaces the list.
        search.setQuery("jazz", true);
        pause();
        // The full request log is the failure message, so a mismatch shows what was actually sent.
        assertTrue(server.requests().toString(), server.requests().contains("GET /api/search?q=jazz&country=us"));
        assertEquals("[Coastal Jazz]", names(activity, 0).toString());

        // Queries starting with a question mark change player settings as soon as they are typed,
        // with no submit and no pause. ok=0 sets the OkHttp setting to true and ok=-1 clears it to
        // null; loop=N stores N and loop=-1 clears it.
        search.setQuery("?ok=0", false);
        assertEquals(Boolean.TRUE, TestEnv.app().getDisableOkHttpSetting());
        search.setQuery("?ok=-1", false);
        assertNull(TestEnv.app().getDisableOkHttpSetting());
        search.setQuery("?loop=5", false);
        assertEquals(Integer.valueOf(5), TestEnv.app().getLoopCountSetting());
        search.setQuery("?loop=1", false);
        assertEquals(Integer.valueOf(1), TestEnv.app().getLoopCountSetting());
        search.setQuery("?loop=-1", false);
        assertNull(TestEnv.app().getLoopCountSetting());
    }

    @Test
    public void whileAStationPlaysTheTitleAndPlayButtonShowItAndTheButtonOpensIt() {
        MainActivity activity = start(launcher());
        FloatingActionButton fab = activity.findViewById(R.id.mainFab);
        // Before anything plays, the play button is invisible and the title is the app's name.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        assertEquals(activity.getString(R.string.appTitle), activity.getSupportActionBar().getTitle().toString());

        // as the station page starts it: the station in the extras, the list as the playlist
        Station station = (Station) Database.getTables().get(Database.buildUriWithId("station", 109), Station.class, activity);
        Bundle extras = new Bundle();
        // The station's fields go into the bundle under this key prefix and the playlist under its
        // own key. playFromMediaId with id 109 carries both through the media session to the
        // playback service.
        station.writeToBundle(extras, "com.renvezo.radiobox.player.PlaybackService.KEY_STATION.");
        extras.putIntArray("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST", new int[] {101, 109});
        activity.mediaController.getTransportControls().playFromMediaId("109", extras);
        // Advancing one second lets playback reach the playing state and the track lookup answer.
        pause();

        assertEquals(PlaybackStateCompat.STATE_PLAYING, activity.mediaController.getPlaybackState().getState());
        assertEquals("Skyline Hits", activity.getSupportActionBar().getTitle().toString());
        // the second line: the track now playing (the stand-in's track server)
        assertEquals("Mara Quinn - Glass Towers", String.valueOf(activity.getSupportActionBar().getSubtitle()));
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertTrue(fab.getDrawable() instanceof AnimationDrawable);
        // the country page marks it
        assertEquals(activity.getColor(R.color.currentStationItemBg), ((ColorDrawable) list(activity, 0).getChildAt(2).getBackground()).getColor());

        // With a station playing, the button reopens that station's page and asks it to start
        // playing.
        fab.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationPagesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(109, intent.getIntExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", 0));
        assertTrue(intent.getBooleanExtra("com.renvezo.radiobox.StationPagesActivity.KEY_AUTO_START", false));
    }

    @Test
    public void linksOpenTheHomeScreenOnTheirLocationAndAPushOpensItsStation() {
        MainActivity activity = start(launcher());
        // de's list, as the countries screen loads it
        WorkService.enqueue(activity, Worker.updateListIntent(TestEnv.app().getCountryIdByCode("de")));
        TestEnv.runWork();

        // The manifest's filters send country and region paths to the home screen, but a path
        // naming a station goes to another activity.
        assertEquals(MainActivity.class.getName(), resolve("https://stations.example/de/"));
        assertEquals(MainActivity.class.getName(), resolve("https://stations.example/de/bayern-/"));
        assertNotEquals(MainActivity.class.getName(), resolve("https://stations.example/us/skyline-hits/"));

        // A region path selects region 21, names the first tab after it and lists only that
        // region's station.
        activity = start(link("https://stations.example/de/bayern-/"));
        assertEquals(21, TestEnv.app().getRegionId());
        assertEquals("Bayern", tab(activity, 0));
        assertEquals("[Alpen Radio]", names(activity, 0).toString());

        // setClass makes the intent explicit, so this city path reaches the home screen without
        // relying on a filter; it selects city 31.
        activity = start(link("https://stations.example/de/muenchen").setClass(activity, MainActivity.class));
        assertEquals(31, TestEnv.app().getCityId());
        assertEquals("München", tab(activity, 0));

        // A country path resets the city to 0 and lists all four of that country's stations.
        activity = start(link("https://stations.example/de/"));
        assertEquals(TestEnv.app().getCountryIdByCode("de"), TestEnv.app().getCountryId());
        assertEquals(0, TestEnv.app().getCityId());
        assertEquals("Germany", tab(activity, 0));
        assertEquals("[Rhein Welle, Alpen Radio, Spree Nachrichten, Hafen Jazz]", names(activity, 0).toString());

        // a push's data keys come as String extras
        activity = start(launcher().putExtra("gcm_stationId", "203").putExtra("gcm_autoPlay", "true"));
        Intent station = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationPagesActivity.class.getName(), station.getComponent().getClassName());
        assertEquals(203, station.getIntExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", 0));
        assertTrue(station.getBooleanExtra("com.renvezo.radiobox.StationPagesActivity.KEY_AUTO_START", false));
    }

    @Test
    public void anEmptyCountryListShowsNoResultsAndATapLoadsIt() {
        start(launcher());
        // de's list is not loaded, and the worker has not got to it yet
        MainActivity activity = open(link("https://stations.example/de/"));
        // Because open runs no worker jobs, the country's list is still empty and the page shows
        // the no-results message instead of rows.
        assertEquals(View.VISIBLE, message(activity).getVisibility());
        assertEquals(activity.getString(R.string.noResults), message(activity).getText().toString());

        // Clears the services started so far, so peekNextStartedService sees only the one the tap
        // starts.
        shadowOf(TestEnv.app()).clearStartedServices();
        message(activity).performClick();
        Intent work = shadowOf(TestEnv.app()).peekNextStartedService();
        // The tap enqueues an update-list job for that country; runWork performs it and the page
        // fills with its four stations.
        assertEquals(Worker.ACTION_UPDATE_LIST, work.getAction());
        assertEquals(TestEnv.app().getCountryIdByCode("de"), work.getIntExtra(Worker.KEY_COUNTRY_ID, 0));
        TestEnv.runWork();
        settle();
        assertEquals("[Rhein Welle, Alpen Radio, Spree Nachrichten, Hafen Jazz]", names(activity, 0).toString());
    }

    @Test
    public void withoutTheDirectoryATapLoadsIt() {
        // With the server failing, the first list load fails and the page shows the loading error
        // instead of rows.
        server.setFailing(true);
        MainActivity activity = start(launcher());
        assertEquals(activity.getString(R.string.errorListLoading), message(activity).getText().toString());

        // Once the server answers again, a tap on the message retries the load and all ten
        // stations appear.
        server.setFailing(false);
        message(activity).performClick();
        TestEnv.runWork();
        settle();
        assertEquals(10, names(activity, 0).size());
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void withNoCountryKnownATapOpensTheLocationScreens() {
        // the directory has no station of Spain, the locale's country
        MainActivity activity = start(launcher());
        // Country id 0 means none was chosen. The message then asks the user to choose a country,
        // and a tap opens the continents screen, where the location screens begin.
        assertEquals(0, TestEnv.app().getCountryId());
        assertEquals(activity.getString(R.string.chooseCountry), message(activity).getText().toString());
        message(activity).performClick();
        assertEquals(ContinentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The system's SearchManager reads the activity's searchable meta-data; Robolectric's answers null. */
    @Implements(SearchManager.class)
    public static class Searchables {
        /**
         * Applies to every SearchManager in the test run. It loads the activity's
         * android.app.searchable meta-data XML and has the framework's hidden
         * SearchableInfo.getActivityMetaData parse it into the info the search box reads.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // Without GET_META_DATA the returned ActivityInfo carries no meta-data, and
            // loadXmlMetaData would find nothing.
            ActivityInfo info = context.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ReflectionHelpers.ClassParameter.from(Context.class, context),
                    ReflectionHelpers.ClassParameter.from(XmlPullParser.class, info.loadXmlMetaData(context.getPackageManager(), "android.app.searchable")),
                    ReflectionHelpers.ClassParameter.from(ComponentName.class, name));
        }
    }
}
