/*
 * Checks pairing with a code. setUp builds the home screen once and runs its queued work. pairRow
 * switches the pager to the starred page and finds the visible pair button among the window's
 * touchables, and pairScreen clicks it and builds PairActivity from the intent the click started.
 * Tests then type a code, press the button and run the worker, then check the stored token, the
 * starred rows in the database and the pair button's label. The application and the server are
 * shared, and tearDown finishes the server.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.onlineradiobox.app.R;
import com.renvezo.radiobox.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pairing with a code from the starred page, against the directory-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private final Application app = TestEnv.app();
    private DirectoryServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        TestEnv.playbackService();
        // No controller is kept, so this home screen is never paused or destroyed; tearDown only
        // finishes the server.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.runWork();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
    }

    /** The pair row of the starred page (the home screen's second tab). */
    private View pairRow() {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestEnv.runWork();
        // Looks through every touchable in the window, not one page, so isShown excludes a pair
        // row that is not visible. Null means no pair row is showing.
        for (View v : main.getWindow().getDecorView().getTouchables())
            if (v.getId() == R.id.pair && v.isShown())
                return v;
        return null;
    }

    private static void settle() throws InterruptedException {
        // One sleep and one idle; callers loop it until their condition holds.
        Thread.sleep(20);
        TestEnv.idle();
    }

    private PairActivity pairScreen() {
        pairRow().performClick();
        return Robolectric.buildActivity(PairActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private String starredIds() {
        // Queries the station table directly, ordered by id, so the result is an ascending
        // comma-joined id list such as 101,108,201, or empty when nothing is starred.
        Cursor cursor = app.getContentResolver().query(Database.buildUri("station"), new String[] {"_id"}, "starred = 1", null, "_id");
        StringBuilder ids = new StringBuilder();
        while (cursor.moveToNext())
            ids.append(ids.length() > 0 ? "," : "").append(cursor.getInt(0));
        cursor.close();
        return ids.toString();
    }

    @Test
    public void goodCodeStoresTheTokenSyncsTheStarredListAndCloses() throws Exception {
        PairActivity pair = pairScreen();
        // The server accepts this six-digit code; the next test shows it rejects 111111.
        pair.codeField.setText("123456");
        pair.pairButton.performClick();
        assertEquals(View.VISIBLE, pair.progressBar.getVisibility());
        // The worker sends the code, stores the returned token and syncs the starred list, and the
        // screen finishes.
        TestEnv.runWork();

        assertTrue(pair.isFinishing());
        assertTrue(server.requests().contains("POST /api/favorites?token=pair-token-a")); // the stored token syncs
        // After the sync, exactly stations 101, 108 and 201 are starred locally.
        assertEquals("101,108,201", starredIds());
        // Two getParent calls go from the pair button through its row to the starred page's
        // RecyclerView.
        RecyclerView starred = (RecyclerView) pairRow().getParent().getParent();
        // The page's loader reloads on its own thread, so this polls up to fifty rounds of about
        // 20 ms until the adapter holds four items.
        for (int i = 0; i < 50 && starred.getAdapter().getItemCount() < 4; i++) // the page's loader reloads
            settle();
        // measure(0, 0) passes UNSPECIFIED in both directions; the layout then creates the new
        // rows, so pairRow can find the updated button.
        starred.measure(0, 0);
        starred.layout(0, 0, 480, 800);
        assertEquals(4, starred.getAdapter().getItemCount()); // 3 stations and the pair row, now "unpair"
        assertEquals(main.getString(R.string.unpair), ((TextView) pairRow()).getText().toString());
    }

    @Test
    public void wrongCodeShowsTheErrorAndKeepsTheInput() {
        PairActivity pair = pairScreen();
        pair.codeField.setText("111111");
        pair.pairButton.performClick();
        TestEnv.runWork();

        // A rejected code leaves the screen open with no token stored, shows the error toast, and
        // gives back the input and button with the spinner hidden.
        assertFalse(pair.isFinishing());
        assertFalse(app.hasPairToken());
        assertEquals(main.getString(R.string.pairError), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pair.codeField.getVisibility());
        assertEquals("111111", pair.codeField.getText().toString());
        assertEquals(View.VISIBLE, pair.pairButton.getVisibility());
        assertEquals(View.GONE, pair.progressBar.getVisibility());
    }

    @Test
    public void emptyCodeCannotBeSent() {
        PairActivity pair = pairScreen();
        // The button is enabled only while the field holds text, and is disabled again when it is
        // cleared.
        assertFalse(pair.pairButton.isEnabled());
        pair.codeField.setText("1");
        assertTrue(pair.pairButton.isEnabled());
        pair.codeField.setText("");
        assertFalse(pair.pairButton.isEnabled());

        pair.pairButton.performClick(); // even a click that gets through sends nothing
        // No service start means no pairing job was queued.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.VISIBLE, pair.codeField.getVisibility());
    }
}
