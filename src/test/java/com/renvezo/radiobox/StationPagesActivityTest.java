/*
 * Drives StationPagesActivity under Robolectric the way station lists, web links and the page's
 * own buttons open it, against a DirectoryServer started for each test. It checks what the page
 * shows, which requests reach the server and what the media session plays. setUp must run before
 * every test: it starts the server, makes the playback service bindable, then runs the app's
 * first-start work so the locale's stations are in the database. The helpers start an activity and
 * block until its station is loaded, select a tab and wait for its page to fill, and read rows,
 * typefaces, drawables and the starred column back for assertions.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.onlineradiobox.app.R;
import com.renvezo.radiobox.fragment.RelatedStationsFragment;
import com.renvezo.radiobox.fragment.StationPagesFragment;
import com.renvezo.radiobox.fragment.StationPlaylistExtFragment;
import com.renvezo.radiobox.fragment.StationSiblingsFragment;
import com.renvezo.radiobox.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The station page, opened as the lists and links open it, on the directory-server stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class StationPagesActivityTest {
    /**
     * Prefix of every extra the activity reads; tests append STATION_ID, AUTO_START, PLAY_LIST or
     * PARENT_ID to it, so a change to the activity's extra names has to be made here as well.
     */
    private static final String KEY = "com.renvezo.radiobox.StationPagesActivity.KEY_";
    private final Application app = TestEnv.app();
    private DirectoryServer server;
    /**
     * Always the controller of the activity most recently built by start(); the singleTop checks
     * call newIntent on it, so the activity under test must be the last one opened.
     */
    private ActivityController<StationPagesActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server comes first so the bootstrap URL points at it before the first-start work
        // runs, and runWork then carries out that queued work so the station rows exist before any
        // page opens.
        server = TestEnv.server();
        TestEnv.playbackService();
        // the first start: the locale's country (us) and its stations
        app.onFirstCreate();
        TestEnv.runWork();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
    }

    private StationPagesActivity start(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; runWork then executes what
        // the page queued, such as a link's station load through the worker, and the wait fails
        // after about 5 s if no station arrives.
        controller = Robolectric.buildActivity(StationPagesActivity.class, intent).setup();
        StationPagesActivity activity = controller.get();
        TestEnv.runWork();
        TestEnv.waitFor("", () -> activity.station != null);
        return activity;
    }

    /** As a station list opens it (StationListPageFragment.onItemClick): the row's id, the list's ids. */
    private StationPagesActivity open(int id, int... playList) throws InterruptedException {
        // AUTO_START is read from the same config the list uses, so auto-play follows that
        // setting; with no playList arguments the extra is an empty array.
        return start(new Intent(app, StationPagesActivity.class)
                .putExtra(KEY + "STATION_ID", id)
                .putExtra(KEY + "AUTO_START", app.getBoolConfig("START_AUTO_PLAY"))
                .putExtra(KEY + "PLAY_LIST", playList));
    }

    private static List<String> tabs(StationPagesActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.slidingTabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // Titles are gathered either way, but a hidden bar reports none, so an empty list always
        // means the tab bar is not shown.
        return tabs.getVisibility() == View.VISIBLE ? titles : new ArrayList<>();
    }

    private static int drawable(ImageView view) {
        // Compares by the resource id Robolectric's shadow records for the drawable, so assertions
        // can use R.drawable ids directly.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Selects the tab and waits until its page shows that view (a list: with rows). */
    @SuppressWarnings("unchecked")
    private static <V extends View> V page(StationPagesActivity activity, int tab, Class<? extends Fragment> type, int viewId) throws InterruptedException {
        ((TabLayout) activity.findViewById(R.id.slidingTabs)).getTabAt(tab).select();
        // The condition lambda runs repeatedly, so the match is handed out through this list; add
        // returns true, which ends the wait at the first match.
        List<View> shown = new ArrayList<>();
        TestEnv.waitFor("", () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    View view = fragment.getView().findViewById(viewId);
                    // A page counts as shown only once its fragment has a view and the target is
                    // visible; a ViewGroup must also have children, so a RecyclerView waits for
                    // its rows while a TextView such as noResults needs only visibility.
                    if (view.getVisibility() == View.VISIBLE && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 0))
                        return shown.add(view);
                }
            return false;
        });
        return (V) shown.get(0);
    }

    private static RecyclerView page(StationPagesActivity activity, int tab, Class<? extends Fragment> type) throws InterruptedException {
        // Station and track pages both list into stationListView, so this overload waits until
        // that list has rows.
        return page(activity, tab, type, R.id.stationListView);
    }

    private static List<String> texts(RecyclerView rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            // A row can itself be the TextView or a layout holding a name view; name is read only
            // in the second case.
            texts.add(String.valueOf(row instanceof TextView ? ((TextView) row).getText() : name.getText()));
        }
        return texts;
    }

    private static List<Boolean> marked(RecyclerView rows) {
        List<Boolean> marked = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            Typeface typeface = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getTypeface();
            // Only a bold name counts as marked; a null typeface counts as plain.
            marked.add(typeface != null && typeface.getStyle() == Typeface.BOLD);
        }
        return marked;
    }

    private static boolean starred(int id) {
        // Reads the stored starred column through the provider so the test checks the row itself
        // rather than the icon; the station row has to exist, and any nonzero value counts as
        // starred.
        Cursor cursor = TestEnv.app().getContentResolver().query(Database.buildUriWithId("station", id), new String[] {"starred"}, null, null, null);
        cursor.moveToFirst();
        boolean starred = cursor.getInt(0) != 0;
        cursor.close();
        return starred;
    }

    private static int state(StationPagesActivity activity) {
        // Needs a connected controller holding a playback state, so callers wait for
        // mediaController before calling this.
        return activity.mediaController.getPlaybackState().getState();
    }

    /** Clicks the play button and waits until the session plays the page's station. */
    private static ImageView play(StationPagesActivity activity) throws InterruptedException {
        TestEnv.waitFor("", () -> activity.mediaController != null);
        ImageView fab = activity.findViewById(R.id.mainFab);
        fab.performClick();
        // Fails through waitFor if the session never reports STATE_PLAYING within about 5 s.
        TestEnv.waitFor("", () -> state(activity) == PlaybackStateCompat.STATE_PLAYING);
        return fab;
    }

    @Test
    public void listOpensTheStationWithItsDetailsAndTabs() throws Exception {
        // Station 101 is opened from the list 101, 104, 107; the subtitle is filled later than the
        // title, hence the wait.
        StationPagesActivity activity = open(101, 101, 104, 107);
        TestEnv.waitFor("", () -> activity.getSupportActionBar().getSubtitle() != null);

        assertEquals("Liberty Rock 101.5", activity.getSupportActionBar().getTitle());
        assertEquals("New York, 101.5 MHz, FM", activity.getSupportActionBar().getSubtitle().toString());
        for (String shown : new String[] {"Liberty Rock 101.5", "New York, 101.5 MHz, FM"}) { // beside the custom view
            ArrayList<View> views = new ArrayList<>();
            activity.findViewById(R.id.action_bar).findViewsWithText(views, shown, View.FIND_VIEWS_WITH_TEXT);
            // Exactly one view per text that is also shown and has a width, so the title and
            // subtitle are really laid out in the action bar.
            assertTrue(shown, views.size() == 1 && views.get(0).isShown() && views.get(0).getWidth() > 0);
        }
        ImageView logo = activity.findViewById(R.id.logo);
        TestEnv.waitFor("", () -> logo.getDrawable() != null);
        // The logo is fetched from the server under the station's id.
        assertTrue(server.requests().contains("GET /cdn/logos/101.png"));
        assertEquals("Rock around the clock from Manhattan.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        assertEquals(R.drawable.b_favorite, drawable(activity.findViewById(R.id.starredIcon)));
        // verified: the regions tab; unavailable: the channels tab; blocked: the playlist tab; none: no tab bar
        assertEquals("[Info, Regions]", tabs(activity).toString());
        // Each open replaces controller and the activity; the first page's checks are already done
        // by then.
        assertEquals("[Info, Channels]", tabs(open(104)).toString());
        assertEquals("[Info, Playlist]", tabs(open(107)).toString());
        assertEquals("[]", tabs(open(113)).toString());
    }

    @Test
    public void stationLinkLoadsTheStationByCountryAndAliasThroughTheWorker() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stations.example/de/rhein-welle/"));
        // Resolving through the package manager makes the test rely on the manifest's filter for
        // this link, and the resolved class makes the intent explicit for buildActivity.
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        link.setClassName(target.packageName, target.name);
        StationPagesActivity activity = start(link);

        // The request is made by country and alias; start() had runWork run it on the worker.
        assertTrue(server.requests().contains("GET /api/stations/de/rhein-welle"));
        assertEquals("Rhein Welle", activity.getSupportActionBar().getTitle());
        // a verified station of another country: its family comes from the server
        assertEquals("[Info, Regions]", tabs(activity).toString());
        // Tab 1 is Regions; its rows are the family the server returned.
        assertEquals("[Rhein Welle, Rhein Welle Berlin]", texts(page(activity, 1, StationPagesFragment.class)).toString());
    }

    @Test
    public void playButtonPlaysTheStationThroughTheSessionAndStops() throws Exception {
        // Station 102 is opened from a list in which it has neighbours on both sides.
        StationPagesActivity activity = open(102, 101, 102, 103);
        TestEnv.waitFor("", () -> activity.mediaController != null);
        assertEquals(R.drawable.ic_play, drawable(activity.findViewById(R.id.mainFab)));

        ImageView fab = play(activity);
        // The session's metadata carries the station id as its media id, as text.
        assertEquals("102", activity.mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals(R.drawable.ic_stop, drawable(fab));

        // stop: the player halts (paused, so a later play resumes)
        fab.performClick();
        // Any state other than playing counts as stopped here.
        TestEnv.waitFor("", () -> state(activity) != PlaybackStateCompat.STATE_PLAYING);
        assertEquals(R.drawable.ic_play, drawable(fab));
    }

    @Test
    public void externalStreamAsksAndOpensTheStationsPageOnceOrAlways() throws Exception {
        // The address the page should hand on for station 108's stream; the opened intent's data
        // is compared with it.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/web/us/coastal-jazz"));
        ComponentName browserApp = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // An activity registered for http VIEW intents, so that handing the link to another app
        // can resolve.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browserApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browserApp, web);
        StationPagesActivity activity = open(108, 101, 108);
        TestEnv.waitFor("", () -> activity.mediaController != null);
        ImageView fab = activity.findViewById(R.id.mainFab);
        // Station 108 shows the popup icon instead of play.
        assertEquals(R.drawable.ic_popup, drawable(fab));

        fab.performClick();
        // The positive button is the one-time choice, so the next click asks again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(browser.getData(), opened.getData());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());

        // once more it asks; "always" opens it and is kept
        fab.performClick();
        // The neutral button is the lasting choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestEnv.idle();
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Reset clears the last dialog, so a null after the third click shows that no question was
        // asked and the address opened directly.
        ShadowAlertDialog.reset();
        fab.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /** The list asks to start play, which waits behind the ad-free purchase: an unpaid user has an interstitial due. */
    @Test
    public void listLeavesThePlayToTheUserWhileAnInterstitialIsDue() throws Exception {
        // The list 108, 101 asks to auto-start when the config says so, yet nothing plays.
        StationPagesActivity activity = open(101, 108, 101);
        TestEnv.waitFor("", () -> activity.mediaController != null);
        TestEnv.idle();
        // After idling, any posted start would have run, so STATE_NONE shows that none did.
        assertEquals(PlaybackStateCompat.STATE_NONE, state(activity));
    }

    @Test
    public void previousAndNextStepThroughThePlaylistAndWrapAround() throws Exception {
        StationPagesActivity activity = open(101, 101, 104, 107);
        activity.findViewById(R.id.nextFab).performClick();
        // In 101, 104, 107, next from 101 starts 104 as a new intent.
        assertEquals(104, shadowOf(activity).getNextStartedActivity().getIntExtra(KEY + "STATION_ID", 0));
        activity.findViewById(R.id.prevFab).performClick();
        Intent previous = shadowOf(activity).getNextStartedActivity();
        // Previous from the first entry wraps to the last, 107, and the list is passed on
        // unchanged.
        assertEquals(107, previous.getIntExtra(KEY + "STATION_ID", 0));
        assertEquals("[101, 104, 107]", Arrays.toString(previous.getIntArrayExtra(KEY + "PLAY_LIST")));

        // the page is on top (singleTop): it takes the new station
        controller.newIntent(previous);
        // The title changes once the station from the new intent has loaded.
        TestEnv.waitFor("", () -> "Underground Beats".equals(activity.getSupportActionBar().getTitle()));
        assertEquals("[Info, Playlist]", tabs(activity).toString());
        activity.findViewById(R.id.nextFab).performClick();
        // Next from 107, the last entry, wraps to 101.
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra(KEY + "STATION_ID", 0));
    }

    @Test
    public void starringOnTheInfoPageStarsTheStationAndTellsTheServerWhenPaired() throws Exception {
        // Opened with no play list.
        StationPagesActivity activity = open(103);
        ImageView star = activity.findViewById(R.id.starredIcon);
        star.performClick();
        TestEnv.waitFor("the icon follows the starred row", () -> starred(103) && drawable(star) == R.drawable.b_favorited);
        TestEnv.runWork();
        // runWork has drained all queued work, so a favourites call would already have been made;
        // none is, because no pair token is set.
        assertTrue(server.requests().stream().noneMatch(request -> request.contains("/favorites/")));

        // paired: the server is told
        app.setPairToken("pair-token-b");
        star.performClick();
        // The work is rerun inside the wait because the server call is queued after the click; the
        // request carries starred=0 for the unstar.
        TestEnv.waitFor("", () -> {
            TestEnv.runWork();
            return !starred(103) && server.requests().stream().anyMatch(request -> request.contains("/favorites/103?starred=0"));
        });
        TestEnv.waitFor("the icon follows the unstarred row", () -> drawable(star) == R.drawable.b_favorite);

        // playing: the rating goes through the session
        play(activity);
        // With playback running, the third click has to show up in three places: the heart rating
        // in the session metadata, the stored row and the server's favourites for the token.
        star.performClick();
        TestEnv.waitFor("", () -> {
            TestEnv.runWork();
            RatingCompat rating = activity.mediaController.getMetadata().getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING);
            return rating != null && rating.hasHeart() && starred(103) && server.favorites("pair-token-b").contains(103);
        });
    }

    @Test
    public void tabPagesListTracksAndRelatedStationsAndOpenThem() throws Exception {
        // Station 107's second tab lists tracks as artist and title.
        RecyclerView tracks = page(open(107), 1, StationPlaylistExtFragment.class);
        assertEquals("[DJ Lumen - Neon Bay, Circuit Garden - Pulse]", texts(tracks).toString());
        // the current track is marked
        assertEquals("[true, false]", marked(tracks).toString());

        StationPagesActivity activity = open(104, 101, 104, 107);
        RecyclerView channels = page(activity, 1, RelatedStationsFragment.class);
        assertEquals("[Metro News Sports, Metro News Traffic]", texts(channels).toString());
        // Clicking the second channel opens 106 with 104 as its parent and passes on the original
        // three-entry list.
        channels.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(106, next.getIntExtra(KEY + "STATION_ID", 0));
        assertEquals(104, next.getIntExtra(KEY + "PARENT_ID", 0));
        assertEquals(3, next.getIntArrayExtra(KEY + "PLAY_LIST").length);

        // This open reassigns controller, so the newIntent below reaches this page.
        StationPagesActivity parent = open(101);
        RecyclerView regions = page(parent, 1, StationSiblingsFragment.class);
        // The region rows show city, frequency and band, and leave out the station that is shown:
        // New York's page lists Boston and Chicago.
        assertEquals("[Boston, 98.1 MHz, FM, Chicago, 97.3 MHz, FM]", texts(regions).toString());
        regions.getChildAt(0).performClick();
        Intent boston = shadowOf(parent).getNextStartedActivity();
        assertEquals(102, boston.getIntExtra(KEY + "STATION_ID", 0));
        // the page is on top (singleTop): it shows the chosen station; its regions page lists the others of the family
        controller.newIntent(boston);
        TestEnv.waitFor("", () -> "Liberty Rock Boston".equals(parent.getSupportActionBar().getTitle()));
        RecyclerView siblings = page(parent, 1, StationSiblingsFragment.class);
        // The siblings list reloads for 102, so the test waits until New York takes Boston's
        // place.
        TestEnv.waitFor("", () -> texts(siblings).toString().equals("[Chicago, 97.3 MHz, FM, New York, 101.5 MHz, FM]"));
    }

    @Test
    public void playlistPageTellsOfAFailedLoad() throws Exception {
        // Every request fails from here on, so the playlist page shows its noResults text; page()
        // waits on that TextView rather than on rows.
        server.setFailing(true);
        TextView message = page(open(107), 1, StationPlaylistExtFragment.class, R.id.noResults);
        assertEquals(app.getString(R.string.errorListLoading), message.getText().toString());
    }
}
