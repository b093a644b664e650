/*
 * Lets subclasses build pages through createFragment and later fetch an already-added page by
 * position, by rebuilding the tag FragmentPagerAdapter gives it from the pager id and getItemId.
 */
package com.renvezo.radiobox.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Pager adapter whose pages are created by createFragment and found again by item id.
 */
public abstract class FragmentPagerBase extends FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerBase(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    public abstract Fragment createFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    /**
     * The page's fragment, or null when it has not been added yet. FragmentPagerAdapter tags each
     * page with the pager id and the item id.
     */
    public Fragment findFragment(ViewPager pager, int position) {
        // The lookup uses getItemId as it is now, so if a subclass changes a position's id, the
        // fragment added under the old id is no longer found.
        return fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + getItemId(position));
    }
}
