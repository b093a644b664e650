package com.renvezo.radiobox.fragment;

import android.content.IntentFilter;

/**
 * Matches the worker's loading-state and country-chosen broadcasts. The fragment argument is not
 * used.
 */
class StationListPageFragment$1 extends IntentFilter {
    StationListPageFragment$1(StationListPageFragment this$0) {
        addAction("com.renvezo.radiobox.Worker.ACTION_LOADING_STATE");
        addAction("com.renvezo.radiobox.Worker.ACTION_COUNTRY_CHOSEN");
    }
}
