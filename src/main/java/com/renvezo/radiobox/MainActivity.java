/*
 * Home screen of the radio app. It hosts a tabbed ViewPager driven by MainPagerAdapter and a
 * SearchView whose normalized text is pushed into that adapter. A floating button mirrors the
 * PlaybackService session through a MediaBrowserCompat and MediaControllerCompat pair. ACTION_VIEW
 * links, notification extras and local country-chosen broadcasts update the selected location and
 * the page titles. The browser connects in onStart, and the connection callback calls
 * onBrowserConnected, which builds the controller and replays the current metadata and state into
 * mediaCallback. onStop tears the controller down again, and the search text in query survives
 * recreation through the saved-instance bundle.
 */
package com.renvezo.radiobox;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteDiscoveryFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renvezo.radiobox.billing.BillingHelper;
import com.renvezo.radiobox.billing.BillingResult;
import com.renvezo.radiobox.billing.SetupFinishedListener;
import com.renvezo.radiobox.listadapters.MainPagerAdapter;
import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Country;
import com.renvezo.radiobox.model.Region;
import com.renvezo.radiobox.player.PlaybackService;
import android.support.v4.view.ViewPager;
import com.onlineradiobox.app.R;

import java.util.List;

/**
 * The activity is its own listener for search text, suggestions and close, for tab and click
 * events, and for the end of billing setup.
 */
