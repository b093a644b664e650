/*
 * Base fragment that shows a RecyclerView fed by a loader, with a progress bar and a message view
 * for empty and error results. A subclass supplies the adapter, the loader and its id, and callers
 * pass a request bundle through updateData or requestData. updateData stores the bundle in data
 * and can wait KEY_DELAY_MS first. startLoading then restarts the loader when the request differs
 * from loadedData, or initializes it otherwise. onLoadFinished swaps the result into the adapter
 * and picks the list state. A request that arrives before onActivityCreated is only stored, and it
 * starts there if the arguments carry KEY_DATA.
 */
package com.renvezo.radiobox.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.util.DrawableDividerDecoration;
import com.onlineradiobox.app.R;

public abstract class AdapterLoaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {
    private final static String TAG = "AdapterLoaderFragment";

    /**
     * Created by the subclass in onCreate and attached to the list in onViewCreated; the field is
     * not cleared in onDestroyView, so it survives view recreation.
     */
    protected DataAdapter adapter;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView noResultsView;
    private LoaderManager loaderManager;
    /**
     * Request bundle last handed to the loader manager; startLoading compares the next request
     * with it to choose between restart and init, and it is saved with the instance state.
     */
    private Bundle loadedData;
    /**
     * Current request; set by updateData and restored from saved state only when nothing newer has
     * been set.
     */
    protected Bundle data;
    private Handler handler;
    /**
     * Posted only by updateData for delayed requests, and removed before every new request and in
     * onDestroyView, so at most one reload is pending at a time.
     */
    private final Runnable reloadRunnable = () -> startLoading();
    /**
     * True between onActivityCreated and onDestroyView; while it is false, updateData stores the
     * request and starts nothing.
     */
    private boolean isActivityCreated;

    private static final String PREFIX = "com.renvezo.radiobox.fragment.AdapterLoaderFragment.";
    private static final String KEY_STATE = PREFIX + "KEY_STATE";
    static final String KEY_DATA = PREFIX + "KEY_DATA";
    public static final String KEY_LOADED_DATA = PREFIX + "KEY_LOADED_DATA";
    /**
     * Optional long in a request bundle: a positive value delays the load by that many
     * milliseconds.
     */
    public static final String KEY_DELAY_MS = PREFIX + "KEY_DELAY_MS";

