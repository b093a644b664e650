/*
 * Drives a two-page ViewPager and keeps the query, the filter id and a custom title in step with
 * its pages. Page 0 switches between a station list and a search page according to
 * isExternalSearchActive. getItemId, getItemPosition and createFragment all apply that same test,
 * so a mode change makes the pager drop the old page-0 fragment and create the other kind under a
 * new tag. Query and filter go to the page on screen when they are set, and to other pages as they
 * are selected, through the listener registered in the constructor.
 */
package com.renvezo.radiobox.listadapters;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.fragment.SearchPageFragment;
import com.renvezo.radiobox.fragment.StarredPageFragment;
import com.renvezo.radiobox.fragment.StationListPageFragment;
import com.renvezo.radiobox.util.FragmentPagerBase;
import android.support.v4.view.ViewPager;
import com.onlineradiobox.app.R;

/**
 * Two pages: 0 is the country list, or search results while external search is active, and 1 is
 * the starred list.
 */
public class MainPagerAdapter extends FragmentPagerBase implements OnPageChangeListener {
    /**
     * The page count is this array's length, and getPageTitle reads a page's default title from it
     * by position.
     */
    private static final int[] pageTitles = new int[] {
        R.string.pageCountry,
        R.string.pageStarred
    };

    private final Application app;
    private final ViewPager pager;

    private String query;
    /**
     * Stored by setCountryName without notifying, so it is read only when a search page is next
     * created.
     */
    private String searchText;
    /**
     * Stays 0 until setFilterId is called; new pages receive it through newInstance.
     */
    private int filterId;

    private String title;

    public MainPagerAdapter(android.support.v4.app.FragmentManager fm, ViewPager pager, String query) {
        super(fm);

        //noinspection ConstantConditions
        app = (Application) pager.getContext().getApplicationContext();
        this.pager = pager;
        this.query = query;

        // The adapter listens to its own pager, which is how onPageSelected pushes query and
        // filter to a page the user moves to.
        pager.addOnPageChangeListener(this);
    }

    @Override
    public android.support.v4.app.Fragment createFragment(int position) {
        android.support.v4.app.Fragment result;

        PageFragmentCallback f;
        switch (position) {
        case 1:
            StarredPageFragment fragment = StarredPageFragment.newInstance(filterId);
            f = fragment;
            result = fragment;
            break;

        case 0:
            // Page 0 changes fragment type with the search mode. getItemId and getItemPosition
            // follow the same test.
            if (isExternalSearchActive()) {
                SearchPageFragment fragment2 = SearchPageFragment.newInstance(filterId, searchText);
                f = fragment2;
                result = fragment2;
            }
            else {
                StationListPageFragment fragment1 = StationListPageFragment.newInstance(filterId);
                f = fragment1;
                result = fragment1;
            }
            break;

        default:
            // Positions past the titles still get a list page.
            StationListPageFragment fragment1 = StationListPageFragment.newInstance(filterId);
            f = fragment1;
            result = fragment1;
        }

        // only the currently shown page gets the query right away
        int selectedPage = pager.getCurrentItem();
        // Only the page on screen gets the query now; other pages get it in onPageSelected.
        if (position == selectedPage) {
            f.setQuery(query, app);
        }

        return result;
    }

    public void setCountryName(String searchText) {
        this.searchText = searchText;
    }

    // =============================================================================================
    // Query

    public void setQuery(String query, boolean force) {
        // Compared before and after so the pages are rebuilt only when page 0 must change between
        // list and search.
        boolean externalSearchWasActive = isExternalSearchActive();

        // Assigned before notifyDataSetChanged, so fragments created during the update already see
        // the new query and mode.
        this.query = query;
        boolean isExternalSearchChanged = isExternalSearchActive() != externalSearchWasActive;

        if (isExternalSearchChanged) {
            // getItemPosition then returns POSITION_NONE for the page-0 fragment of the old mode,
            // and the pager asks createFragment for one of the new kind.
            notifyDataSetChanged();
        }

        int selectedPage = pager.getCurrentItem();
        // findFragment looks up the tag built from the current mode's item id, so this is null
        // while that fragment has not been added yet.
        PageFragmentCallback f = (PageFragmentCallback) findFragment(pager, selectedPage);
        if (f != null) {
            f.setQuery(query, app, force);
            if (isExternalSearchChanged) {
                // Search mode changed, so the filter is passed to the page on screen again.
                f.setFilterId(filterId);
            }
        }
    }

    public boolean isExternalSearchActive() {
        // Active only with a query that has non-blank text, a country id above 0 and the
        // EXTERNAL_SEARCH config set.
        return query != null && TextUtils.getTrimmedLength(query) > 0 &&
                app.getCountryId() > 0 && app.getBoolConfig("EXTERNAL_SEARCH");
    }

    @Override
    public long getItemId(int position) {
        switch (position) {
        case 0:
            // Ids 10 and 1 differ so page 0 gets a separate fragment per mode. Other positions add
            // 100 and never collide: 2 gives 102.
            return isExternalSearchActive() ? 10 : 1;
        // Page 1 keeps id 2 in either mode, so the starred fragment is reused across mode changes.
        case 1:
            return 2;
        default:
            return position + 100;
        }
    }

    // =============================================================================================
    // Title

    public void setTitle(String title) {
        this.title = title;
        // Notifies so the page titles are read again.
        notifyDataSetChanged();
    }

    // =============================================================================================
    // FilterId

    public void setFilterId(int filterId) {
        // Kept for pages created later and pushed to the page on screen; other pages already
        // created get it from onPageSelected.
        this.filterId = filterId;
        int selectedPage = pager.getCurrentItem();
        PageFragmentCallback f = (PageFragmentCallback) findFragment(pager, selectedPage);
        if (f != null) {
            f.setFilterId(filterId);
        }
    }

    // =============================================================================================
    // FragmentPagerBase

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A custom title replaces only page 0's title.
        if (position == 0 && !TextUtils.isEmpty(title)) {
            return title;
        }
        if (position < 0 || position >= pageTitles.length) {
            return null;
        }
        // Titles are string resources resolved through the pager's context.
        return pager.getContext().getString(pageTitles[position]);
    }

    // =============================================================================================
    // OnPageChangeListener

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Null when the selected page's fragment has not been added to the fragment manager yet.
        PageFragmentCallback page = (PageFragmentCallback) findFragment(pager, position);
        if (page != null) {
            // Not forced when the user just switches pages.
            page.setQuery(query, app, false);
            page.setFilterId(filterId);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        boolean isList = object instanceof StationListPageFragment;
        if (isList && !isExternalSearchActive()) {
            return 0;
        }
        // The starred page stays at position 1 in both modes.
        if (object instanceof StarredPageFragment) {
            return 1;
        }
        if ((object instanceof SearchPageFragment) && isExternalSearchActive()) {
            return 0;
        }
        // A fragment that no longer fits the search mode is dropped and recreated.
        return POSITION_NONE;
    }
}
