/*
 * Forwards the worker's broadcasts to a StationListPageFragment and drops them while its activity
 * is missing or finishing. A loading-state change refreshes the no-data view without forcing. A
 * chosen country reruns the current query, or none, through setQuery.
 */
package com.renvezo.radiobox.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

class StationListReceiver extends BroadcastReceiver {
    final StationListPageFragment owner;

    StationListReceiver(StationListPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Activity activity = owner.getActivity();
        if (activity != null && !activity.isFinishing()) {
            String action = intent.getAction();

            Log.v("StationListPageFragment", "_onReceiveBroadcast: " + action);

            // A switch on a null String throws NullPointerException, so a missing action becomes
            // "" and matches no case.
            switch (action != null ? action : "") {
                case "com.renvezo.radiobox.Worker.ACTION_LOADING_STATE":
                    owner.updateEmptyState(false);
                    break;
                case "com.renvezo.radiobox.Worker.ACTION_COUNTRY_CHOSEN":
                    Bundle data = owner.data;
                    owner.setQuery(data != null ?
                            data.getString(AdapterLoaderKind.QUERY.key) : null,
                            owner.app, false);
                    break;
            }
        }
    }
}
