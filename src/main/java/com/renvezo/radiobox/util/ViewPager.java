package com.renvezo.radiobox.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pager view; layouts name it and TabLayout.setupWithViewPager takes it as a support
 * ViewPager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
