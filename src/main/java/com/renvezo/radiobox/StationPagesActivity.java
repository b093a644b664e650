/*
 * Shows one radio station in a tabbed pager and controls its playback through a media session
 * connected to PlaybackService. The station comes from an id extra or from the country and alias
 * path segments of a VIEW link. handleIntent resets these fields and queues a worker update, and
 * the cursor loader then feeds the matching row to updateStation, which repopulates the title and
 * pages. onStart connects the media browser, onBrowserConnected builds the controller and pushes
 * its state into the shared callback, and onStop tears this down, so code that uses
 * mediaController either checks it or is reached only through such a check. onPlaying starts a
 * chain that tries interstitial ads in the configured order, and each failure moves on to the next
 * entry.
 */
package com.renvezo.radiobox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDiscoveryFragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renvezo.radiobox.ads.AdType;
import com.renvezo.radiobox.ads.InterstitialActivity;
import com.renvezo.radiobox.fragment.TimerPickerFragment;
import com.renvezo.radiobox.listadapters.StationPagerAdapter;
import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.player.AlarmManager;
import com.renvezo.radiobox.player.PlaybackService;
import android.support.v4.view.ViewPager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.IndexableBuilder;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubInterstitial;
import com.onlineradiobox.app.R;

import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own listener for tabs, pages, view clicks, dialog buttons and the station
 * loader, so the two onClick overloads dispatch on view id and on dialog button.
 */
