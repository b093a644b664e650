/*
 * Applies local broadcasts to the station pages activity: alarm broadcasts refresh the alarm
 * views, and station updates refresh the station on display. A broadcast is dropped once the
 * activity is finishing or when it carries no action.
 */
package com.renvezo.radiobox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvezo.radiobox.model.Station;

class StationPagesReceiver extends BroadcastReceiver {
    final StationPagesActivity activity;

    StationPagesReceiver(StationPagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(activity.isFinishing())
            return;
        String action = intent.getAction();
        if(action == null)
            return;
        switch (action) {
            case "com.renvezo.radiobox.player.AlarmManager.ACTION_ALARM":
                // Acts only when alarmText is set; the intent extras are passed on unchanged.
                if (activity.alarmText != null)
                    activity.updateAlarmViews(intent.getExtras());
                break;

            case "com.renvezo.radiobox.Worker.ACTION_UPDATE_STATION":
                Station station = intent.getParcelableExtra("com.renvezo.radiobox.Worker.KEY_STATION");
                if (station != null) {
                    // A station matches by id or, failing that, by equal country and alias, both
                    // of which must be set on the activity. Any other station is ignored.
                    if (station._id == activity.stationId)
                        activity.updateStation(station);
                    else if (activity.country != null && activity.alias != null
                            && activity.country.equals(station.country)
                            && activity.alias.equals(station.alias)
                    ) {
                        // Same station delivered under another id
                        activity.updateStation(station);
                    }
                }
                break;
        }
    }
}