    /**
     * Needs the views found in onViewCreated. EMPTY and ERROR both go through the message view and
     * differ only in text and icon, LOADING shows only the progress bar, and NORMAL or any other
     * value shows only the list.
     */
    protected void setState(ListState state) {
        switch (state) {
            case EMPTY:
                showMessage(R.string.noResults, R.drawable.ic_logo_grey_x3);
                break;
            case LOADING:
                recyclerView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                showMessage(R.string.errorListLoading, R.drawable.b_sync_gray);
                break;
            case NORMAL:
            default:
                recyclerView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    protected void showMessage(int stringId, int drawableId) {
        recyclerView.setVisibility(View.GONE);
        noResultsView.setVisibility(View.VISIBLE);
        noResultsView.setText(stringId);
        // The icon goes in the bottom drawable slot, so it is drawn below the text.
        noResultsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawableId);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate: #" + getLoaderId());
        adapter = createAdapter();
        loaderManager = LoaderManager.getInstance(this);
        // Bound to the looper of the thread running onCreate; it runs the delayed reloads.
        handler = new Handler();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, "onActivityCreated: #" + getLoaderId());
        isActivityCreated = true;
        if (savedInstanceState != null) {
            // A request set through updateData before this point is newer than the saved one, so
            // the saved one is used only when data is still null.
            if (data == null)
                data = savedInstanceState.getBundle(KEY_DATA);
            loadedData = savedInstanceState.getBundle(KEY_LOADED_DATA);
        }
        // Loading starts here only when the arguments hold a KEY_DATA bundle, and the current data
        // (restored or set earlier) takes priority over that argument bundle.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Bundle data = arguments.getBundle(KEY_DATA);
            if (data != null) {
                if (this.data != null)
                    updateData(this.data);
                else
                    updateData(data);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the scroll position saved in onSaveInstanceState into the layout manager
            // built in onViewCreated, which runs earlier in the lifecycle.
            layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(KEY_STATE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_station_list_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView = (RecyclerView) view.findViewById(R.id.stationListView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DrawableDividerDecoration(getContext(), R.drawable.line_divider));
        recyclerView.setAdapter(adapter);

        noResultsView = (TextView) view.findViewById(R.id.noResults);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle(KEY_DATA, data);
        outState.putBundle(KEY_LOADED_DATA, loadedData);
        // The view, and with it the layout manager, may never have been created.
        if (layoutManager != null)
            outState.putParcelable(KEY_STATE, layoutManager.onSaveInstanceState());
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView: #" + getLoaderId());
        // Drops a pending delayed reload so it cannot act on views that are being torn down.
        handler.removeCallbacks(reloadRunnable);
        // Until onActivityCreated runs again, updateData only records its request.
        isActivityCreated = false;
        super.onDestroyView();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.v(TAG, "onCreateLoader: #" + id);
        return createLoader(args);
    }

    protected abstract Loader createLoader(Bundle args);

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Log.v(TAG, "onLoadFinished: #" + loader.getId());
        adapter.swapData(data);
        // A null result counts as a failed load. A non-null result that gives the adapter 0 items
        // shows EMPTY, and one that gives 5 items shows NORMAL.
        if (data != null)
            if (adapter.getItemCount() > 0)
                setState(ListState.NORMAL);
            else
                setState(ListState.EMPTY);
        else
            setState(ListState.ERROR);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log.v(TAG, "onLoaderReset: #" + loader.getId());
        // Clears the adapter's reference to the result being reset.
        adapter.swapData(null);
    }

    protected abstract DataAdapter createAdapter();

    protected abstract int getLoaderId();

    /**
     * Compares only the keys present in otherData, so a key that exists only in data is ignored,
     * and a null bundle on either side counts as different. STATION_ID compares int values (0 when
     * absent). STATION needs both stations non-null with equal _id. QUERY compares text, and two
     * nulls count as equal.
     */
    protected boolean isDataEqual(Bundle otherData) {
        if (data == null || otherData == null)
            return false;
        for (StationListKey kind : StationListKey.values()) {
            if (otherData.containsKey(kind.key))
                switch (kind) {
                    case STATION_ID:
                        if (!(data.getInt(kind.key) == otherData.getInt(kind.key)))
                            return false;
                        break;
                    case STATION:
                        Station a = data.getParcelable(kind.key);
                        Station b = otherData.getParcelable(kind.key);
                        if (!(a != null && b != null && a._id == b._id))
                            return false;
                        break;
                    case QUERY:
                        if (!TextUtils.equals(data.getString(kind.key), otherData.getString(kind.key)))
                            return false;
                        break;

                    default:
                        return false;
                }
        }
        return true;
    }

    /**
     * Stores the request in the arguments instead of loading now; onActivityCreated picks it up
     * and starts the load the next time it runs.
     */
    protected void requestData(Bundle data) {
        Bundle arguments = getArguments();
        if (arguments == null)
            arguments = new Bundle(1);
        arguments.putBundle(KEY_DATA, data);
        setArguments(arguments);
    }

    protected void updateData(Bundle data) {
        Log.v(TAG, "_updateData: #" + getLoaderId());
        if (handler != null)
            handler.removeCallbacks(reloadRunnable);
        this.data = data;
        if (!isActivityCreated)
            return;
        // Yields 0 when the key is absent, which means an immediate load. This line needs data to
        // be non-null once the activity is created.
        long delayMs = data.getLong(KEY_DELAY_MS);
        if (delayMs > 0) {
            // The key is removed so that later comparing, saving or replaying this bundle does not
            // delay again.
            this.data.remove(KEY_DELAY_MS);
            setState(ListState.LOADING);
            handler.postDelayed(reloadRunnable, delayMs);
        } else
            startLoading();
    }

    private void startLoading() {
        // Only an existing loader with a different request is restarted; otherwise initLoader
        // creates the loader or reuses the existing one and its last result.
        if (loaderManager.getLoader(getLoaderId()) != null && !isDataEqual(loadedData)) {
            setState(ListState.LOADING);
            loaderManager.restartLoader(getLoaderId(), data, this);
        } else
            loaderManager.initLoader(getLoaderId(), data, this); // first or equal
        // Recorded for the next comparison whether the loader was restarted or reused.
        loadedData = data;
    }

}