public class StationPagesActivity extends android.support.v7.app.AppCompatActivity implements OnTabSelectedListener, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, android.support.v4.view.ViewPager.OnPageChangeListener,
        DialogInterface.OnClickListener {
    private static final String TAG = "StationPagesActivity";
    private static final String ACTION_VIEW = "android.intent.action.VIEW";
    private static final String KEY_STATION_ID = "com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID";
    private static final String KEY_STATION = "com.renvezo.radiobox.StationPagesActivity.KEY_STATION";
    private static final String KEY_PARENT_ID = "com.renvezo.radiobox.StationPagesActivity.KEY_PARENT_ID";
    private static final String KEY_PLAY_LIST = "com.renvezo.radiobox.StationPagesActivity.KEY_PLAY_LIST";
    /**
     * Serves both as an intent extra and as the key under which autoStart is saved and restored.
     */
    static final String KEY_AUTO_START = "com.renvezo.radiobox.StationPagesActivity.KEY_AUTO_START";
    /**
     * Written into every saved state next to autoStart; nothing in this class reads it back.
     */
    private static final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
    private static final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

    /**
     * The only loader this activity starts; onLoadFinished ignores results carrying any other id.
     */
    private static final int LOADER_STATION = 3;

    /**
     * Matched in onActivityResult to recognize the return from InterstitialActivity.
     */
    private static final int REQUEST_INTERSTITIAL_ACTIVITY = 5345;

    /**
     * Stays 0 while a station opened by country and alias is unresolved, then takes the loaded
     * row's id in updateStation.
     */
    int stationId;
    /**
     * country and alias come only from a VIEW link and are cleared on every handleIntent;
     * onCreateLoader uses them when stationId is not positive.
     */
    String country;
    String alias;
    /**
     * Starts true. handleIntent and tryAutoStart can only clear it, and only a restored saved
     * state can set it again.
     */
    private boolean autoStart = true;
    /**
     * Anchor for prev/next inside playList; handleIntent defaults it to stationId unless a parent
     * id was passed.
     */
    private int parentId;
    int[] playList;
    Application app;
    private LoaderManager loaderManager;
    Station station;
    private ActionBar actionBar;
    private ImageView loadingIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton mainFab;
    private FloatingActionButton nextFab;
    private FloatingActionButton prevFab;
    private ProgressBar progressBar;
    private ViewGroup timerContainer;
    TextView timerText;
    private ViewGroup alarmContainer;
    TextView alarmText;
    private StationPagerAdapter pagerAdapter;
    Handler handler;
    /**
     * updateTimerText posts this again until the timer runs out; onStop removes any pending post.
     */
    final Runnable timerTick = () -> updateTimerText();
    MediaBrowserCompat mediaBrowser;
    MediaControllerCompat mediaController;
    boolean playStarted;
    private AdListener admobListener;
    InterstitialAd admobInterstitial;
    private MoPubInterstitial.InterstitialAdListener mopubListener;
    private MoPubInterstitial mopubInterstitial;
    String mopubUnitId;
    private InterstitialAdEventListener inmobiListener;
    private InMobiInterstitial inmobiInterstitial;
    String inmobiPlacementId;
    private boolean adsDisabled;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cache of the last city that CityLoadTask returned; updateTitle reuses it only while its id
     * matches the station's cityId.
     */
    private int cityId;
    private String cityName;
    private RemotePlaybackButtonController castHelper;
    /**
     * End of the sleep timer as wall-clock milliseconds, compared with System.currentTimeMillis in
     * updateTimerText.
     */
    long timerEnd;

    /**
     * One callback instance, moved to each new controller in onBrowserConnected and unregistered
     * in onStop.
     */
    final StationPagesMediaCallback mediaCallback = new StationPagesMediaCallback(this);

    /**
     * Comma-separated config list. Each entry is both an InterstitialType value and the config key
     * that holds that provider's unit id.
     */
    private String[] interstitialOrder;
    /**
     * The order entry to pass over once in the next walk through interstitialOrder;
     * getNextInterstitial clears it when it is hit.
     */
    private String skippedInterstitial;

    private final BroadcastReceiver alarmReceiver = new StationPagesReceiver(this);
    /**
     * An anonymous IntentFilter subclass whose initializer adds both actions; it is registered
     * locally in onCreate and unregistered in onDestroy.
     */
    private final IntentFilter receiverFilter = new IntentFilter() {{
        addAction("com.renvezo.radiobox.player.AlarmManager.ACTION_ALARM");
        addAction("com.renvezo.radiobox.Worker.ACTION_UPDATE_STATION");
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_pages);

        Intent intent = getIntent();
        // Without an intent nothing below runs, so the receiver, loader and media browser stay
        // unset.
        if (intent == null) return;

        Crashlytics.log(Log.VERBOSE, TAG, "onCreate: #" + intent.getIntExtra(KEY_STATION_ID, 0)
                + ": " + intent.getExtras());
        Log.v(TAG, "onCreate: savedInstanceState: " + savedInstanceState);

        app = (Application) getApplication();

        ComponentName serviceComponent = new ComponentName(this, PlaybackService.class);
        // Only constructed here. onStart connects it, onStop disconnects it, and its connection
        // callbacks lead to onBrowserConnected.
        mediaBrowser = new MediaBrowserCompat(this, serviceComponent, new StationPagesConnectionCallbacks(this), null);

        handler = new Handler();

        actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setElevation(0f);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        tabLayout = (TabLayout) findViewById(R.id.slidingTabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        if (null != actionBar) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_custom);

            View customActionBar = actionBar.getCustomView();
            // The timer and alarm views are looked up only under this flag; otherwise timerText,
            // timerContainer, alarmText and alarmContainer stay null.
            if (app.getBoolConfig("TIMER_ALARM_ENABLED")) {
                timerText = (TextView) customActionBar.findViewById(R.id.timer);
                timerContainer = (ViewGroup) customActionBar.findViewById(R.id.timerContainer);
                timerContainer.setOnClickListener(this);
                timerContainer.setVisibility(View.VISIBLE);

                alarmText = (TextView) customActionBar.findViewById(R.id.alarm);
                alarmContainer = (ViewGroup) customActionBar.findViewById(R.id.alarmContainer);
                alarmContainer.setOnClickListener(this);
                alarmContainer.setVisibility(View.VISIBLE);

                updateAlarmViews(AlarmManager.getState(this));
            }
            if (app.getBoolConfig("CAST_ENABLED")) {
                MediaRouteButton mediaRouteButton = (MediaRouteButton) customActionBar.findViewById(R.id.media_route_button);
                mediaRouteButton.setVisibility(View.VISIBLE);

                castHelper = new RemotePlaybackButtonController(this, mediaRouteButton);

                android.support.v4.app.FragmentManager supFragmentManager = getSupportFragmentManager();
                // Looking the fragment up by tag reuses one that was restored after recreation,
                // with the selector set again, instead of adding a second one.
                MediaRouteDiscoveryFragment mediaRouteDiscoveryFragment = (MediaRouteDiscoveryFragment) supFragmentManager
                    .findFragmentByTag("com.renvezo.radiobox.StationPagesActivity.DiscoveryFragment");
                if (null == mediaRouteDiscoveryFragment) {
                    mediaRouteDiscoveryFragment = new MediaRouteDiscoveryFragment();
                    mediaRouteDiscoveryFragment.setRouteSelector(RemotePlaybackButtonController.selector);

                    FragmentTransaction transaction = supFragmentManager.beginTransaction();
                    transaction.add(mediaRouteDiscoveryFragment, "com.renvezo.radiobox.StationPagesActivity.DiscoveryFragment");
                    transaction.commit();
                } else {
                    mediaRouteDiscoveryFragment.setRouteSelector(RemotePlaybackButtonController.selector);
                }
            }
        }
        mainFab = (FloatingActionButton) findViewById(R.id.mainFab);
        mainFab.setOnClickListener(this);

        // Before Lollipop a separate image spins while buffering; from Lollipop on the button
        // itself rotates, as updateMainFab shows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            loadingIcon = (ImageView) findViewById(R.id.loadingIcon);
            loadingIcon.setOnClickListener(this);
        }

        nextFab = (FloatingActionButton) findViewById(R.id.nextFab);
        nextFab.setOnClickListener(this);
        prevFab = (FloatingActionButton) findViewById(R.id.prevFab);
        prevFab.setOnClickListener(this);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(alarmReceiver, receiverFilter);

        // playList must be read before updateNavButtons, which hides prev/next unless the list
        // holds more than one id.
        playList = intent.getIntArrayExtra(KEY_PLAY_LIST);
        updateNavButtons();
        adsDisabled = app.isNoAd();
        String interstitialsStr = app.getStringConfig("STATION_INTERSTITIAL_ORDER", "SGA_");
        interstitialOrder = interstitialsStr.split(",");

        if (!adsDisabled) {
            // Evaluated once. A provider whose listener is not created here is later passed over
            // by onInterstitialAdFailedToLoad, even if the conditions change afterwards.
            boolean adNeeded = shouldShowInterstitial();
            String admobAdId = app.getStringConfig("AM_INTERSTITIAL_UNIT_ID", "SGA_");
            if (adNeeded && !TextUtils.isEmpty(admobAdId)) {
                admobListener = new StationPagesAdListener(this);
            }

            String mopubAdId = app.getStringConfig("MP_INTERSTITIAL_UNIT_ID", "SGA_");
            if (adNeeded && !TextUtils.isEmpty(mopubAdId)) {
                SdkConfiguration configuration = new SdkConfiguration.Builder(mopubAdId).build();
                MoPub.initializeSdk(this, configuration, null);
                mopubListener = new MoPubInterstitialListener(this);
            }

            String inmobiAccountId = app.getStringConfig("INMOBI_ACCOUNT_ID", "SGA_");
            long inmobiAdId = app.getLongConfig("IM_INTERSTITIAL_PLACEMENT_ID", "SGA_");
            // InMobi needs both an account id and a non-zero placement id before its SDK is
            // initialized.
            if (adNeeded && !TextUtils.isEmpty(inmobiAccountId) && inmobiAdId != 0) {
                InMobiSdk.init(this, inmobiAccountId, null, null);
                inmobiListener = new InMobiInterstitialListener(this);
            }
        }

        // Runs after the ad fields are set, because it calls shouldShowInterstitial to decide
        // autoStart, and before initLoader, because onCreateLoader reads stationId, country and
        // alias.
        handleIntent(intent, savedInstanceState);

        loaderManager = LoaderManager.getInstance(this);
        loaderManager.initLoader(LOADER_STATION, null, this);

        app.loadConfig();
    }

    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(alarmReceiver);

        // Detaches the ad listeners; the MoPub interstitial is also destroyed, since it holds SDK
        // resources of its own.
        clearInterstitials();
        if (null != mopubInterstitial) {
            mopubInterstitial.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Lollipop the play key is forwarded to the session here; when the controller does
        // not handle it, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (null != mediaController && mediaController.dispatchMediaButtonEvent(event)) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // Drops the controller so the callback stops receiving updates while the activity is not
        // visible.
        if (null != mediaController) {
            mediaController.unregisterCallback(mediaCallback);
            mediaController = null;
        }
        try {
            // A failure to disconnect is logged and swallowed so the rest of the teardown still
            // runs.
            mediaBrowser.disconnect();
        } catch (RuntimeException e) {
            Log.w(TAG, e);
            Crashlytics.logException(e);
        }

        // The controller is already null here, so this resolves to STATE_NONE and hides the main
        // button until the next connection.
        refreshPlayState();
        playStarted = false;

        // Stops the ad callbacks from reaching a stopped activity; new listeners are attached only
        // when the next ad is loaded.
        if (null != admobInterstitial) {
            admobInterstitial.setAdListener(null);
        }
        if (null != mopubInterstitial) {
            mopubInterstitial.setInterstitialAdListener(null);
        }

        handler.removeCallbacks(timerTick);

        if (null != castHelper) castHelper.unregister();

        // Ends the view action that onStart or updateStation opened for the current station.
        if (isAppIndexingEnabled()) FirebaseUserActions.getInstance().end(buildViewAction());

        super.onStop();
    }

    /**
     * One-shot. autoStart is cleared before the playback state is checked, so a session that is
     * already playable does not cause a later retry. This is called from both onBrowserConnected and
     * updateStation, and whichever comes last while the conditions hold does the start.
     */
    final void tryAutoStart() {
        if (stationId <= 0) return;
        if (!autoStart) return;
        if (null == mediaController) return;

        //do not try start hls automatically
        if (station != null && station.isHls()) return;

        // For an HLS station the method has already returned above, so autoStart stays set.
        autoStart = false;
        PlaybackStateCompat state = mediaController.getPlaybackState();
        // An available pause action means the session is already playing something, which need not
        // be this station; then nothing is started.
        if (state != null && 0 != (state.getActions() & PlaybackStateCompat.ACTION_PAUSE)) return;

        startPlayback();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // If the first call throws IllegalStateException, disconnect() is called and connect() is
        // tried once more. A second exception is not caught.
        try {
            // If the first call throws IllegalStateException, it is logged, disconnect() is called
            // and connect() is tried once more.
            mediaBrowser.connect();
        } catch (IllegalStateException e) {
            Log.w(TAG, e);
            Crashlytics.logException(e);
            mediaBrowser.disconnect();
            mediaBrowser.connect();
        }
        if (null != castHelper) castHelper.register();

        if (isAppIndexingEnabled()) FirebaseUserActions.getInstance().start(buildViewAction());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Cleared once the activity is resumed, which allows the timer dialog in onClick(View)
        // again.
        stateSaved = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Crashlytics.log(Log.VERBOSE, TAG, "onNewIntent: #" + intent.getIntExtra(KEY_STATION_ID, 0)
                + ": " + intent.getExtras());
        Log.v(TAG, "onNewIntent: getIntent(): #" + getIntent().getIntExtra(KEY_STATION_ID, 0)
            + ": " + getIntent().getExtras());

        super.onNewIntent(intent);

        // An intent with a station id replaces the current one. Without one, a current intent that
        // has an id is handled again with autoStart cleared. Otherwise the new intent is handled
        // as it is, e.g. a VIEW link with country and alias.
        if (intent.getIntExtra(KEY_STATION_ID, 0) > 0) {
            setIntent(intent);
        } else if (getIntent().getIntExtra(KEY_STATION_ID, 0) > 0) {
            intent = getIntent();
            autoStart = false;
        }

        handleIntent(intent, null);
        // restartLoader runs onCreateLoader again with the fields just set; before the first
        // initLoader there is nothing to restart.
        if (null != loaderManager) {
            if (null != loaderManager.getLoader(LOADER_STATION)) {
                loaderManager.restartLoader(LOADER_STATION, null, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_INTERSTITIAL_ACTIVITY == requestCode) {
            if (RESULT_OK == resultCode) {
                if (data != null) {
                    String order = data.getStringExtra("com.renvezo.radiobox.ads.InterstitialActivity.KEY_BANNER_ORDER");
                    // The result carries the banner config value, which findOrderByType maps back
                    // to its order entry so the show is recorded under that entry.
                    onInterstitialAdShow(findOrderByType(InterstitialType.BANNER_INTERSTITIAL, order));
                }

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        outState.putBoolean(KEY_AUTO_START, autoStart);
        super.onSaveInstanceState(outState);
        // After this point fragment transactions are not allowed, so onClick(View) skips the timer
        // dialog until onPostResume clears the flag.
        stateSaved = true;
    }

    private void handleIntent(Intent intent, Bundle savedInstanceState) {
        progressBar.setVisibility(View.VISIBLE);

        // Ends the view action of the previous station before the fields change, because
        // buildViewAction reads this.station.
        if (isAppIndexingEnabled()) FirebaseUserActions.getInstance().end(buildViewAction());

        stationId = intent.getIntExtra(KEY_STATION_ID, 0);
        // Without a parent extra the station is its own parent, e.g. id 42 gives parentId 42.
        parentId = intent.getIntExtra(KEY_PARENT_ID, stationId);
        // May be null; when present, the station is shown at once, without waiting for the loader.
        station = intent.getParcelableExtra(KEY_STATION);
        country = null;
        alias = null;

        // Only the first two path segments are used, e.g. a path /de/abc gives country "de" and
        // alias "abc"; with fewer segments both stay null.
        if (ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                List<String> segments = uri.getPathSegments();
                if (segments != null && segments.size() >= 2) {
                    country = segments.get(0);
                    alias = segments.get(1);
                    Crashlytics.log(Log.VERBOSE, TAG, "ACTION_VIEW: country " + country + "; alias " + alias);
                } else {
                    Crashlytics.log(Log.VERBOSE, TAG, "ACTION_VIEW: " + uri + ": wrong count of segments");
                }
            } else {
                Crashlytics.log(Log.VERBOSE, TAG, "ACTION_VIEW: empty uri");
            }
        }

        // Re-evaluates the button for the new stationId against whatever the session is playing.
        refreshPlayState();

        // On a fresh start, a worker intent is queued to update the station, by id when known,
        // otherwise by country and alias.
        if (savedInstanceState == null) {
            if (stationId > 0) {
                JobService.enqueue(this, Worker.updateStationByIdIntent(stationId));
            } else if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(alias)) {
                WorkService.enqueue(this, Worker.updateStationIntent(country, alias));
            }

            // Can only clear the flag: the extra must ask for auto-start, and no interstitial may
            // be due, so a fresh start with ads due does not start playing by itself.
            if (autoStart) autoStart = intent.getBooleanExtra(KEY_AUTO_START, false);
            if (autoStart) autoStart = !shouldShowInterstitial();

        } else {
            // After recreation the saved flag wins over the intent extra.
            autoStart = savedInstanceState.getBoolean(KEY_AUTO_START);
        }

        if (null != station) {
            populate(station, true);
        }
    }

    /**
     * Applies a station to the title, tab strip and pager. handleIntent passes resetPage true;
     * updateStation passes true only for the first station.
     */
    private void populate(Station station, boolean resetPage) {
        Log.v(TAG, "_populate: " + station._id);
        if (null != actionBar) {
            actionBar.setTitle(station.name);
            updateTitle(station);
        }
        // The tab strip is shown only for blocked, verified or unavailable stations and is hidden
        // otherwise.
        boolean tabsShown = station.isBlocked()
            || station.isVerified()
            || station.isUnavailable();
        if (tabsShown) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        refreshPlayState();

        // The adapter is created once; later stations are handed to the same adapter, jumping back
        // to the first page only when resetPage is set.
        if (null == pagerAdapter) {
            pagerAdapter = new StationPagerAdapter(getSupportFragmentManager(), viewPager, station);
            viewPager.setAdapter(pagerAdapter);
        } else {
            if (resetPage) {
                viewPager.setCurrentItem(0);
            }
            pagerAdapter.setStation(station);
        }

        if (tabLayout.getVisibility() == View.VISIBLE) {
            // updating tab icons
            if (pagerAdapter != null) {
                int count = tabLayout.getTabCount();
                for (int i = 0; i < count; i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab == null) continue;

                    // Each tab gets its custom text view inflated once; later passes only update
                    // its icon and alpha.
                    TextView tabTextView = (TextView) tab.getCustomView();
                    if (tabTextView == null) {
                        tab.setCustomView(R.layout.station_tab_item);
                        tabTextView = (TextView) tab.getCustomView();
                    }
                    if (tabTextView != null) {
                        tabTextView.setCompoundDrawablesWithIntrinsicBounds(0,
                                pagerAdapter.getIconRes(i), 0, 0);
                        // The selected tab is fully opaque and the others 0.64, the same values
                        // used in onTabSelected and onTabUnselected.
                        tabTextView.setAlpha(tabLayout.getSelectedTabPosition() == i ? 1 : 0.64f);
                    }
                }
            }
        }

        // Hides the spinner that handleIntent showed, so it stays visible until a station has been
        // applied.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Prefers the id. Country and alias are used only when no positive id is known.
        if (LOADER_STATION == id) {
            Log.v(TAG, "onCreateLoader: #" + id + "; station " + stationId + " (" + country + ", " + alias + ")");
            if (stationId > 0) {
                return new CursorLoader(this,
                        Database.buildUriWithId("station", stationId),
                        Database.getColumnNames(Station.class),
                        null, null, null);
            }
            if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(alias)) {
                return new CursorLoader(this,
                        Database.buildUri("station"),
                        Database.getColumnNames(Station.class),
                        "country = ? AND alias = ?",
                        new String[]{country, alias}, null);
            }
        }
        // Fallback with the constant selection "0", which as an SQL condition matches no row; the
        // empty cursor makes onLoadFinished return without changes.
        return new CursorLoader(this,
            Database.buildUri("station"),
            Database.getColumnNames(Station.class),
            "0", null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.v(TAG, "onLoaderReset: #" + loader.getId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.v(TAG, "onLoadFinished: #" + loader.getId());
        // An empty cursor leaves the current station as it is.
        if ((LOADER_STATION != loader.getId()) || !cursor.moveToFirst()) return;

        updateStation(Database.fromCursor(Station.class, cursor));
    }

    void updateStation(Station station) {
        // Sampled before the station is replaced, so the indexable is registered only when
        // indexing turns on, e.g. when the loaded row is the first one with a description.
        boolean appIndexed = isAppIndexingEnabled();
        Station oldStation = this.station;
        this.station = station;
        this.stationId = station._id;
        // Resets to the first page only when no station was shown before, so a refresh of the same
        // station keeps the selected tab.
        populate(station, oldStation == null);

        // A station row that arrives after the browser connected may trigger the pending
        // auto-start.
        tryAutoStart();

        if (!appIndexed && isAppIndexingEnabled()) {
            IndexableBuilder builder = new Indexable.Builder();
            String name = this.station.name;
            android.support.v4.util.Preconditions.checkNotNull(name);
            builder.put("name", name);
            builder.setUrl(this.station.getWebsiteUrl());

            String description = this.station.description + "\n" + this.station.searchText;
            android.support.v4.util.Preconditions.checkNotNull(description);
            builder.put("description", description);
            String image = app.logoUrl(this.station);
            if (!TextUtils.isEmpty(image)) {
                android.support.v4.util.Preconditions.checkNotNull(image);
                builder.put("image", image);
            }

            // Publishes the station to the index and opens the view action that onStop or the next
            // handleIntent ends.
            FirebaseAppIndex.getInstance().update(builder.build());
            FirebaseUserActions.getInstance().start(buildViewAction());
        }
    }

    /**
     * Needs a non-null station; each caller first checks isAppIndexingEnabled, which tests for
     * that.
     */
    private Action buildViewAction() {
        String name = station.name;
        String url = station.getWebsiteUrl();
        Action.Builder builder = new Action.Builder(Action.Builder.VIEW_ACTION);
        builder.setObject(name, url);
        return builder.build();
    }

    /**
     * Indexing needs a station with a non-empty description and the remote config flag.
     */
    private boolean isAppIndexingEnabled() {
        return null != station
                && !TextUtils.isEmpty(station.description)
                && app.getBoolConfig("ENABLE_APP_INDEXING");
    }

    void onBrowserConnected() {
        // A reconnect first detaches the callback from the old controller, so it is not left
        // registered there.
        if (null != mediaController) {
            mediaController.unregisterCallback(mediaCallback);
            mediaController = null;
        }
        try {
            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
            mediaController = new MediaControllerCompat(this, token);
            mediaController.registerCallback(mediaCallback);
            // Associating the controller with the activity lets media key and volume events go to
            // this session.
            MediaControllerCompat.setMediaController(this, mediaController);
            // push the current metadata and playback state to the callback
            mediaCallback.onMetadataChanged(mediaController.getMetadata());
            mediaCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
            // The connection may complete after the station row, so auto-start is retried from
            // here as well.
            tryAutoStart();
        } catch (RemoteException e) {
            Crashlytics.log(Log.WARN, TAG, "_onBrowserConnect: RemoteException: " + e.getMessage());
            Log.w(TAG, e);
        }
    }

    /**
     * Maps a session state to the main button's icon, tint and buffering animation. A transparent
     * color means the button is hidden.
     */
    final void updateMainFab(int playbackState) {
        boolean loading = false;
        int colorRes;
        // Without a controller the state is ignored and the button is hidden.
        if (null == mediaController) {
            colorRes = android.R.color.transparent;
        } else {
            colorRes = R.color.mainOrange;
            switch (playbackState) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_NONE:
                // For an HLS station a stopped button shows the popup icon, because clicking it
                // opens the stream externally instead of playing it.
                mainFab.setImageResource((station == null || !station.isHls()) ? R.drawable.ic_play : R.drawable.ic_popup);
                colorRes = R.color.mainFabBgStopped;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                mainFab.setImageResource(R.drawable.ic_stop);
                break;
            case PlaybackStateCompat.STATE_ERROR:
                // An HLS error looks like a plain stop, since such a stream is not played in the
                // app.
                if (station != null && station.isHls()) {
                    mainFab.setImageResource(R.drawable.ic_popup);
                    colorRes = R.color.mainFabBgStopped;
                } else {
                    mainFab.setImageResource(R.drawable.ic_sync_problem);
                    colorRes = R.color.mainFabBgError;
                }
                break;
            // Buffering keeps the orange tint and only switches on the spinner further down.
            case PlaybackStateCompat.STATE_BUFFERING:
                loading = true;
                break;
            // Any other state, e.g. connecting or skipping, hides the button.
            default:
                colorRes = android.R.color.transparent;
                break;
            }
        }

        if (android.R.color.transparent == colorRes) {
            if (null != loadingIcon) loadingIcon.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's place in the layout.
            mainFab.setVisibility(View.INVISIBLE);
        } else {
            mainFab.setBackgroundTintList(ContextCompat.getColorStateList(this, colorRes));
            mainFab.setVisibility(View.VISIBLE);
        }

        if (null != loadingIcon) {
            if (loading) {
                // The animation check stops repeated buffering updates from restarting the spin.
                if (loadingIcon.getAnimation() == null) {
                    // The button's own icon is cleared so only the spinning image shows on it.
                    mainFab.setImageResource(android.R.color.transparent);
                    loadingIcon.setVisibility(View.VISIBLE);
                    loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_center));
                }
            } else {
                loadingIcon.setVisibility(View.GONE);
                loadingIcon.clearAnimation();
            }
        } else {
            if (loading) {
                if (mainFab.getAnimation() == null) {
                    // From Lollipop on the sync icon itself rotates inside the button.
                    mainFab.setImageResource(R.drawable.ic_sync);
                    mainFab.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_center));
                }
            } else {
                mainFab.clearAnimation();
            }
        }
    }

    /**
     * If the session is playing something other than this station, the button shows the stopped
     * look.
     */
    final void refreshPlayState() {
        Pair<MediaMetadataCompat, PlaybackStateCompat> playback = getPlaybackPair(stationId);
        if (null != playback) {
            updateMainFab(playback.second.getState());
        } else {
            updateMainFab(PlaybackStateCompat.STATE_NONE);
        }
    }

    /**
     * Returns the session's metadata and state only when its media id, the station id written as
     * text by startPlayback, equals the given id. For example, "42" matches station 42; anything
     * else gives null, and callers treat the station as not playing.
     */
    private Pair<MediaMetadataCompat, PlaybackStateCompat> getPlaybackPair(int stationId) {
        if (mediaController == null) return null;

        MediaMetadataCompat metadata = mediaController.getMetadata();
        PlaybackStateCompat state = mediaController.getPlaybackState();
        if (null == metadata || null == state) return null;

        String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        if (TextUtils.isEmpty(mediaId)) return null;

        int sessionStationId = Integer.parseInt(mediaId);
        if (sessionStationId != stationId) return null;

        return Pair.create(metadata, state);
    }

    /**
     * Shows the session's state text while this station is the session's item; otherwise shows the
     * city name and frequency.
     */
    void updateTitle(Station station) {
        Pair<MediaMetadataCompat, PlaybackStateCompat> playback = getPlaybackPair(station._id);
        if (null != playback) {
            CharSequence titleText = PlaybackService.getStateText(this, playback.second,
                playback.first.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            actionBar.setSubtitle(titleText);
            return;
        }

        // cityId starts at 0, so a station whose cityId is 0 gets no subtitle and no city load
        // while no name is cached.
        if (cityId == station.cityId) {
            if (!TextUtils.isEmpty(cityName)) {
                actionBar.setSubtitle(cityName + station.getFrequencyText(", "));
            } else {
                actionBar.setSubtitle(null);
            }
        } else {
            actionBar.setSubtitle(null);
            // The subtitle is cleared until onCityLoaded fills the cache and calls this method
            // again.
            new CityLoadTask(this).execute(station.cityId);
        }
    }

    void onCityLoaded(City city) {
        // A city that no longer matches the shown station is dropped, because the load can finish
        // after the station changed.
        if (city == null || station == null) return;
        if (station.cityId != city._id) return;

        cityId = city._id;
        cityName = city.name;
        updateTitle(station);
    }

    /**
     * Opens the substation as a new StationPagesActivity, unless it is the station already shown.
     */
    public void gotoSubstation(int subStationId) {
        if (station != null && subStationId == station._id) {
            Log.i(TAG, "gotoSubstation: #" + subStationId + " skipped - the same");
            return;
        }
        Log.v(TAG, "gotoSubstation: #" + subStationId);

        Intent intent = new Intent(this, StationPagesActivity.class);
        intent.putExtra(StationPagesActivity.KEY_STATION_ID, subStationId);
        // Passing the parent keeps prev/next anchored at the parent's slot in playList; when the
        // target is the parent itself, no extra is needed.
        if (parentId > 0 && parentId != subStationId) {
            intent.putExtra(StationPagesActivity.KEY_PARENT_ID, parentId);
        }
        intent.putExtra(StationPagesActivity.KEY_PLAY_LIST, playList);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.v(TAG, "onPageSelected: " + position);
        long id = 0;
        if (null != pagerAdapter) {
            id = pagerAdapter.getItemId(position);
            // The current station is handed to the adapter again each time a page is selected.
            pagerAdapter.updateStation(station);
        }

        Bundle params = new Bundle();
        params.putString("content_type", "stationTab");
        params.putString("item_id", String.valueOf(id));
        // The page's adapter item id is logged, or 0 when there is no adapter yet.
        app.getAnalytics().logEvent("select_content", params);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        TextView tabTextView = (TextView) tab.getCustomView();
        if (tabTextView != null) tabTextView.setAlpha(0.64f);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
        TextView tabTextView = (TextView) tab.getCustomView();
        if (tabTextView != null) tabTextView.setAlpha(1f);
    }

    /**
     * Handles the buttons of the open-externally dialog built in onClick(View); the negative
     * button and any other value return without opening or logging.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.v(TAG, "DialogInterface.onClick: " + which);
        // Clicks delivered while the activity is finishing are ignored.
        if (isFinishing()) return;

        String contentType;
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            contentType = "openExternal";
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            // The always choice is stored first, so later clicks on the main button open the link
            // without the dialog.
            app.setAlwaysOpenExternal(true);
            contentType = "alwaysExternal";
            break;
        default:
            return;
        }
        openExternalLink();

        Bundle params = new Bundle();
        params.putString("content_type", contentType);
        params.putString("item_id", String.valueOf(stationId));
        app.getAnalytics().logEvent("select_content", params);
    }

    @Override
    public void onClick(View view) {
        // Every handled case assigns its own value; unlisted ids return before the analytics
        // event.
        String contentType = "timer";
        switch (view.getId()) {
        case R.id.prevFab:
            Log.v(TAG, "onClick: prevFab");
            switchStation(-1);
            contentType = "prevFab";
            break;
        case R.id.nextFab:
            Log.v(TAG, "onClick: nextFab");
            switchStation(1);
            contentType = "nextFab";
            break;
        case R.id.mainFab:
        case R.id.loadingIcon:
            boolean isPlaying = false;
            // Counts as playing only when the session's item is this station and pause is offered;
            // another station playing leads to a new start.
            Pair<MediaMetadataCompat, PlaybackStateCompat> playback = getPlaybackPair(stationId);
            if (playback != null) {
                PlaybackStateCompat state = playback.second;
                isPlaying = (state != null) && (0 != (state.getActions() & PlaybackStateCompat.ACTION_PAUSE));
            }
            if (isPlaying) {
                // The button stops playback rather than pausing it.
                if (mediaController != null) mediaController.getTransportControls().stop();
                contentType = "stopFab";
            } else if ((station != null) && station.isHls()) {
                //open externaly
                if (!app.isAlwaysOpenExternal()) {
                    // Unless the always-external choice is stored, the user is asked first; the
                    // dialog buttons call back into onClick(DialogInterface, int).
                    new AlertDialog.Builder(this)
                        .setMessage(R.string.externalDescription)
                        .setPositiveButton(R.string.browse, this)
                        .setNeutralButton(R.string.always, this)
                        .setNegativeButton(android.R.string.cancel, this)
                        .create()
                        .show();
                } else {
                    openExternalLink();
                    Bundle params = new Bundle();
                    params.putString("content_type", "alwaysExternal");
                    params.putString("item_id", String.valueOf(stationId));
                    app.getAnalytics().logEvent("select_content", params);
                }
                contentType = "externalFab";
            } else if ((stationId > 0) && (mediaController != null)) {
                startPlayback();
                playStarted = true;
                contentType = "playFab";
            } else {
                contentType = "noneFab";
            }
            break;
        case R.id.timerContainer:
            Log.v(TAG, "TIMER");
            contentType = "timer";
            // The dialog is shown only while fragment transactions are allowed and the activity is
            // not finishing; otherwise the click is only logged.
            if (!stateSaved && !isFinishing()) {
                TimerPickerFragment dialog = new TimerPickerFragment();
                dialog.show(getSupportFragmentManager(), "timer");
            }
            break;
        case R.id.alarmContainer:
            Log.v(TAG, "ALARM");
            contentType = "alarm";
            Intent intent = new Intent(this, AlarmActivity.class);
            // The alarm screen opens with the current station id, which is 0 while the station is
            // still unresolved.
            intent.putExtra("com.renvezo.radiobox.AlarmActivity.KEY_STATION_ID", stationId);
            startActivity(intent);
            break;
        default:
            return;
        }

        Bundle params = new Bundle();
        params.putString("content_type", contentType);
        params.putString("item_id", String.valueOf(stationId));
        app.getAnalytics().logEvent("select_content", params);
    }

    private void openExternalLink() {
        if (station == null) return;

        // Nothing happens when there is no station or when app returns no URL for it.
        String url = app.externalUrl(station);
        if (TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(ACTION_VIEW, Uri.parse(url));
        // Checking for a handler first avoids the exception that startActivity throws when no app
        // handles the URL.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "The protocol isn't supported.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callers must have checked mediaController. Puts the station fields under a key prefix and
     * the playlist into the extras, and uses the station id as text as the media id, which
     * getPlaybackPair later compares.
     */
    private void startPlayback() {
        Bundle bundle = new Bundle(2);
        if (station != null) {
            station.writeToBundle(bundle, "com.renvezo.radiobox.player.PlaybackService.KEY_STATION.");
        }
        if (null != playList) {
            bundle.putIntArray("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST", playList);
        }
        mediaController.getTransportControls().playFromMediaId(String.valueOf(stationId), bundle);

        // Shows buffering at once instead of waiting for the session's first state update.
        updateMainFab(PlaybackStateCompat.STATE_BUFFERING);
    }

    /**
     * Needs the timer views from onCreate. Shows the remaining whole minutes and posts itself
     * again at the next minute boundary.
     */
    void updateTimerText() {
        long millisLeft = timerEnd - System.currentTimeMillis();

        // Under half a second left counts as finished: the text is hidden, the icon dimmed, and no
        // further tick is posted.
        if (millisLeft < 500) {
            //finished
            timerText.setVisibility(View.GONE);
            timerContainer.setAlpha(0.64f);
        } else {
            long tickLength = DateUtils.MINUTE_IN_MILLIS;
            long millisPiece = millisLeft % tickLength;
            // When a tick lands on a boundary, the next one is a full minute away instead of a few
            // milliseconds. For example, 120300 ms left gives a piece of 300, raised to 60300, and
            // 60301 ms, which rounds up to 2 minutes.
            if ((millisPiece < 500) && (millisLeft >= tickLength)) {
                millisPiece += tickLength;
                millisLeft += 1 - tickLength;
            }
            // Rounds up, e.g. 125300 ms left shows 3 minutes and the next tick comes 5300 ms
            // later.
            int mins = (int) Math.ceil((double) millisLeft / tickLength);
            timerText.setText(getString(R.string.minutesLeft, mins));
            timerText.setVisibility(View.VISIBLE);
            timerContainer.setAlpha(1);

            // Only one post is scheduled per call; onStop removes it.
            handler.postDelayed(timerTick, millisPiece);
        }
    }

    /**
     * Needs the alarm views from onCreate. When the alarm is active, its hour and minute are shown
     * formatted by locale and the icon is fully opaque; otherwise the icon is dimmed.
     */
    void updateAlarmViews(Bundle intent) {
        if (AlarmManager.isAlarmActive(intent)) {
            // A missing hour or minute reads as -1, and then the alarm icon is lit without any
            // time text.
            int hour = intent.getInt("com.renvezo.radiobox.player.AlarmManager.KEY_HOUR", -1);
            int minute = intent.getInt("com.renvezo.radiobox.player.AlarmManager.KEY_MINUTE", -1);
            if (hour >= 0 && minute >= 0) {
                // Only the time of day is shown, so setting hour and minute on today's date is
                // enough.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                alarmText.setText(DateUtils.formatDateTime(this, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
                alarmText.setVisibility(View.VISIBLE);
            } else {
                alarmText.setVisibility(View.GONE);
            }
            alarmContainer.setAlpha(1f);
        } else {
            alarmText.setVisibility(View.GONE);
            alarmContainer.setAlpha(0.64f);
        }
    }

    /**
     * Steps from parentId's slot by shift with wraparound. For example, with playList [7, 12, 30]
     * and parentId 30, shift 1 gives index 3, which wraps to 0 and opens 7; shift -1 from 7 gives
     * index 2 and opens 30.
     */
    private void switchStation(int shift) {
        // A list with at most one entry has nowhere to move, matching updateNavButtons.
        if ((null == playList) || (playList.length <= 1)) return;

        // Used when parentId is not in the list.
        int switchId = playList[0];
        int len = playList.length;
        for (int i = 0; i < len; ++i) {
            if (playList[i] == parentId) {
                i += shift;
                if (i < 0) {
                    i += len;
                } else if (i >= len) {
                    i -= len;
                }
                switchId = playList[i];
                break;
            }
        }

        // No parent extra is sent, so handleIntent makes the target its own parent.
        Intent intent = new Intent(this, StationPagesActivity.class);
        intent.putExtra(KEY_STATION_ID, switchId);
        intent.putExtra(KEY_PLAY_LIST, playList);
        startActivity(intent);
    }

    void updateNavButtons() {
        // The buttons are shown only when switchStation has another entry to move to.
        int visibility = ((null != playList) && (playList.length > 1)) ? View.VISIBLE : View.GONE;
        prevFab.setVisibility(visibility);
        nextFab.setVisibility(visibility);
    }

    /*
    Interstitial ads section
     */

    private boolean stateSaved;

    /**
     * Writes to the crash log under this activity's tag.
     */
    static void log(int priority, String message) {
        Crashlytics.log(priority, TAG, message);
    }

    /**
     * Detaches the ad listeners; the MoPub object is destroyed separately in onDestroy.
     */
    private void clearInterstitials() {
        playStarted = false;

        if (null != admobInterstitial) {
            admobInterstitial.setAdListener(null);
        }
        if (null != mopubInterstitial) {
            mopubInterstitial.setInterstitialAdListener(null);
        }
    }

    /**
     * Decides whether an interstitial is due: ads must be enabled, at least one provider
     * configured, and the selected country must pass the include and exclude lists.
     */
    private boolean shouldShowInterstitial() {
        if (adsDisabled) return false;

        String admobAdId = app.getStringConfig("AM_INTERSTITIAL_UNIT_ID", "SGA_");
        String fbAdId = app.getStringConfig("FB_INTERSTITIAL_PLACEMENT_ID", "SGA_");
        String mopubAdId = app.getStringConfig("MP_INTERSTITIAL_UNIT_ID", "SGA_");
        long inmobiAdId = app.getLongConfig("IM_INTERSTITIAL_PLACEMENT_ID", "SGA_");
        String bannerOrder = app.getStringConfig("BANNER_INTERSTITIAL_ORDER", "SGA_");

        boolean admobOk = !TextUtils.isEmpty(admobAdId);
        // The Facebook placement counts only on API 17 and above.
        boolean fbOk = !TextUtils.isEmpty(fbAdId)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        boolean mopubOk = !TextUtils.isEmpty(mopubAdId);
        boolean inmobiOk = inmobiAdId != 0;
        boolean bannerOk = !TextUtils.isEmpty(bannerOrder);
        // With no provider or banner order configured, nothing can be shown.
        if (!admobOk && !fbOk && !mopubOk && !inmobiOk && !bannerOk) return false;

        String country = app.getCountryCodeSelected();

        // A non-empty include list requires a country that occurs in it as a plain substring, e.g.
        // "AT" passes for "DE,AT"; an empty country fails.
        String include = app.getStringConfig("STATION_INTERSTITIAL_INCLUDE", "SGA_");
        if (!TextUtils.isEmpty(include)) {
            if (TextUtils.isEmpty(country) || !include.contains(country)) return false;
        }

        // A non-empty exclude list rejects a country found in it, and also an empty country.
        String exclude = app.getStringConfig("STATION_INTERSTITIAL_EXCLUDE", "SGA_");
        if (!TextUtils.isEmpty(exclude)) {
            if (TextUtils.isEmpty(country) || exclude.contains(country)) return false;
        }

        return true;
    }

    /**
     * Starts the ad chain when an ad is due and app allows one now.
     */
    void onPlaying() {
        if (shouldShowInterstitial() && app.canShowInterstitial()) {
            // Starting from NONE makes getNextInterstitial begin at the first entry of the order;
            // the reason text is only logged.
            onInterstitialAdFailedToLoad(InterstitialType.NONE.key, 0, "loading...");
        }
    }

    /**
     * NONE is what the chain reports when it runs out of entries, so no show is recorded for it.
     */
    void onInterstitialAdShow(String order) {
        Crashlytics.log(Log.VERBOSE, TAG, "_onInterstitialAdShow: " + order);
        if (InterstitialType.NONE.key.equals(order)) return;

        app.recordInterstitialShown();
        // With the skip flag set, the entry just shown is passed over once in the next walk
        // through the order.
        if (app.getBoolConfig("AD_BANNER_SKIP_TYPE")) {
            skippedInterstitial = order;
        }
    }

    void onInterstitialAdClosed(String order) {
        Crashlytics.log(Log.VERBOSE, TAG, "_onInterstitialAdClosed: " + order);
    }

    /**
     * Returns the first usable entry after currentInterstitial, with its type, or null. For
     * example, with order "A,B,C", current "A" and skippedInterstitial "B": A is found at 0, B is
     * dropped and the skip cleared, and C is returned.
     */
    private Pair<InterstitialType, String> getNextInterstitial(String currentInterstitial) {
        InterstitialType nextInterstitialType = InterstitialType.NONE;
        String nextInterstitial = null;
        int current = -1;
        // From NONE the search starts at index 0; a current entry not in the order leaves current
        // at the length, so null is returned.
        if (!InterstitialType.NONE.key.equals(currentInterstitial)) {
            for (current = 0; current < interstitialOrder.length; ++current) {
                if (TextUtils.equals(interstitialOrder[current], currentInterstitial)) break;
            }
        }
        for (int i = current + 1; i < interstitialOrder.length; ++i) {
            try {
                nextInterstitialType = InterstitialType.fromValue(interstitialOrder[i]);
                nextInterstitial = interstitialOrder[i];
                // Hitting the skipped entry clears the skip and moves on; if it was the last
                // entry, the result is null.
                if (!nextInterstitial.equals(skippedInterstitial)) {
                    break;
                }
                nextInterstitialType = InterstitialType.NONE;
                skippedInterstitial = null;
            } catch (IllegalArgumentException e) {
                Crashlytics.log(Log.WARN, TAG, "_getNextInterstitial: IllegalArgumentException: " + e.getMessage());
                Log.w(TAG, e);
            }
        }

        if ((nextInterstitialType == InterstitialType.NONE) || TextUtils.isEmpty(nextInterstitial)) {
            return null;
        }

        return Pair.create(nextInterstitialType, nextInterstitial);
    }

    /**
     * Returns the first order entry of the given type whose config value equals value, or the
     * type's own key when none matches.
     */
    String findOrderByType(InterstitialType type, String value) {
        for (String order : interstitialOrder) {
            try {
                if (InterstitialType.fromValue(order) != type) continue;
                if (TextUtils.equals(app.getStringConfig(order, "SGA_"), value)) {
                    return order;
                }
            } catch (IllegalArgumentException e) {
                Crashlytics.log(Log.WARN, TAG, "_detectInterstitialType: IllegalArgumentException: " + e.getMessage());
                Log.w(TAG, e);
            }
        }
        return type.key;
    }

    /**
     * Tries the entry after order: an entry with an empty config value, a provider without a
     * listener, or a load that throws moves on to the one after. The walk ends when a load starts,
     * when the banner activity opens, or when getNextInterstitial returns null.
     */
    final void onInterstitialAdFailedToLoad(String order, int code, String reason) {
        Crashlytics.log(Log.VERBOSE, TAG, "_onInterstitialAdFailedToLoad: " + order
            + " (" + code + ": " + reason + ")");

        Pair<InterstitialType, String> next = getNextInterstitial(order);
        if (next == null) {
            Log.v(TAG, "_onInterstitialAdFailedToLoad: " + order + "; next null");
            // Reports the end of the chain as NONE, which onInterstitialAdShow ignores.
            onInterstitialAdShow(InterstitialType.NONE.key);
            return;
        }

        InterstitialType nextInterstitialType = next.first;
        String nextInterstitial = next.second;

        String nextInterstitialKey = app.getStringConfig(nextInterstitial, "SGA_");
        if (TextUtils.isEmpty(nextInterstitialKey)) {
            onInterstitialAdFailedToLoad(nextInterstitial, 0, "no value");
            return;
        }

        Crashlytics.log(Log.VERBOSE, TAG, "_onInterstitialAdFailedToLoad: " + order
            + "; next " + nextInterstitialType + "/" + nextInterstitial + "/" + nextInterstitialKey);
        switch (nextInterstitialType) {
        case AM_INTERSTITIAL: // AdMob
            if (null != admobListener) {
                boolean loadingStarted = false;
                try {
                    // The old AdMob object's listener is removed so it cannot report into the new
                    // attempt.
                    if (null != admobInterstitial) {
                        admobInterstitial.setAdListener(null);
                    }
                    admobInterstitial = new InterstitialAd(this);
                    admobInterstitial.setAdUnitId(nextInterstitialKey);
                    admobInterstitial.setAdListener(admobListener);
                    AdRequest request = new AdRequest.Builder().build();
                    admobInterstitial.loadAd(request);
                    loadingStarted = true;
                } catch (Throwable e) {
                    Log.w(TAG, e);
                }

                // If creating or loading the ad threw, the chain falls through to the next entry.
                if (loadingStarted) return;
            }
            break;
        case BANNER_INTERSTITIAL: // own banner interstitial
            // The banner activity gets the config value; its result returns through
            // onActivityResult, which records the show.
            Intent intent = new Intent(this, InterstitialActivity.class);
            intent.putExtra("com.renvezo.radiobox.ads.InterstitialActivity.KEY_BANNER_ORDER", nextInterstitialKey);
            if (pagerAdapter != null) {
                boolean skipType = app.getBoolConfig("AD_BANNER_SKIP_TYPE");
                AdType defaultAdType = pagerAdapter.getAboutAds();
                // With the skip flag set, the adapter's own ad type is passed so the banner screen
                // can leave it out.
                if (skipType && defaultAdType != null) {
                    intent.putExtra("com.renvezo.radiobox.ads.InterstitialActivity.KEY_SKIP_BANNER_TYPE",
                        defaultAdType.prefix);
                }
            }
            startActivityForResult(intent, REQUEST_INTERSTITIAL_ACTIVITY);
            return;
        case MP_INTERSTITIAL: // MoPub
            if (null != mopubListener) {
                // The previous MoPub object is detached and destroyed before a new one is created
                // for the new unit id.
                if (null != mopubInterstitial) {
                    mopubInterstitial.setInterstitialAdListener(null);
                    mopubInterstitial.destroy();
                }
                mopubUnitId = nextInterstitialKey;
                boolean loadingStarted = false;
                try {
                    mopubInterstitial = new MoPubInterstitial(this, mopubUnitId);
                    mopubInterstitial.setInterstitialAdListener(mopubListener);
                    mopubInterstitial.load();
                    loadingStarted = true;
                } catch (Throwable e) {
                    Log.w(TAG, e);
                }

                if (loadingStarted) return;
            }
            break;
        case IM_INTERSTITIAL: // InMobi
            if (null != inmobiListener) {
                // The config value is parsed as a number to form the placement id.
                inmobiPlacementId = nextInterstitialKey;
                inmobiInterstitial = new InMobiInterstitial(this,
                    Long.parseLong(inmobiPlacementId), inmobiListener);
                inmobiInterstitial.load();
                return;
            }
            break;
        default:
            break;
        }

        //move to next popup
        onInterstitialAdFailedToLoad(nextInterstitial, 0, "try next...");
    }

    /**
     * Flips the star for the current station and logs the toggle either way.
     */
    public void toggleStarred() {
        if (station == null) return;

        // While this station is the session's item, the change goes through the session as a heart
        // rating, so the session applies it.
        if (getPlaybackPair(stationId) != null) {
            RatingCompat rating = RatingCompat.newHeartRating(!station.starred);
            mediaController.getTransportControls().setRating(rating);
        } else {
            // Otherwise the current station object is captured, so the background update and the
            // optional sync stay with that station even if this.station changes meanwhile.
            Station station = this.station;
            Runnable runnable = () -> {
                boolean starred = !station.starred;
                station.setStarred(starred, this);
                if (app.isSyncEnabled()) {
                    JobService.enqueue(this, Worker.toggleStarredIntent(station._id, starred));
                }
            };
            new Thread(runnable).start();
        }

        Bundle params = new Bundle();
        params.putString("content_type", "toggleStarred");
        params.putString("item_id", String.valueOf(stationId));
        app.getAnalytics().logEvent("select_content", params);
    }
}
