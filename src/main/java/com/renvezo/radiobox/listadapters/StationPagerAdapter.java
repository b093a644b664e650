/*
 * Pager adapter for one station's tabs. updateTabs builds the ordered tab list from the station's
 * flags and from whether its country matches the app's current country. Positions index into that
 * list to choose the fragment, the title and the icon. setStation rebuilds the tabs, notifies the
 * pager so that getItemPosition can place or drop existing fragments, and then sends the station
 * to the visible fragment. A page's fragment is asked to load the station when it is created only
 * if it is the current page.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.ads.AdType;
import com.renvezo.radiobox.fragment.RelatedStationsFragment;
import com.renvezo.radiobox.fragment.StationBaseListFragment;
import com.renvezo.radiobox.fragment.StationInfoFragment;
import com.renvezo.radiobox.fragment.StationPagesFragment;
import com.renvezo.radiobox.fragment.StationChannelsExtFragment;
import com.renvezo.radiobox.fragment.StationPlaylistExtFragment;
import com.renvezo.radiobox.fragment.StationSiblingsFragment;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.util.FragmentPagerBase;
import android.support.v4.view.ViewPager;
import com.onlineradiobox.app.R;

import java.util.ArrayList;
import java.util.List;

public class StationPagerAdapter extends FragmentPagerBase {
    final private ViewPager pager;
    private Station station;
    /**
     * Tabs in display order; every position-based method indexes into this list.
     */
    final private List<StationTab> tabs = new ArrayList<>(StationTab.values().length);

    public StationPagerAdapter(FragmentManager fm, ViewPager pager, Station station) {
        super(fm);
        this.pager = pager;
        this.station = station;
        updateTabs(station);
    }

    private void updateTabs(Station station) {
        // ABOUT is always the first tab. PLAYLIST_EXT follows only for blocked stations. Then the
        // country test chooses between the plain and the _EXT channel and region tabs.
        tabs.clear();

        tabs.add(StationTab.ABOUT);
        if (station.isBlocked())
            tabs.add(StationTab.PLAYLIST_EXT);
        int stationCountryId = station.countryId;
        int currentCountryId = ((Application) pager.getContext().getApplicationContext()).getCountryId();
        // Example: an unblocked station from another country that is unavailable and verified
        // gives ABOUT, CHANNELS_EXT, REGIONS_EXT.
        if (currentCountryId == stationCountryId) {
            if (station.isUnavailable())
                tabs.add(StationTab.CHANNELS);
            if (station.isVerified())
                tabs.add(StationTab.REGIONS);
        } else {
            if (station.isUnavailable())
                tabs.add(StationTab.CHANNELS_EXT);
            if (station.isVerified())
                tabs.add(StationTab.REGIONS_EXT);
        }
    }

    @Override
    public Fragment createFragment(int tabNo) {
        Fragment fragment;
        StationActionListener listener = null;
        StationTab tab = tabs.get(tabNo);
        // The default shares the ABOUT branch, so any value not listed falls back to the info
        // fragment.
        switch (tab) {
            case ABOUT:
            default:
                fragment = new StationInfoFragment();
                listener = (StationActionListener) fragment;
            break;
            case PLAYLIS_:
                fragment = new StationBaseListFragment();
                listener = (StationActionListener) fragment;
                break;
            case PLAYLIST_EXT:
                fragment = new StationPlaylistExtFragment();
                listener = (StationActionListener) fragment;
                break;
            case CHANNELS:
                fragment = new RelatedStationsFragment();
                listener = (StationActionListener) fragment;
                break;
            case REGIONS:
                fragment = new StationSiblingsFragment();
                listener = (StationActionListener) fragment;
                break;
            case CHANNELS_EXT:
                fragment = new StationChannelsExtFragment();
                listener = (StationActionListener) fragment;
                break;
            case REGIONS_EXT:
                fragment = new StationPagesFragment();
                listener = (StationActionListener) fragment;
                break;
        }

        // Only the fragment for the page being shown gets the station here; fragments for other
        // pages are not asked when they are created.
        if (tabNo == pager.getCurrentItem())
            listener.requestStation(station);

        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    public AdType getAboutAds() {
        // Returns the info fragment's ad only when the current page is ABOUT and its fragment can
        // be found; otherwise it returns null.
        int position = pager.getCurrentItem();
        if (tabs.get(position) ==  StationTab.ABOUT) {
            StationInfoFragment infoFragment = (StationInfoFragment) findFragment(pager, position);
            if (infoFragment != null)
                return infoFragment.getAdView();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is taken from the tab kind and not from the position, so a tab keeps the same id
        // when tabs before it are added or removed.
        return tabs.get(position).ordinal();
    }

    @Override
    public int getItemPosition(Object object) {
        int i;

        // Maps each fragment class to the current index of its tab. A fragment whose tab is no
        // longer in the list gets POSITION_NONE, which makes ViewPager remove it after
        // notifyDataSetChanged.
        if (object instanceof StationInfoFragment)
            i = tabs.indexOf(StationTab.ABOUT);
        else  if (object instanceof RelatedStationsFragment)
            i = tabs.indexOf(StationTab.CHANNELS);
        else  if (object instanceof StationChannelsExtFragment)
            i = tabs.indexOf(StationTab.CHANNELS_EXT);
        else  if (object instanceof StationSiblingsFragment)
            i = tabs.indexOf(StationTab.REGIONS);
        else if (object instanceof StationPagesFragment)
            i = tabs.indexOf(StationTab.REGIONS_EXT);
        else if (object instanceof StationBaseListFragment)
            i = tabs.indexOf(StationTab.PLAYLIS_);
        else if (object instanceof StationPlaylistExtFragment)
            i = tabs.indexOf(StationTab.PLAYLIST_EXT);
        else
            return POSITION_NONE; // some other fragment?

        return i >= 0? i : POSITION_NONE;
    }

    public void setStation(Station station) {
        // The order matters: the tabs are rebuilt before the pager is notified so that
        // getItemPosition sees the new list, and the station is sent to the current page
        // afterwards.
        updateTabs(station);
        notifyDataSetChanged();
        updateStation(station);
    }

    public void updateStation(Station station) {
        // Stores the station for fragments created later, then updates only the fragment on the
        // current page.
        this.station = station;

        int position = pager.getCurrentItem();
        StationActionListener listener = (StationActionListener) findFragment(pager, position);
        if (listener != null)
            listener.updateStation(station);
    }

    @Override
    public CharSequence getPageTitle(int tabNo) {
        Context c = pager.getContext();
        // Each plain tab and its _EXT variant share a title.
        switch (tabs.get(tabNo)) {
            case ABOUT:
                return c.getString(R.string.stationInfo);
            case CHANNELS:
            case CHANNELS_EXT:
                return c.getString(R.string.stationChannels);
            case REGIONS:
            case REGIONS_EXT:
                return c.getString(R.string.stationRegions);
            case PLAYLIS_:
            case PLAYLIST_EXT:
                return c.getString(R.string.stationPlaylist);
        }
        return null;
    }

    public int getIconRes(int tabNo) {
        // Each plain tab and its _EXT variant share an icon.
        switch (tabs.get(tabNo)) {
            case ABOUT:
                return R.drawable.ic_info_white;
            case CHANNELS:
            case CHANNELS_EXT:
                return R.drawable.ic_list_white;
            case REGIONS:
            case REGIONS_EXT:
                return R.drawable.ic_location_white;
            case PLAYLIS_:
            case PLAYLIST_EXT:
                return R.drawable.ic_playlist_white;
        }
        return 0;
    }

}