public class MainActivity
    extends AppCompatActivity
    implements SearchView.OnQueryTextListener,
               SearchView.OnSuggestionListener,
               SearchView.OnCloseListener,
               View.OnClickListener,
               OnTabSelectedListener,
               SetupFinishedListener
{
	private static final String TAG = "MainActivity";
	/**
	 * Bundle key under which onSaveInstanceState stores query and onCreate reads it back.
	 */
	private static final String KEY_QUERY = "com.renvezo.radiobox.MainActivity.KEY_QUERY";
	private static final String DISCOVERY_FRAGMENT_TAG = "com.renvezo.radiobox.MainActivity.DiscoveryFragment";
	/**
	 * Action matched by countryChosenFilter and checked again in handleBroadcast before any title
	 * is changed.
	 */
	private static final String ACTION_COUNTRY_CHOSEN = "com.renvezo.radiobox.Worker.ACTION_COUNTRY_CHOSEN";

	Application app;

	/**
	 * Limited to routes offering remote playback; the same selector is given to the discovery
	 * fragment and to the cast menu button.
	 */
	private final MediaRouteSelector mediaRouteSelector;
	MediaBrowserCompat mediaBrowser;
	/**
	 * Null until the browser connects and again after onStop, so every reader checks it before
	 * use.
	 */
	MediaControllerCompat mediaController;
	private ActionBar actionBar;
	private FloatingActionButton fab;
	private ImageView loadingIcon;
	MainPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Kept trimmed by applyQuery, with blank text stored as null, so one comparison decides
	 * whether the adapter must reload.
	 */
	private String query;
	private SearchView searchView;
	private Handler handler;
	private LocalBroadcastManager broadcastManager;
	private final IntentFilter countryChosenFilter;
	private final BroadcastReceiver countryChosenReceiver;
	private BillingHelper billingHelper;

	/**
	 * One instance is reused for every controller, which lets onBrowserConnected and onStop
	 * unregister exactly what was registered.
	 */
	final MainMediaCallback mediaCallback;

	/**
	 * The final fields are built here instead of in onCreate; the receiver and the media callback
	 * both keep a reference to this activity.
	 */
	public MainActivity() {
		MediaRouteSelector.Builder selectorBuilder = new MediaRouteSelector.Builder();
		selectorBuilder.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
		mediaRouteSelector = selectorBuilder.build();
		countryChosenFilter =
			new IntentFilter(ACTION_COUNTRY_CHOSEN);
		countryChosenReceiver = new MainActivityReceiver(this);
		mediaCallback = new MainMediaCallback(this);
	}

	/**
	 * Builds a back stack so Back walks up the hierarchy. With countryId 5 and askRegion true,
	 * Continents, Countries and Regions start together with Regions on top. A countryId of 0 or
	 * less opens only Continents. The continent id comes from the app's current country, not from
	 * countryId.
	 */
	private void openBrowseScreens(int countryId, boolean askRegion)
	{
		// Continents
		Intent intent1 = new Intent(this, ContinentsActivity.class);

		if (countryId > 0) {
			// Continents > Countries
			int continentId = app.getCountryContinent();
			Intent intent2 = new Intent(this, CountriesActivity.class);
			intent2.putExtra(
				"com.renvezo.radiobox.CountriesActivity.KEY_CONTINENT_ID", continentId);
			if (askRegion) {
				// Continents > Countries > Regions
				Intent intent3 = new Intent(this, RegionsActivity.class);
				intent3.putExtra(
					"com.renvezo.radiobox.RegionsActivity.KEY_COUNTRY_ID", countryId);
				startActivities(new Intent[] {intent1, intent2, intent3});
			}
			else
				startActivities(new Intent[] {intent1, intent2});
		}
		else
			startActivity(intent1);
	}

	/**
	 * Any earlier controller is unregistered first so the callback is never attached twice. The
	 * current metadata and state are then replayed so the button and title update without waiting
	 * for a change. On RemoteException only a warning is logged and mediaController stays null.
	 */
	void onBrowserConnected()
	{
		if (mediaController != null) {
			mediaController.unregisterCallback(mediaCallback);
			mediaController = null;
		}
		try {
			MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
			mediaController = new MediaControllerCompat(this, token);
			mediaController.registerCallback(mediaCallback);
			mediaCallback.onMetadataChanged(mediaController.getMetadata());
			mediaCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
		} catch (RemoteException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Ignored while the activity is finishing, or when no country is selected (id 0). An empty
	 * country name leaves the titles untouched, and the ask-region extra opens the browse screens
	 * down to the region list.
	 */
	void handleBroadcast(Intent intent)
	{
		if (isFinishing())
			return;
		String action = intent.getAction();
		Log.v(TAG, "_onReceiveBroadcast: " + action);
		if (action != null && pagerAdapter != null &&
				ACTION_COUNTRY_CHOSEN.equals(action) &&
				app.getCountryId() > 0)
		{
			String countryName = intent.getStringExtra(
					"com.renvezo.radiobox.Worker.KEY_COUNTRY_NAME");
			if (!TextUtils.isEmpty(countryName)) {
				pagerAdapter.setCountryName(countryName);
				pagerAdapter.setTitle(countryName);
			}
			if (intent.getBooleanExtra("com.renvezo.radiobox.Worker.KEY_ASK_REGION", false))
				openBrowseScreens(app.getCountryId(), true);
		}
	}

	/**
	 * Normalizes and deduplicates the text: " rock " becomes "rock" and "   " becomes null. If the
	 * result equals the stored query (TextUtils.equals treats two nulls as equal), nothing is sent
	 * to the adapter. preview marks text still being typed, as opposed to submitted text.
	 */
	private void applyQuery(String newQuery, boolean preview)
	{
		if (newQuery != null)
		{
			newQuery = newQuery.trim();
			if (newQuery.isEmpty())
				newQuery = null;
		}
		if (TextUtils.equals(query, newQuery))
			return;
		query = newQuery;
		if (pagerAdapter != null)
			pagerAdapter.setQuery(query, preview);
	}

	/**
	 * Handles only ACTION_SEARCH: the text is saved to suggestion history and applied as a final,
	 * non-preview query.
	 */
	private void handleSearchIntent(Intent intent)
	{
		String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action))
		{
			Log.d(TAG, "SEARCH: " + intent.toString());
			String query = intent.getStringExtra(SearchManager.QUERY);
			SuggestionProvider.saveQuery(this, query);
			applyQuery(query, false);
		}
	}

	/**
	 * Prefers the media id of the session's metadata and falls back to the app's stored station.
	 * For example "42" gives 42, while an empty id or "0" falls through to app.getStationId().
	 */
	private int currentStationId()
	{
		if (mediaController != null)
		{
			MediaMetadataCompat metadata =
					mediaController.getMetadata();
			if (metadata != null) {
				String stationIdStr = metadata.getString(
						MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
				if (!TextUtils.isEmpty(stationIdStr)) {
					int stationId = Integer.parseInt(stationIdStr);
					if (stationId > 0)
						return stationId;
				}
			}
		}
		return app.getStationId();
	}

	/**
	 * A transparent colour means the button is hidden. With no station the button is hidden.
	 * Stopped, paused and none show the stop colour and a static icon. Playing starts the animated
	 * drawable. Buffering keeps the orange colour and sets loading. Error shows the error colour.
	 * Any other state hides the button.
	 */
	@SuppressLint({"NewApi", "RestrictedApi"})
	final void updateFab()
	{
		boolean loading = false;
		int color = android.R.color.transparent;
		int stationId = currentStationId();
		if (stationId > 0)
		{
			color = R.color.mainOrange;
			int rawState = PlaybackStateCompat.STATE_NONE;
			if (mediaController != null)
			{
				PlaybackStateCompat playbackState = mediaController.getPlaybackState();
				if (playbackState != null)
					rawState = playbackState.getState();
			}
			switch (rawState)
			{
			case PlaybackStateCompat.STATE_NONE:
			case PlaybackStateCompat.STATE_STOPPED:
			case PlaybackStateCompat.STATE_PAUSED:
				color = R.color.mainFabBgStopped;
				fab.setImageResource(R.drawable.eb_f0);
				break;
			case PlaybackStateCompat.STATE_PLAYING:
				fab.setImageResource(R.drawable.animation_playing);
				((AnimationDrawable) fab.getDrawable()).start();
				break;
			case PlaybackStateCompat.STATE_BUFFERING:
				loading = true;
				break;
			case PlaybackStateCompat.STATE_ERROR:
				color = R.color.mainFabBgError;
				fab.setImageResource(R.drawable.ic_sync_problem);
				break;
			default:
				color = android.R.color.transparent;
				break;
			}
		}
		if (color == android.R.color.transparent) {
			if (loadingIcon != null)
				loadingIcon.setVisibility(View.GONE);
			fab.setVisibility(View.INVISIBLE);
		}
		else {
			fab.setBackgroundTintList(ContextCompat.getColorStateList(this, color));
			fab.setVisibility(View.VISIBLE);
		}
		// loadingIcon is only found below Lollipop; otherwise the rotation runs on the button
		// itself. The getAnimation() null check stops each update during buffering from restarting
		// the spin.
		if (loadingIcon != null)
		{
			if (!loading) {
				loadingIcon.setVisibility(View.GONE);
				loadingIcon.clearAnimation();
			}
			else if (loadingIcon.getAnimation() == null)
			{
				// Clears the button image so only the spinning icon shows on top of it.
				fab.setImageResource(android.R.color.transparent);
				loadingIcon.setVisibility(View.VISIBLE);
				loadingIcon.startAnimation(AnimationUtils.loadAnimation(
						this, R.anim.rotate_center));
			}
		}
		else
		{
			if (!loading)
				fab.clearAnimation();
			else if (fab.getAnimation() == null)
			{
				fab.setImageResource(R.drawable.ic_sync);
				fab.startAnimation(AnimationUtils.loadAnimation(
						this, R.anim.rotate_center));
			}
		}
	}

	/**
	 * With a controller holding both state and metadata and a non-empty display subtitle, that
	 * subtitle becomes the title and the state text from PlaybackService.getStateText becomes the
	 * subtitle. Every other case falls back to the app title with no subtitle.
	 */
	final void updateTitle()
	{
		if (actionBar == null) return;
		CharSequence title = null;
		if (mediaController != null)
		{
			PlaybackStateCompat playbackState =
					mediaController.getPlaybackState();
			MediaMetadataCompat metadata =
					mediaController.getMetadata();
			if (playbackState != null && metadata != null)
			{
				title = metadata.getString(
						MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
				if (!TextUtils.isEmpty(title)) {
					actionBar.setTitle(title);
					title = PlaybackService.getStateText(
							this, playbackState, metadata.getString(
							MediaMetadataCompat.METADATA_KEY_TITLE));
					actionBar.setSubtitle(title);
					return;
				}
			}
		}
		actionBar.setTitle(R.string.appTitle);
		actionBar.setSubtitle(null);
	}

	/**
	 * The search intent is handled before the saved query is restored, so on recreation the saved
	 * value wins. The pager adapter is built only after that, with the resulting query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Intent intent = getIntent();
		Log.v(TAG, "onCreate: " +
				(intent == null ? "null" : intent.toString()) + " " +
				(savedInstanceState == null ? "null" : savedInstanceState.toString()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Typing while no view takes the keys starts a local search.
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		app = (Application) getApplication();
		handler = new Handler();
		// Created here but connected only in onStart; the connection callbacks lead to
		// onBrowserConnected.
		mediaBrowser = new MediaBrowserCompat(
				this, new ComponentName(
                this, PlaybackService.class),
                new MainConnectionCallbacks(this),
                null);

		//region: setup actionBar
		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setElevation(0);
			// No controller exists yet, so this sets the app title.
			updateTitle();
		}
		//endregion

		if (intent != null)
			handleSearchIntent(intent);
		if (savedInstanceState != null) {
			query = savedInstanceState.getString(KEY_QUERY);
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		FragmentManager fragmentManager = getSupportFragmentManager();
		pagerAdapter = new MainPagerAdapter(fragmentManager, viewPager, query);
		viewPager.setAdapter(pagerAdapter);

		//region: setup tabs
		TabLayout slidingTabLayout =
				(TabLayout) findViewById(R.id.slidingTabs);
		slidingTabLayout.setupWithViewPager(viewPager);
		slidingTabLayout.addOnTabSelectedListener(this);
		// Opens Favorites (page 1) only when stars exist, the launch is not a deep link, the
		// country-page extra is absent and the config asks for it.
		if (app.getStarredCount() > 0 && intent != null &&
				!Intent.ACTION_VIEW.equals(intent.getAction()) &&
				!intent.getBooleanExtra("com.renvezo.radiobox.MainActivity.KEY_COUNTRY_PAGE", false) &&
				app.getBoolConfig("STARRED_BY_DEFAULT"))
			viewPager.setCurrentItem(1);//Favorites
		//endregion

		//region: setup FAB
		fab = (FloatingActionButton) findViewById(R.id.mainFab);
		fab.setOnClickListener(this);
		// Below Lollipop a separate spinning icon is used; from Lollipop on loadingIcon stays null
		// and updateFab rotates the button itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			loadingIcon = (ImageView) findViewById(R.id.loadingIcon);
			loadingIcon.setOnClickListener(this);
		}
		// The controller is still null, so the button reflects app.getStationId() until the
		// session connects.
		updateFab();
		//endregion

		//region: setup broadcastManager
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered for the whole life of the activity and unregistered in onDestroy, so
		// broadcasts arrive even while it is stopped.
		broadcastManager.registerReceiver(countryChosenReceiver, countryChosenFilter);
		//endregion

		if (savedInstanceState == null)
		{
			if (intent != null &&
					Intent.ACTION_VIEW.equals(intent.getAction()))
			{
				Uri data = intent.getData();
				Log.v(TAG, "ACTION_VIEW: " + data);
				if (data != null) {
					// The first path segment is a country code; an optional second segment is an
					// alias. A second segment such as "north-" is looked up as region alias
					// "north", while "paris" is looked up as a city alias.
					List<String> path = data.getPathSegments();
					if (path != null && path.size() >= 1) {
						int countryId = app.getCountryIdByCode(path.get(0));
						if (countryId > 0) {
							app.selectCountry(countryId);
							// Only exactly two segments resolve a region or city; one segment or
							// three or more keep just the selected country.
							if (path.size() == 2)
							{
								String param = path.get(1);
								if (!TextUtils.isEmpty(param))
								{
									// a trailing "-" marks a region alias, otherwise it is a city alias
									if (param.endsWith("-"))
									{
										Cursor cursor = getContentResolver().query(
												Database.buildUri("region"), new String[]{"_id"},
												"alias = ?",
												new String[]{param.substring(
														0, param.length() - 1)}, null);
										if (cursor != null) {
											try {
												if (cursor.moveToNext()) {
													int id = cursor.getInt(0);
													// The region id is stored with city 0, so the title
													// code below falls back to the region name.
													app.setLocation(countryId, id, 0);
													Log.v(TAG, "ACTION_VIEW: region " +
															path.get(0) + "; id " + id);
												}
											} finally {
												// The cursor is closed in finally even if reading
												// the row throws.
												cursor.close();
											}
										}
									}
									else
									{
										Cursor cursor = getContentResolver().query(
												Database.buildUri("city"), new String[]{"_id"},
												"alias = ?",
												new String[]{param}, null);
										if (cursor != null) {
											try {
												if (cursor.moveToNext()) {
													int id = cursor.getInt(0);
													// The city id is stored with region 0.
													app.setLocation(countryId, 0, id);
													Log.v(TAG, "ACTION_VIEW: city " +
															path.get(0) + "; id " + id);
												}
											} finally {
												cursor.close();
											}
										}
									}
								}
							}
							else {
								Log.v(TAG, "ACTION_VIEW: country " +
										path.get(0) + "; id " + countryId);
							}
						}
					}
				}
			}

			// Landing on Favorites triggers the same starred refresh that selecting that tab does.
			if (viewPager.getCurrentItem() == 1 && app.isStarredUpdateNeeded(false))
				JobService.enqueue(this, Worker.updateStarredIntent());

			app.onFirstCreate();

			app.onFirstCreateDone();
			// The token job is enqueued on every first creation until the app records the token as
			// sent.
			if (!app.isFcmTokenSent())
				JobService.enqueue(this, Worker.fcmTokenIntent());

			if (intent != null)
			{
				// A notification key is reported to analytics as a present_offer event.
				String gcmNotificationKey = intent.getStringExtra(
						"gcm_notification_key");
				if (!TextUtils.isEmpty(gcmNotificationKey))
				{
					Log.v(TAG, "onCreate: GCM_NOTIFICATION_KEY: " + gcmNotificationKey);
					Bundle params = new Bundle();
					params.putString("item_id", gcmNotificationKey);
					params.putString("item_name", gcmNotificationKey);
					params.putString("item_category", "notification");
					app.getAnalytics().logEvent("present_offer", params);
				}

				// A numeric station id opens the station pages. The autoPlay text goes through
				// Boolean.parseBoolean, so only "true" in any letter case starts playback, and
				// without it the extra is not set. A non-numeric id is skipped silently.
				String gcmStationId = intent.getStringExtra(
						"gcm_stationId");
				if (!TextUtils.isEmpty(gcmStationId)) {
					try {
						int stationId = Integer.parseInt(gcmStationId);
						String gcmAutoPlay = intent.getStringExtra(
								"gcm_autoPlay");
						Log.v(TAG, "onCreate: GCM_STATION_ID: " + stationId +
								"; autoPlay: " + gcmAutoPlay);
						Intent detailsIntent = new Intent(this, StationPagesActivity.class);
						detailsIntent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", stationId);
						if (!TextUtils.isEmpty(gcmAutoPlay))
							detailsIntent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_AUTO_START", Boolean.parseBoolean(gcmAutoPlay));
						startActivity(detailsIntent);
					} catch (NumberFormatException ignore) {
					}
				}
			}
		}

		// Title precedence is city, then region, then country name. The country name is also given
		// to the adapter on its own.
		String countryName = null;
		if (app.getCountryId() > 0)
		{
			Country country = Database.getTables().get(
				Database.buildUriWithId("country", app.getCountryId()),
				Country.class, this);
			if (country != null)
			{
				String name = country.getDisplayName();
				if (name != null && !name.isEmpty())
				{
					countryName = name;
					pagerAdapter.setCountryName(countryName);
				}
			}
		}
		if (app.getCityId() > 0) {
			City city = Database.getTables().get(
				Database.buildUriWithId("city", app.getCityId()),
				City.class, this);
			if (city != null)
				pagerAdapter.setTitle(city.name);
		}
		else if (app.getRegionId() > 0) {
			Region region = Database.getTables().get(
				Database.buildUriWithId("region", app.getRegionId()),
				Region.class, this);
			if (region != null)
				pagerAdapter.setTitle(region.name);
		}
		else if (countryName != null)
			pagerAdapter.setTitle(countryName);

		app.onMainActivityCreated();

		// Setup runs asynchronously and reports back through onSetupFinished.
		billingHelper = new BillingHelper(this, null);
		billingHelper.startSetup(this);

		// Looked up by tag so a recreated activity reuses the retained fragment instead of adding
		// a second one; the new selector instance is set on either path.
		MediaRouteDiscoveryFragment discoveryFragment =
		        (MediaRouteDiscoveryFragment) fragmentManager.findFragmentByTag(DISCOVERY_FRAGMENT_TAG);
		if (discoveryFragment == null) {
			discoveryFragment = new MediaRouteDiscoveryFragment();
            discoveryFragment.setRouteSelector(mediaRouteSelector);
            FragmentTransaction transaction =
                    fragmentManager.beginTransaction();
			transaction.add(discoveryFragment, DISCOVERY_FRAGMENT_TAG);
			transaction.commit();
		} else
			discoveryFragment.setRouteSelector(mediaRouteSelector);
	}

	/**
	 * Restores a saved query into an expanded search view. The listeners are set first, so
	 * setQuery fires a text change, but applyQuery finds it equal to query and does nothing;
	 * clearFocus keeps the keyboard closed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);

		//region: setup searchView
		MenuItem searchMenuItem = menu.findItem(R.id.actionSearch);
		searchView = (SearchView) searchMenuItem.getActionView();
		SearchManager searchManager = (SearchManager)
				getSystemService(SEARCH_SERVICE);
		if (searchManager != null) {
			try {
				searchView.setSearchableInfo(
						searchManager.getSearchableInfo(getComponentName()));
			} catch (Resources.NotFoundException e) {
				Log.w(TAG, e);
			}
		}
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);
		searchView.setOnCloseListener(this);

		if (!TextUtils.isEmpty(query)) {
            searchMenuItem.expandActionView();
            searchView.setIconified(false);
            searchView.setQuery(query, false);
            searchView.clearFocus();
        }
		//endregion

		if (!TextUtils.isEmpty(BuildSettings.FIXED_LOCATION)) {
			MenuItem item = menu.findItem(R.id.actionLocation);
			item.setEnabled(false);
			item.setVisible(false);
		}

		// The purchase item is shown only when a no-ad product is configured and the user does not
		// already have no-ad.
		if (!TextUtils.isEmpty(app.getStringConfigDefault("PRODUCT_NOAD_SKU")) &&
			!app.isNoAd())
			menu.findItem(R.id.actionPurchase).setVisible(true);

		// The cast button shares the remote-playback selector with the discovery fragment.
		if (app.getBoolConfig("CAST_ENABLED")) {
			MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
			mediaRouteMenuItem.setVisible(true);
			ActionProvider menuItemActionProvider =
					MenuItemCompat.getActionProvider(mediaRouteMenuItem);
			((MediaRouteActionProvider) menuItemActionProvider).setRouteSelector(mediaRouteSelector);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.v(TAG, "onOptionsItemSelected: " + item.toString());
		int id = item.getItemId();

		// Opens the browse stack for the current country without the region step and logs the tap.
		// super is called for every item.
		if (id == R.id.actionLocation)
		{
			openBrowseScreens(app.getCountryId(), false);
			Bundle params = new Bundle();
			params.putString("content_type", "countryMenu");
			params.putString("item_id", "countryMenu");
			app.getAnalytics().logEvent("select_content", params);
		}
		else if (id == R.id.actionPurchase) {
			startActivity(new Intent(this, PurchaseActivity.class));
			Bundle params = new Bundle();
			params.putString("content_type", "purchaseMenu");
			params.putString("item_id", "purchaseMenu");
			app.getAnalytics().logEvent("select_content", params);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the normalized query, possibly null, for onCreate to read back.
		outState.putString(KEY_QUERY, query);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only search intents are acted on; other new intents do not change this screen.
		handleSearchIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and billing disposed here because both were set up in
		// onCreate.
		broadcastManager.unregisterReceiver(countryChosenReceiver);
		billingHelper.dispose();
		super.onDestroy();
	}

	/**
	 * On IllegalStateException it logs, then calls disconnect() and connect() once. A second failure propagates.
	 */
	@Override
	protected void onStart() {
		// connect() throws IllegalStateException unless the browser is disconnected; disconnect()
		// resets it before the retry.
		super.onStart();
		try {
			mediaBrowser.connect();
		} catch (IllegalStateException e) {
			Log.w(TAG, e);
			Crashlytics.logException(e);
			mediaBrowser.disconnect();
			mediaBrowser.connect();
		}
	}

	@Override
	protected void onStop()
	{
		// The callback is detached before disconnecting so no session updates reach a stopped
		// activity. A RuntimeException from disconnect is logged and swallowed so super.onStop
		// still runs.
		if (mediaController != null) {
			mediaController.unregisterCallback(mediaCallback);
			mediaController = null;
		}
		try {
			mediaBrowser.disconnect();
		}
		catch (RuntimeException e) {
			Log.w(TAG, e);
			Crashlytics.logException(e);
		}
		super.onStop();
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		Log.v(TAG, "onTabReselected: #" + tab.getPosition() + ": " + tab.getText());
		Bundle params = new Bundle();
		params.putString("content_type", "reSlidingTabs");
		params.putString("item_id", String.valueOf(tab.getPosition()));
		app.getAnalytics().logEvent("select_content", params);
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// Keeps the pager in step with the tab. Selecting Favorites (position 1) enqueues a
		// starred refresh when one is due.
		int position = tab.getPosition();
		Log.v(TAG, "onTabSelected: #" + position + ": " + tab.getText());
		viewPager.setCurrentItem(position);
		if (position == 1 &&
				app.isStarredUpdateNeeded(false))
			JobService.enqueue(this, Worker.updateStarredIntent());
		Bundle params = new Bundle();
		params.putString("content_type", "slidingTabs");
		params.putString("item_id", String.valueOf(position));
		app.getAnalytics().logEvent("select_content", params);
	}

	@Override
	public boolean onClose() {
		Log.v(TAG, "onClose");
		applyQuery(null, false);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.v(TAG, "onQueryTextSubmit: " + query);
		SuggestionProvider.saveQuery(this, query);
		applyQuery(query, false);
		searchView.clearFocus();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Log.v(TAG, "onQueryTextChange: " + newText);
		if (pagerAdapter != null) {
			boolean wasExternal = pagerAdapter.isExternalSearchActive();
			applyQuery(newText, true);
			if (pagerAdapter.isExternalSearchActive() != wasExternal) {
				handler.post(() -> searchView.requestFocus());
			}
		}
		else
			applyQuery(newText, true);

		// hidden debug commands typed into the search field
		if ("?ok=0".equals(newText)) {
			app.setOkHttpDisabled(true);
			Toast.makeText(this, "OkHttp: disabled",
					Toast.LENGTH_SHORT).show();
		}
		else if ("?ok=1".equals(newText)) {
			app.setOkHttpDisabled(false);
			Toast.makeText(this, "OkHttp: enabled",
					Toast.LENGTH_SHORT).show();
		}
		else if ("?ok=-1".equals(newText)) {
			app.setOkHttpDisabled(null);
			Toast.makeText(this, "OkHttp: default",
					Toast.LENGTH_SHORT).show();
		}
		else if ("?crash".equals(newText))
			throw new RuntimeException("Crash by user");
		else if (newText != null && newText.startsWith("?loop="))
		{
			try {
				int loop = Integer.parseInt(newText.substring(6));
				if (loop > 1) {
					app.setLoopCount(loop);
					Toast.makeText(this, "Loop: set to " + loop,
							Toast.LENGTH_SHORT).show();
				}
				else if (loop < 0) {
					app.setLoopCount(null);
					Toast.makeText(this, "Loop: default",
							Toast.LENGTH_SHORT).show();
				}
				else {
					app.setLoopCount(loop);
					Toast.makeText(this, "Loop: disabled",
							Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException ignore) {
			}
		}

		// Returning false leaves the SearchView free to update its suggestions.
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		Log.v(TAG, "onSuggestionClick: " + position);
		CursorAdapter adapter =
				searchView.getSuggestionsAdapter();
		if (0 <= position && position < adapter.getCount()) {
			Cursor cursor = (Cursor) adapter.getItem(position);
			if (cursor == null)
				return false;
			String text = cursor.getString(
					cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
			searchView.setQuery(text, false);
			applyQuery(text, false);
			return true;
		} else
			return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		Log.v(TAG, "onSuggestionSelect: " + position + " redirect");
		onSuggestionClick(position);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.loadingIcon || id == R.id.mainFab) {
			Log.v(TAG, "onClick: mainFab");
			int stationId = currentStationId();
			if (stationId > 0) {
				Intent intent = new Intent(this, StationPagesActivity.class);
				intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", stationId);
				intent.putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_AUTO_START",
								app.getBoolConfig("START_AUTO_PLAY"));
				startActivity(intent);
			}
			else
				updateFab();
			Bundle params = new Bundle();
			params.putString("content_type", "mainFab");
			params.putString("item_id", String.valueOf(stationId));
			app.getAnalytics().logEvent("select_content", params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below Lollipop the play key is forwarded to the session; it counts as handled only when
		// the controller accepts it.
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY &&
			Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && mediaController != null &&
			mediaController.dispatchMediaButtonEvent(event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		// Inventory is queried only after a successful billing setup; a failed setup is ignored.
		if (result.isSuccess())
			billingHelper.queryInventory(null);
	}
}
