/*
 * Adapter for an alarm screen. The row at position 0 comes from ShowAllCursorAdapter and is an
 * editor for the alarm time, the repeat flag and the weekdays. The rows after it come first from
 * an in-memory station list and then from the cursor. Widget callbacks update the public hour,
 * minute and repeat fields and the weekday array, then go on to the listeners given to
 * setListeners. The updating flag stops those callbacks while createShowAllView pushes the stored
 * state back into the widgets.
 */
package com.renvezo.radiobox.listadapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.model.Station;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onlineradiobox.app.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmStationAdapter extends ShowAllCursorAdapter implements CompoundButton.OnCheckedChangeListener, TimePicker.OnTimeChangedListener {
    /**
     * -1 means no time has been chosen yet, and createShowAllView then leaves the picker's time as
     * it is.
     */
    public int hour = -1;
    public int minute = -1;
    public boolean repeat;
    /**
     * Rows whose station _id equals this value are drawn with the highlight background and bold
     * name.
     */
    public long currentStationId;
    /**
     * Stations shown between the row at position 0 and the cursor rows; null counts as an empty
     * list.
     */
    private List stations;
    /**
     * Indexed 0 for Sunday through 6 for Saturday (the Calendar day constant minus one), whatever
     * order the days are shown in.
     */
    private boolean[] weekDayChecks = new boolean[] {true, true, true, true, true, true, true};
    /**
     * True while createShowAllView sets the widgets, so that the change callbacks fired by that
     * code are ignored.
     */
    private boolean updating;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private TimePicker.OnTimeChangedListener timeListener;
    final Application app;

    public AlarmStationAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);

        app = (Application) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return super.getCount() + getHeaderCount();
    }

    // position 0 belongs to the base adapter, then the extra stations, then the cursor rows
    @Override
    public Object getItem(int position) {
        int headerCount = getHeaderCount();
        // Example with two stations (headerCount 2): position 0 goes to super.getItem(0),
        // positions 1 and 2 return stations 0 and 1, and position 3 maps to super.getItem(1).
        if (position > headerCount)
            return super.getItem(position - headerCount);
        else if (position > 0)
            return stations.get(position - 1);
        else
            return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        int headerCount = getHeaderCount();
        // Uses the same position routing as getItem, so ids and items stay in step.
        if (position > headerCount)
            return super.getItemId(position - headerCount);
        else if (position > 0)
            return ((Station) stations.get(position - 1))._id;
        else
            return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int headerCount = getHeaderCount();
        if (position > headerCount)
            return super.getView(position - headerCount, convertView, parent);
        else if (position > 0) {
            // A station row is built through newView with a null cursor, because its data comes
            // from the stations list and not from a cursor row.
            if (convertView == null)
                convertView = newView(parent.getContext(), null, parent);
            bindStationItem(convertView, (Station) stations.get(position - 1));
            return convertView;
        } else
            return super.getView(position, convertView, parent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips calls caused by the adapter's own setChecked calls in createShowAllView, so they
        // are not taken as user input or passed on.
        if(updating)
            return;

        switch (buttonView.getId()) {
            case R.id.repeat:
                repeat = isChecked;
                // Each time the repeat box changes and no weekday is selected, all seven days are
                // selected again, so the weekday set is never shown empty.
                boolean checked = false;
                for (boolean weekDayCheck : weekDayChecks)
                    checked |=weekDayCheck;
                if (!checked)
                    Arrays.fill(weekDayChecks, true);
                // Redraws so that createShowAllView shows or hides the weekday row to match the
                // new repeat value.
                notifyDataSetChanged();
                break;
            default:
                // The weekday boxes carry their 0–6 day index as an Integer tag, set in
                // createShowAllView.
                Object tag = buttonView.getTag();
                if (tag instanceof Integer) {
                    int day = (int) tag;
                    if (day >= 0 && day < weekDayChecks.length) {
                        weekDayChecks[day] = isChecked;
                        checked = false;
                        for (boolean weekDayCheck : weekDayChecks)
                            checked |=weekDayCheck;
                        // Clearing the last selected day turns repeat off and redraws, which hides
                        // the weekday row.
                        if (!checked) {
                            repeat = false;
                            notifyDataSetChanged();
                        }
                    }
                }
                break;
        }

        // The outside listener is called after the adapter's own state has been updated, for the
        // repeat box and for the day boxes.
        if (checkedListener != null)
            checkedListener.onCheckedChanged(buttonView, isChecked);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // Same guard as onCheckedChanged: setting the picker from createShowAllView must not
        // overwrite hour and minute or reach timeListener.
        if(updating)
            return;

        this.hour = hour;
        this.minute = minute;

        if (timeListener != null)
            timeListener.onTimeChanged(view, hour, minute);
    }

    @Override
    public View createShowAllView(View convertView, ViewGroup parent) {
        // Ids of the seven weekday boxes, in the order they are shown.
        int[] weekDays = {R.id.weekDay0, R.id.weekDay1, R.id.weekDay2, R.id.weekDay3, R.id.weekDay4, R.id.weekDay5, R.id.weekDay6};

        // Listeners, labels and tags are set only when the view is inflated; a reused view keeps
        // them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm_header, parent, false);
            TimePicker timePicker = (TimePicker) convertView.findViewById(R.id.time);
            timePicker.setIs24HourView(DateFormat.is24HourFormat(parent.getContext()));
            timePicker.setOnTimeChangedListener(this);
            ((CheckBox) convertView.findViewById(R.id.repeat)).setOnCheckedChangeListener(this);

            // Calendar day constants run from 1 (Sunday) to 7 (Saturday), and getShortWeekdays is
            // indexed by those same constants.
            int first = Calendar.getInstance().getFirstDayOfWeek();
            DateFormatSymbols symbols = DateFormatSymbols.getInstance();
            String[] weekdays = symbols.getShortWeekdays();
            for (int i = 0; i < weekDays.length; i++) {
                CheckBox checkBox = (CheckBox) convertView.findViewById(weekDays[i]);
                // Rotates the days to start at the locale's first day. With Monday first (2): i=0
                // gives (2+0-1)%7+1 = 2 (Monday), and i=6 gives 7%7+1 = 1 (Sunday).
                int day = (first + i - 1) % 7 + 1;
                checkBox.setText(weekdays[day]);
                // Stores the Sunday-based 0–6 index, so weekDayChecks keeps the same meaning in
                // every locale.
                checkBox.setTag(day - 1);
                checkBox.setOnCheckedChangeListener(this);
            }
        }

        // Blocks the listener callbacks while the stored state is copied into the widgets;
        // updating is cleared again before returning.
        updating = true;
        TimePicker timePicker = (TimePicker) convertView.findViewById(R.id.time);
        if (hour >=0 && minute >= 0) {
            // Below API 23 the older setCurrentHour and setCurrentMinute are used; from API 23 on,
            // setHour and setMinute are used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            } else {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            }
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.repeat);
        checkBox.setChecked(repeat);
        convertView.findViewById(R.id.weekDays).setVisibility(repeat? View.VISIBLE : View.GONE);
        for (int weekDay : weekDays) {
            checkBox = (CheckBox) convertView.findViewById(weekDay);
            int day = (int) checkBox.getTag();
            // The bounds check leaves a box unchecked if its tag falls outside the array.
            checkBox.setChecked(day < weekDayChecks.length && weekDayChecks[day]);
        }
        updating = false;

        return convertView;
    }

    public void setListeners(CompoundButton.OnCheckedChangeListener checkedListener, TimePicker.OnTimeChangedListener timeListener) {
        this.checkedListener = checkedListener;
        this.timeListener = timeListener;
    }

    public void setStations(List stations) {
        this.stations = stations;
    }

    public void setWeekDays(boolean[] days) {
        // Copies only as many entries as both arrays have. Extra input is ignored, and a shorter
        // input leaves the remaining days unchanged.
        for (int i = 0; i < weekDayChecks.length && i < days.length; i++)
            weekDayChecks[i] = days[i];
    }

    public boolean[] getWeekDays() {
        // Returns the adapter's own array, not a copy, so changes the caller makes to it affect
        // the adapter.
        return weekDayChecks;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Station station = Database.fromCursor(Station.class, cursor);
        bindStationItem(view, station);
    }

    private void bindStationItem(View view, Station station) {
        final ImageView logoView = (ImageView) view.findViewById(R.id.stationLogo);
        ImageLoader.getInstance().displayImage(app.logoUrl(station), logoView);
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(station.name);
        ((TextView) view.findViewById(R.id.genres)).setText(station.getGenresText());
        // Both branches set the background and typeface, because recycled views may still show the
        // state of another station.
        if (station._id == currentStationId) {
            view.setBackgroundResource(R.color.currentStationItemBg);
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
            textView.setTypeface(null, Typeface.NORMAL);
        }
        view.setContentDescription(station.name);
    }

    private int getHeaderCount() {
        // With no stations list the count is 0, so every position goes straight to the base
        // adapter.
        return stations != null? stations.size() : 0;
    }

}
