/*
 * Shows a station's playlist rows from the local database in a RecyclerView and switches between
 * loading, empty, error and list views. Station data arrives from arguments, saved state or
 * updateStation. updateData stores it and, once the activity is created, starts or restarts the
 * cursor loader. The loader callbacks swap the adapter's cursor and pick the view state. A local
 * broadcast receiver, registered from onActivityCreated until onDestroyView, marks the current
 * track in the adapter, and updateStation also queues a playlist fetch through WorkService when
 * the station changes.
 */
package com.renvezo.radiobox.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.WorkService;
import com.renvezo.radiobox.Worker;
import com.renvezo.radiobox.listadapters.PlaylistCursorAdapter;
import com.renvezo.radiobox.listadapters.StationActionListener;
import com.renvezo.radiobox.model.Playlist;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.util.DrawableDividerDecoration;
import com.onlineradiobox.app.R;

/**
 * A fragment showing the playlist of a station.
 */
public class StationBaseListFragment extends android.support.v4.app.Fragment implements StationActionListener,
		LoaderManager.LoaderCallbacks {
	/**
	 * Obtained once in onCreate; updateData uses it to look up, init or restart the loader with
	 * LOADER_ID.
	 */
	private LoaderManager loaderManager;
	protected RecyclerView stationList;
	private RecyclerView.LayoutManager layoutManager;
	private TextView emptyText;
	private ProgressBar progressBar;
	/**
	 * True from the activity-created callback until onDestroyView(). While it is false, updateData only stores
	 * the data and leaves the loader alone.
	 */
	private boolean isActivityCreated;
	/**
	 * The current query bundle, null until updateData or a state restore sets it; as built by
	 * requestStation and updateStation it holds only STATION_ID. TrackUpdateReceiver reads it
	 * directly to filter track broadcasts.
	 */
	protected Bundle stationData;
	/**
	 * The receiver is registered with this filter in onActivityCreated and unregistered in onDestroyView.
	 */
	private final IntentFilter filter = new IntentFilter("com.renvezo.radiobox.Worker.ACTION_PLAYLIST");
	/**
	 * Holds this fragment so it can read stationData and adapter when a track broadcast arrives.
	 */
	private final BroadcastReceiver trackReceiver = new TrackUpdateReceiver(this);
	private LocalBroadcastManager broadcastManager;

	/**
	 * The same id is used for every lookup, init and restart, so a single loader backs the list.
	 */
	private static final int LOADER_ID = 14;

	/**
	 * Created once in onCreate, so it outlives view recreation; package-private because
	 * TrackUpdateReceiver sets its current track.
	 */
	PlaylistCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("StationBaseListFragment", "onCreate: #" + LOADER_ID);

		loaderManager = LoaderManager.getInstance(this);
		// Starts with no cursor; onLoadFinished supplies the first one.
		adapter = new PlaylistCursorAdapter(getContext(), null);
		broadcastManager = LocalBroadcastManager.getInstance(requireContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_station_list_page, container,
				false);

		layoutManager = new LinearLayoutManager(getContext());

		stationList = (RecyclerView) view.findViewById(R.id.stationListView);
		stationList.setLayoutManager(layoutManager);

		stationList.addItemDecoration(new DrawableDividerDecoration(getContext(), R.drawable.line_divider));

		emptyText = (TextView) view.findViewById(R.id.noResults);

		progressBar = (ProgressBar) view.findViewById(R.id.progress);

		// Every new view starts with only the progress bar visible until onLoadFinished picks
		// another state.
		showState(ListState.LOADING);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Reattaches the same adapter to each newly inflated list.
		stationList.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.v("StationBaseListFragment", "onActivityCreated: #" + LOADER_ID);

		// Set before the updateData calls below, so they reach the loader instead of only storing
		// data.
		isActivityCreated = true;

		// A restored bundle takes priority over the one in the arguments. updateData is called
		// only when the arguments hold a KEY_DATA bundle, so a restored stationData on its own
		// does not start the loader.
		if (stationData == null && savedInstanceState != null)
			stationData = savedInstanceState.getBundle("com.renvezo.radiobox.fragment.StationBaseListFragment.KEY_DATA");

		Bundle args = getArguments();
		if (args != null) {
			Bundle stationBundle = args.getBundle("com.renvezo.radiobox.fragment.StationBaseListFragment.KEY_DATA");
			if (stationBundle != null) {
				if (stationData != null)
					updateData(stationData);
				else
					updateData(stationBundle);
			}
		}

		// Restores the highlighted track id that onSaveInstanceState wrote under this key.
		if (savedInstanceState != null)
			adapter.setCurrentTrackId(savedInstanceState.getLong("com.renvezo.radiobox.fragment.StationPlaylistFragment.KEY_TRACK_ID"));
		// Registered after the data is set, so a broadcast arriving now can already filter on
		// stationData.
		broadcastManager.registerReceiver(trackReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		broadcastManager.unregisterReceiver(trackReceiver);

		Log.v("StationBaseListFragment", "onDestroyView: #" + LOADER_ID);

		// From here on, updateData only stores the bundle until onActivityCreated runs again.
		isActivityCreated = false;

		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBundle("com.renvezo.radiobox.fragment.StationBaseListFragment.KEY_DATA", stationData);
		// layoutManager is null before onCreateView, and then no scroll state is saved.
		if (layoutManager != null)
			outState.putParcelable("com.renvezo.radiobox.fragment.StationBaseListFragment.KEY_STATE", layoutManager.onSaveInstanceState());
		outState.putLong("com.renvezo.radiobox.fragment.StationPlaylistFragment.KEY_TRACK_ID", adapter.getCurrentTrackId());
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Reapplies the scroll position saved under KEY_STATE; this runs after onActivityCreated,
		// when the list already has its adapter.
		if (savedInstanceState != null)
			layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable("com.renvezo.radiobox.fragment.StationBaseListFragment.KEY_STATE"));
	}

	/**
	 * False if either bundle is null. Only keys present in newData are compared, and the first
	 * mismatch stops the loop. STATION compares only _id, and a missing parcel counts as
	 * different. Example: stored {STATION_ID: 5} and new {STATION_ID: 5} match, while new
	 * {QUERY: "x"} does not, because the stored query is null.
	 */
	protected boolean isSameData(Bundle newData) {
		boolean isSame = (stationData != null && newData != null);
		if (isSame) {
			for (StationListKey key : StationListKey.values()) {
				if (newData.containsKey(key.key))
					switch (key) {
						case STATION_ID:
							// A missing key reads as 0 from getInt, so a stored bundle without
							// STATION_ID matches a new STATION_ID of 0.
							isSame = (stationData.getInt(key.key) == newData.getInt(key.key));
							break;
						case QUERY:
							isSame = TextUtils.equals(stationData.getString(key.key), newData.getString(key.key));
							break;
						case STATION:
							Station station1 = stationData.getParcelable(key.key);
							Station station2 = newData.getParcelable(key.key);
							isSame = (station1 != null && station2 != null && station1._id == station2._id);
							break;
						default:
							isSame = false;
							break;
					}
				if (!isSame) break;
			}
		}
		return isSame;
	}

	protected void updateData(Bundle data) {
		Log.v("StationBaseListFragment", "_updateData: #" + LOADER_ID);

		Bundle prevData = stationData;
		// The new bundle is stored before the check, so isSameData compares it with the previous
		// bundle passed in as prevData.
		stationData = data;

		if (isActivityCreated) {
			// Example: with stored {STATION_ID: 5}, new {STATION_ID: 7} and an existing loader,
			// the spinner shows and the loader restarts with 7. With an equal bundle, initLoader
			// keeps the existing loader and its result.
			if (loaderManager.getLoader(LOADER_ID) != null && !isSameData(prevData)) {
				// if loader exists and old & new data have different values
				showState(ListState.LOADING);
				loaderManager.restartLoader(LOADER_ID, data, this);
			} else
				// no loader yet, or old & new data are the same
				loaderManager.initLoader(LOADER_ID, data, this);
		}
	}

	protected void showState(ListState state) {
		switch (state) {
			case EMPTY:
			case ERROR:
				stationList.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				// Empty and error share one view and differ only in the text.
				emptyText.setText(state == ListState.ERROR ?
									R.string.networkError : R.string.noResults);
				emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_logo_grey_x3);
				progressBar.setVisibility(View.GONE);
				break;

			case LOADING:
				stationList.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				break;

			// Any state not listed above is shown as NORMAL.
			default:
			case NORMAL:
				stationList.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void requestStation(Station station) {
		Bundle args = new Bundle(1);
		// Uses the same key as updateStation, so onActivityCreated later runs the same kind of
		// query.
		args.putInt(StationListKey.STATION_ID.key, station._id);

		// Other argument entries are kept. KEY_DATA is only stored here and is read by onActivityCreated.
		Bundle stationBundle = getArguments();
		if (stationBundle == null)
			stationBundle = new Bundle(1);
		stationBundle.putBundle("com.renvezo.radiobox.fragment.StationBaseListFragment.KEY_DATA", args);
		setArguments(stationBundle);
	}

	@Override
	public void updateStation(Station station) {
		Bundle args = new Bundle(1);
		args.putInt(StationListKey.STATION_ID.key, station._id);
		// The highlight is reset and a fetch is queued only when the station id differs from the
		// stored one. isSameData is false when nothing is stored, so the first call always queues
		// a fetch. updateData runs in every case.
		if (adapter != null && !isSameData(args)) {
			adapter.setCurrentTrackId(0L);
			WorkService.enqueue(requireContext(), Worker.playlistIntent(station._id, station));
		}
		updateData(args);
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int loaderId, Bundle args) {
		// Without args the query selects stationId = 0.
		int stationId = 0;
		if (args != null)
			stationId = args.getInt(StationListKey.STATION_ID.key);

		Log.v("StationPlaylistFragment", "onCreateLoader: #" + loaderId + "; station " + stationId);

		// Rows come newest first by created.
		return new android.support.v4.content.CursorLoader(getContext(), Database.buildUri("playlist"),
							Database.getColumnNames(Playlist.class),
							"stationId = " + stationId, null,
							"created DESC");
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		Log.v("StationPlaylistFragment", "onLoadFinished: #" + loader.getId());

		// The adapter takes the new cursor before the view state is chosen.
		adapter.swapCursor(cursor);

		// A null cursor shows the network error text; a count of 0 gives EMPTY, and any positive
		// count shows the list.
		if (cursor == null)
			showState(ListState.ERROR);
		else
			showState(cursor.getCount() > 0 ? ListState.NORMAL : ListState.EMPTY);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		Log.v("StationPlaylistFragment", "onLoaderReset: #" + loader.getId());

		// Drops the adapter's cursor, which the loader is about to release, and goes back to the
		// spinner.
		adapter.swapCursor(null);

		showState(ListState.LOADING);
	}
}
