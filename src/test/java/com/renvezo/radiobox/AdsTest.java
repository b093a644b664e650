/*
 * Robolectric tests of ad mediation on the station pages, driven through the real activities. Each
 * test starts a DirectoryServer and the playback service, then reaches a station page by clicking
 * the home screen's first row. The static failLoads switches on AdRequest, MoPub and InMobiSdk
 * decide which networks fail, and the tests check which AdType wins. The interstitial test depends
 * on call order: the stored "interstitialShown" time gates the next interstitial, and the own
 * InterstitialActivity is checked through its result.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.inmobi.sdk.InMobiSdk;
import com.mopub.common.MoPub;
import com.onlineradiobox.app.R;
import com.renvezo.radiobox.ads.AdType;
import com.renvezo.radiobox.ads.BannerMediator;
import com.renvezo.radiobox.ads.InterstitialActivity;
import com.renvezo.radiobox.fragment.StationInfoFragment;
import com.renvezo.radiobox.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Banners on the station info page and interstitials after a play, through the stand-in ad networks. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Shared with the app under test, so canShowInterstitial and getStringConfig see the same
     * preferences and config the activities use.
     */
    private final Application app = TestEnv.app();
    private DirectoryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        TestEnv.playbackService();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
        // The switches are static and the tests set them, so they are reset here to stop one
        // test's failures carrying into the next.
        AdRequest.failLoads = MoPub.failLoads = InMobiSdk.failLoads = false;
    }

    /** The home screen's first station opens its page (the info page first). */
    private StationPagesActivity stationPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.runWork();
        RecyclerView list = main.findViewById(R.id.stationListView);
        // Measuring and laying out at 480x800 makes the RecyclerView bind its rows, so
        // getChildAt(0) returns a row view that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // The click starts the page for a result; that intent is taken from MainActivity's shadow
        // and used to build and set up the real page.
        StationPagesActivity page = Robolectric.buildActivity(StationPagesActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        TestEnv.runWork();
        return page;
    }

    private static StationInfoFragment infoPage(StationPagesActivity page) {
        // Returns the first StationInfoFragment the manager holds, or null if the page has none.
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof StationInfoFragment)
                return (StationInfoFragment) f;
        return null;
    }

    /** The user presses the play button; the player prepares the stream and the session reports the state. */
    private static void press(StationPagesActivity page) throws InterruptedException {
        page.findViewById(R.id.mainFab).performClick();
        // The real sleeps give background threads time to post to the main thread, and each
        // idleFor runs what has arrived; 30 rounds add up to about 300 ms of wall time and 1500 ms
        // of looper time.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A play the user started: the session reaches PLAYING. */
    private static void play(StationPagesActivity page) throws InterruptedException {
        press(page);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, page.mediaController.getPlaybackState().getState());
    }

    /** The banner interstitial the page started for its result, if any (other starts are passed over). */
    private static ShadowActivity.IntentForResult interstitialStarted(StationPagesActivity page) {
        // Every call takes one entry off the shadow's queue, so starts ahead of the interstitial
        // are used up and not seen again.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(page).getNextStartedActivityForResult()) != null; )
            if (new ComponentName(page, InterstitialActivity.class).equals(started.intent.getComponent()))
                return started;
        return null;
    }

    @Test
    public void infoPageBannerFollowsTheMediationOrder() {
        StationPagesActivity page = stationPage();
        ViewGroup banner = page.findViewById(R.id.bannerContainer);
        assertEquals(AdType.AM_NATIVE2, infoPage(page).getAdView());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A single child shows the winning network's view was added once and earlier attempts left
        // nothing behind.
        assertEquals(1, banner.getChildCount());
        assertEquals(1, ShadowLog.getLogsForTag("AdLoader").size()); // the page asks for its banner once
    }

    @Test
    public void aBannerStillLoadingGivesWayToANewerStart() {
        StationPagesActivity page = stationPage();
        FrameLayout container = new FrameLayout(page);
        // The mediation order comes from the same config key the app reads, split on commas; the
        // container is a fresh FrameLayout so only this mediator's views land in it.
        BannerMediator banners = new BannerMediator(page, app.getStringConfig("STATION_ADS_ORDER", "SGA_").split(","), container);
        AdRequest.failLoads = true;
        banners.reload(); // AdMob's native banner is on its way, and will fail
        AdRequest.failLoads = false;
        banners.reload(); // a newer start, whose AdMob native banner loads
        TestEnv.idle();
        // The stale failure from the first reload must not move the mediator past AdMob, and must
        // not add a second view.
        assertEquals(AdType.AM_NATIVE2, banners.getCurrentNetwork());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void failingNetworksHandOnToTheNext() {
        AdRequest.failLoads = true; // AM_NATIVE2 and AM_BANNER fail
        // Each stationPage call builds a new page, so mediation starts again from the top of the
        // order.
        assertEquals(AdType.MP_NATIVE, infoPage(stationPage()).getAdView());

        MoPub.failLoads = InMobiSdk.failLoads = true; // every network fails: the container hides
        StationPagesActivity page = stationPage();
        assertEquals(AdType.NONE, infoPage(page).getAdView());
        // When every network fails the container is hidden and not merely left empty.
        assertEquals(View.GONE, page.findViewById(R.id.bannerContainer).getVisibility());
    }

    @Test
    public void interstitialAfterAUserPlayAtMostOnceAnInterval() throws Exception {
        StationPagesActivity page = stationPage();
        play(page); // AdMob's interstitial loads and is shown
        // Showing the interstitial records the time, which blocks another one until the interval
        // has passed.
        assertFalse(app.canShowInterstitial());
        press(page); // stop

        AdRequest.failLoads = MoPub.failLoads = InMobiSdk.failLoads = true;
        play(page); // within INTERSTITIAL_INTERVAL_MINUTES: nothing
        assertNull(interstitialStarted(page));
        press(page);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app); // the interval passes
        // The stored time moves back by 3 * 60_000 = 180000 ms; the rest of the test needs that to
        // cover INTERSTITIAL_INTERVAL_MINUTES.
        prefs.edit().putLong("interstitialShown", prefs.getLong("interstitialShown", 0) - 3 * 60_000).apply();
        play(page); // the SDKs fail: the own banner interstitial
        ShadowActivity.IntentForResult started = interstitialStarted(page);
        // The own interstitial is started for a result with this request code.
        assertEquals(5345, started.requestCode);
        // Still true because nothing has been recorded yet: the shown time is written only when
        // the page receives the interstitial's result below.
        assertTrue(app.canShowInterstitial());
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, started.intent).setup().get();
        TestEnv.idle();
        ShadowActivity interstitialShadow = shadowOf(interstitial);
        assertEquals(Activity.RESULT_OK, interstitialShadow.getResultCode());
        // Hands the interstitial's result back to the page by hand, since Robolectric does not
        // deliver it between separately built activities.
        shadowOf(page).receiveResult(started.intent, interstitialShadow.getResultCode(), interstitialShadow.getResultIntent());
        assertFalse(app.canShowInterstitial());

        // The remove button on the interstitial must open PurchaseActivity.
        interstitial.findViewById(R.id.remove).performClick();
        assertEquals(PurchaseActivity.class.getName(), interstitialShadow.getNextStartedActivity().getComponent().getClassName());
    }
}
