/*
 * Vertical-list divider whose look comes from a drawable resource, loaded through ContextCompat
 * and set on the DividerItemDecoration base in place of its default divider.
 */
package com.renvezo.radiobox.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider between the rows of a vertical RecyclerView, drawn with the given drawable.
 */
public class DrawableDividerDecoration extends DividerItemDecoration {

    public DrawableDividerDecoration(Context context, int drawableRes) {
        super(context, VERTICAL);
        setDrawable(ContextCompat.getDrawable(context, drawableRes));
    }
}
