/*
 * Shows one station's logo, genres, rank, listener count, description and starred icon, plus an
 * optional ad banner. requestStation keeps the station in the fragment arguments under
 * KEY_STATION, and onActivityCreated applies it. updateStation fills the views only while
 * isActive, which is true from onActivityCreated until onDestroyView. Unless the app is ad-free, a
 * StationAdsLoader drives the banner and follows the fragment's pause, resume and view
 * destruction. lastAdRefreshTime is written here and by StationAdsLoader, and it limits banner
 * reloads to one per AD_REFRESH_RATE seconds.
 */
package com.renvezo.radiobox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.listadapters.StationActionListener;
import com.renvezo.radiobox.ads.AdType;
import com.renvezo.radiobox.ads.BannerMediator;
import com.renvezo.radiobox.model.Station;
import com.onlineradiobox.app.R;

import java.text.NumberFormat;

public class StationInfoFragment extends Fragment
        implements StationActionListener, View.OnClickListener {
    private static final String KEY_PREFIX = "com.renvezo.radiobox.fragment.StationInfoFragment.KEY_";

    private static final String KEY_STATION = KEY_PREFIX + "STATION";


    private ImageView logoView;
    private TextView genresView;
    private TextView rankView;
    private TextView listenersView;
    private TextView descriptionView;
    private ProgressBar progressBar;
    private ImageView starView;
    private BannerMediator adsLoader;

    private Application app;
    /**
     * Guards updateStation so the view fields are touched only between onActivityCreated and
     * onDestroyView.
     */
    private boolean isActive;

    /**
     * Package-private so StationAdsLoader can stamp it; it holds the System.currentTimeMillis()
     * value of the last banner load or reload request.
     */
    long lastAdRefreshTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("StationInfoFragment", "onCreate: savedInstanceState: " + savedInstanceState);

        // The application context is cast to Application, which supplies config values, the
        // ad-free flag and logo URLs.
        app = (Application) requireContext().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_info, container, false);

        logoView = (ImageView) view.findViewById(R.id.logo);
        genresView = (TextView) view.findViewById(R.id.genres);
        rankView = (TextView) view.findViewById(R.id.rank);
        listenersView = (TextView) view.findViewById(R.id.listeners);
        descriptionView = (TextView) view.findViewById(R.id.description);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        starView = (ImageView) view.findViewById(R.id.starredIcon);
        starView.setOnClickListener(this);
        final ViewGroup bannerContainer = (ViewGroup) view.findViewById(R.id.bannerContainer);
        // This local is the banner's progress bar. It shadows the progressBar field, which tracks
        // the description.
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.bannerProgress);

        // order: comma separated ad networks
        if (!app.isNoAd()) {
            String string = app.getStringConfig("STATION_ADS_ORDER", "SGA_");
            // Example: a config value "A,B" yields ["A", "B"]; a null value gives an empty order.
            String[] adsOrder = string != null ? string.split(",") : new String[0];
            adsLoader = new StationAdsLoader(this, requireContext(), adsOrder, bannerContainer, progressBar);
        } else {
            // In this branch adsLoader stays null, so every ad call below is skipped.
            bannerContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("StationInfoFragment", "onActivityCreated: savedInstanceState: " + savedInstanceState);

        isActive = true;
        // Stamping the time before that call keeps it from reloading the banner that startLoading
        // loads below, and makes later station updates wait AD_REFRESH_RATE seconds.
        lastAdRefreshTime = System.currentTimeMillis();

        Bundle args = getArguments();
        if (args != null) {
            // A station stored by requestStation before the view existed is shown now, because
            // isActive is already true.
            Station station = args.getParcelable(KEY_STATION);
            if (station != null)
                updateStation(station);
        }

        if (adsLoader != null) {
            adsLoader.startLoading();
        }
    }

    @Override
    public void onDestroyView() {
        Log.v("StationInfoFragment", "onDestroyView");

        // The banner is released together with the view, and isActive turns false so later
        // updateStation calls leave the dropped views alone.
        if (adsLoader != null)
            adsLoader.destroy();
        isActive = false;

        super.onDestroyView();
    }

    public AdType getAdView() {
        // Null when ads are off.
        return adsLoader != null ? adsLoader.getCurrentNetwork() : null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adsLoader != null)
            adsLoader.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adsLoader != null)
            adsLoader.resume();
    }

    @Override
    public void requestStation(Station station) {
        // The station is added, replaced or removed in the arguments. If it was the only entry,
        // the arguments become null instead of an empty Bundle, and a null station with null
        // arguments leaves them null.
        Bundle args = getArguments();
        if (args == null) {
            if (station != null) {
                args = new Bundle(1);
                args.putParcelable(KEY_STATION, station);
            }
        } else {
            if (station != null) {
                args.putParcelable(KEY_STATION, station);
            } else if (args.size() == 1 && args.containsKey(KEY_STATION)) {
                args = null;
            } else {
                args.remove(KEY_STATION);
            }
        }

        setArguments(args);
    }

    @Override
    public void updateStation(Station station) {
        // station must be non-null, because its _id is read before the isActive check.
        Log.v("StationInfoFragment", "updateData: station " + station._id);

        if (!isActive)
            return;

        Log.v("StationInfoFragment", "_populate: " + station._id);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(app.logoUrl(station), logoView);
        genresView.setText(station.getGenresText());
        rankView.setText(NumberFormat.getInstance().format(station.rank));
        listenersView.setText(NumberFormat.getInstance().format(station.listeners));
        descriptionView.setText(station.description);
        starView.setImageResource(station.starred ? R.drawable.b_favorited : R.drawable.b_favorite);

        // The description spinner stays visible while the description is null or empty.
        if (!TextUtils.isEmpty(station.description))
            progressBar.setVisibility(View.GONE);
        else
            progressBar.setVisibility(View.VISIBLE);

        // The int config is widened to long before the multiplication; for example, 30 gives 30000
        // ms.
        long minAdUpdateTime = (long) app.getIntConfig("AD_REFRESH_RATE") * DateUtils.SECOND_IN_MILLIS;

        // With a 30000 ms window, a last load 20 s ago does nothing, while one 31 s ago resets the
        // stamp and reloads the banner.
        if (adsLoader != null && lastAdRefreshTime < System.currentTimeMillis() - minAdUpdateTime) {
            lastAdRefreshTime = System.currentTimeMillis();
            adsLoader.reload();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.starredIcon:
                final StationPagesActivity activity = (StationPagesActivity) getActivity();
                if (activity != null) {
                    // The starred icon is redrawn only by a later updateStation call.
                    activity.toggleStarred();
                }
                break;
        }
    }
}
