/*
 * Edits one alarm. onCreate seeds the adapter's hour, minute, repeat, weekdays and selected
 * station from AlarmManager's saved state, adds the fixed station rows, and starts a cursor loader
 * for the rest of the list. Every later edit is stored in the adapter's fields. scheduleAlarm
 * reads them back and passes them to AlarmManager, but only while the switch is checked. A local
 * broadcast receiver stays registered for the activity's whole life, from onCreate to onDestroy.
 */
package com.renvezo.radiobox;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;

import com.renvezo.radiobox.listadapters.AlarmStationAdapter;
import com.renvezo.radiobox.model.Station;
import com.renvezo.radiobox.player.AlarmManager;
import com.onlineradiobox.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm screen. The list starts with the time, repeat and weekday header, then the station it
 * was opened for and the alarm's own station, then the starred stations. The switch schedules or
 * disables the alarm; while it is on, each change of time, days or station schedules it again.
 */
public class AlarmActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, TimePicker.OnTimeChangedListener {
    /**
     * Intent extra with the id of the station the screen was opened for. When it is absent,
     * stationId reads as 0, meaning no station.
     */
    static final String KEY_STATION_ID = "com.renvezo.radiobox.AlarmActivity.KEY_STATION_ID";
    /**
     * Id of the only loader this activity starts, used by initLoader below.
     */
    private static final int LOADER_STATIONS = 4;

    /**
     * Its checked state decides whether time, day and station edits reschedule the alarm.
     */
    CompoundButton alarmSwitch;
    private AlarmStationAdapter adapter;
    private LocalBroadcastManager broadcastManager;
    private final BroadcastReceiver stateReceiver = new AlarmStateReceiver(this);
    /**
     * Station the screen was opened for, from the intent; 0 when none.
     */
    private int stationId;
    /**
     * Station of the saved alarm; it stays 0 when there is no saved state.
     */
    private int alarmStationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        stationId = getIntent().getIntExtra(KEY_STATION_ID, 0);

        adapter = new AlarmStationAdapter(this, R.layout.station_list_item, null, false);
        // A saved alarm gives the time and days, even when it is off; its station stays selected
        // only while it is on. With no saved alarm the header starts at the current time.
        Bundle state = AlarmManager.getAndTestState(this);
        boolean active = AlarmManager.isAlarmActive(state);
        if (state != null) {
            alarmStationId = state.getInt("com.renvezo.radiobox.player.AlarmManager.KEY_STATION_ID");
            // A saved state without hour or minute leaves -1 in the adapter.
            adapter.hour = state.getInt("com.renvezo.radiobox.player.AlarmManager.KEY_HOUR", -1);
            adapter.minute = state.getInt("com.renvezo.radiobox.player.AlarmManager.KEY_MINUTE", -1);
            boolean[] days = state.getBooleanArray("com.renvezo.radiobox.player.AlarmManager.KEY_DAY_OF_WEEK");
            // A null weekday array marks a one-shot alarm, so repeat starts off and the weekday
            // boxes keep their defaults.
            adapter.repeat = days != null;
            if (days != null)
                adapter.setWeekDays(days);
        } else {
            Calendar now = Calendar.getInstance();
            adapter.hour = now.get(Calendar.HOUR_OF_DAY);
            adapter.minute = now.get(Calendar.MINUTE);
        }
        // The selected station is the alarm's own while the alarm is on or when no station came
        // with the intent; otherwise it is the station the screen was opened for. For example,
        // with the alarm off, an intent station of 12 and a saved station of 5, row 12 is
        // selected, and turning the switch on schedules 12.
        adapter.currentStationId = (active || stationId <= 0) ? alarmStationId : stationId;

        List<Station> stations = new ArrayList<>();
        // The intent's station comes first and the alarm's station second; the alarm's is skipped
        // when both ids are equal, so it never appears twice. addStation drops ids of 0 or below
        // and ids with no stored row.
        addStation(stations, stationId);
        if (alarmStationId != stationId)
            addStation(stations, alarmStationId);
        adapter.setStations(stations);
        adapter.setListeners(this, this);

        alarmSwitch = (CompoundButton) findViewById(R.id.alarmSwitch);
        alarmSwitch.setChecked(active);
        alarmSwitch.setOnCheckedChangeListener(this);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Unregistered in onDestroy. Both calls go through the same LocalBroadcastManager
        // instance.
        broadcastManager.registerReceiver(stateReceiver,
                new IntentFilter("com.renvezo.radiobox.player.AlarmManager.ACTION_ALARM"));

        // Results come back through onLoadFinished. The query leaves out the two stations already
        // added, so no station is listed twice.
        LoaderManager.getInstance(this).initLoader(LOADER_STATIONS, null, this);
    }

    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    private void addStation(List<Station> stations, int id) {
        if (id <= 0)
            return;
        // Reads a single row by its content URI. A missing row gives null and is not added.
        Station station = Database.getTables().get(Database.buildUriWithId("station", id), Station.class, this);
        if (station != null)
            stations.add(station);
    }

    /**
     * The starred stations the service can play, without the two listed above them.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both ids go in as bind arguments even when they are 0. The rows are ordered by the
        // played column, highest first, then by name.
        return new CursorLoader(this, Database.buildUri("station"), Database.getColumnNames(Station.class),
                "starred = 1 AND streamType != 4 AND _id != ? AND _id != ?",
                new String[] {String.valueOf(stationId), String.valueOf(alarmStationId)},
                "played DESC, name");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loaded rows follow the fixed rows in the adapter.
        adapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader resets, so the list shows only the header and the fixed
        // stations.
        adapter.changeCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the header.
        if (position <= 0)
            return;
        // The row id is taken as the station _id and narrowed to int in scheduleAlarm.
        // notifyDataSetChanged redraws the selection before any rescheduling.
        adapter.currentStationId = id;
        adapter.notifyDataSetChanged();
        if (alarmSwitch.isChecked())
            scheduleAlarm();
    }

    /**
     * The switch schedules or disables the alarm. The header's repeat and weekday boxes schedule
     * it again while the switch is on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The adapter's repeat and weekday boxes also report here, through setListeners.
        // Unchecking the switch keeps the header's values, so checking it again schedules with
        // them.
        if (buttonView == alarmSwitch) {
            if (isChecked)
                scheduleAlarm();
            else
                AlarmManager.disableAlarm(this);
        } else if (alarmSwitch.isChecked()) {
            scheduleAlarm();
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // scheduleAlarm takes the time from adapter.hour and adapter.minute, not from these
        // arguments.
        if (alarmSwitch.isChecked())
            scheduleAlarm();
    }

    /**
     * Without repeat the alarm rings once. It raises the music volume to at least the level the
     * music stream has now.
     */
    private void scheduleAlarm() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The percentage rounds up: at volume 7 of 15 it is (700 + 14) / 15 = 47 rather than 46. A
        // maximum of 0 gives 0 instead of a division by zero.
        int volumePercent = max > 0
                ? (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 + max - 1) / max : 0;
        // The weekday array is cloned, so later toggles in the header do not change the array
        // handed to AlarmManager. Without repeat, null is passed.
        AlarmManager.scheduleAlarm(this, (int) adapter.currentStationId, adapter.hour, adapter.minute,
                adapter.repeat ? adapter.getWeekDays().clone() : null, volumePercent);
    }
}
