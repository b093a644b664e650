/*
 * Schedules, persists and fires a repeating or one-shot radio alarm. scheduleAlarm picks the next
 * matching local time and sets an exact wake-up broadcast to this receiver. For repeating alarms
 * it also sets a daily inexact broadcast that runs scheduling again, and it saves the settings to
 * default SharedPreferences so they can be restored at boot. onReceive checks that a delivered
 * alarm falls on an enabled day and inside a time window, then forwards the intent to
 * PlaybackService. playAlarm then raises the volume and starts playback through the media session
 * callback. Every state change is announced with a local ACTION_ALARM broadcast.
 */
package com.renvezo.radiobox.player;

import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.renvezo.radiobox.model.Station;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmManager extends BroadcastReceiver {

    private static final String ACTION_ALARM = "com.renvezo.radiobox.player.AlarmManager.ACTION_ALARM";
    private static final String ACTION_ALARM_SCHEDULE = "com.renvezo.radiobox.player.AlarmManager.ACTION_ALARM_SCHEDULE";
    private static final String KEY_STATION_ID = "com.renvezo.radiobox.player.AlarmManager.KEY_STATION_ID";
    private static final String KEY_STATION_PREFIX = "com.renvezo.radiobox.player.AlarmManager.KEY_STATION.";
    private static final String KEY_HOUR = "com.renvezo.radiobox.player.AlarmManager.KEY_HOUR";
    private static final String KEY_MINUTE = "com.renvezo.radiobox.player.AlarmManager.KEY_MINUTE";
    private static final String KEY_DAY_OF_WEEK = "com.renvezo.radiobox.player.AlarmManager.KEY_DAY_OF_WEEK";
    private static final String KEY_TIME = "com.renvezo.radiobox.player.AlarmManager.KEY_TIME";
    private static final String KEY_VOLUME_PERCENT = "com.renvezo.radiobox.player.AlarmManager.KEY_VOLUME_PERCENT";
    private static final String TAG = "AlarmManager";
    /**
     * 900000 ms is 15 minutes: an alarm received more than this long after its set time is
     * ignored.
     */
    private static final long ALARM_WINDOW = 900000; // 15 min
    private static final Class alarmClass = AlarmManager.class;


    /**
     * Cancels both pending broadcasts and disables this receiver component; the saved preferences
     * are left unchanged.
     */
    private static void cancelAlarms(Context context) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        Crashlytics.log(Log.VERBOSE, TAG, "cancel");

        Intent intent = new Intent(context, alarmClass);
        intent.setAction(ACTION_ALARM);
        // FLAG_NO_CREATE makes this return null when nothing is pending, so no new PendingIntent
        // is created just to cancel it. FLAG_CANCEL_CURRENT cancels an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            Crashlytics.log(Log.VERBOSE, TAG, "cancel: " + ACTION_ALARM);
            alarmManager.cancel(pendingIntent);
        }

        // Both PendingIntents use request code 0, so only the action tells them apart; the intent
        // must match the scheduled one exactly for cancel to find it.
        intent = new Intent(context, alarmClass);
        intent.setAction(ACTION_ALARM_SCHEDULE);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            Crashlytics.log(Log.VERBOSE, TAG, "cancel: " + ACTION_ALARM_SCHEDULE);
            alarmManager.cancel(pendingIntent);
        }

        enableBootReceiver(context, false);
    }

    /**
     * A stationId of 0 or less, or a negative hour or minute, schedules nothing. A null dayOfWeek
     * means a one-shot alarm. Index 0 of dayOfWeek is Sunday, because Calendar.SUNDAY is 1 and one
     * is subtracted below.
     */
    public static void scheduleAlarm(Context context, int stationId,
                                     int hour, int minute, boolean[] dayOfWeek, int volumePercent) {
        if (stationId <= 0 || hour < 0 || minute < 0) {
            return;
        }

        android.app.AlarmManager alarmManager = (android.app.AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // Starts from today's date at the requested hour and minute, with seconds and milliseconds
        // cleared.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // move to the next day if the time is less than 5 seconds away
        if (calendar.getTimeInMillis() < System.currentTimeMillis() + 5000) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Moves forward day by day until an enabled weekday is reached. For example, with 07:30
        // set on a Thursday at 09:00, the first candidate is Friday, index 5. If only index 6 is
        // true, one more day gives Saturday 07:30. If no day is enabled, all seven steps run and
        // the alarm lands one week after the first candidate.
        if (dayOfWeek != null) {
            for (int i = 0; i < 7; i++) {
                int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                // Days past the end of a short array count as disabled instead of throwing.
                if (dayOfWeek.length > day && dayOfWeek[day]) {
                    break;
                }
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        long millis = calendar.getTimeInMillis();

        String alarmTime = new SimpleDateFormat("yyyy.MM.dd HH:mm z (EEE)", Locale.getDefault())
                .format(new Date(millis));

        Crashlytics.log(Log.VERBOSE, TAG, "schedule: #" + stationId + (dayOfWeek == null ? " once" : " repeat") + " at " + alarmTime);

        // This bundle is used as the alarm intent's extras, the saved state and the local state
        // broadcast, so all three carry the same keys.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATION_ID, stationId);
        bundle.putInt(KEY_HOUR, hour);
        bundle.putInt(KEY_MINUTE, minute);
        bundle.putBooleanArray(KEY_DAY_OF_WEEK, dayOfWeek);
        bundle.putInt(KEY_VOLUME_PERCENT, volumePercent);
        bundle.putLong(KEY_TIME, millis);

        Intent intent = new Intent(context, alarmClass);
        intent.setAction(ACTION_ALARM);
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT keeps one pending alarm and replaces its extras, so a new schedule
        // overrides the previous one instead of adding to it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 19, set() may be deferred and batched, so setExact is used to fire at the
        // chosen minute.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(android.app.AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        } else {
            alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }

        // daily repeating alarm re-schedules the next exact alarm for repeating schedules
        intent = new Intent(context, alarmClass);
        intent.setAction(ACTION_ALARM_SCHEDULE);
        // The daily re-schedule first fires 15 seconds after the alarm. At that point the current
        // time is more than 5 seconds past the alarm time, so scheduleAlarm moves on to the next
        // matching day. RTC does not wake the device; a missed delivery runs when it next wakes.
        if (dayOfWeek != null) {
            intent.putExtras(bundle);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setInexactRepeating(android.app.AlarmManager.RTC,
                    millis + 15000,
                    android.app.AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // A one-shot alarm needs no re-scheduling, so any leftover daily broadcast from an
            // earlier repeating alarm is cancelled.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                Crashlytics.log(Log.VERBOSE, TAG, "cancel: " + ACTION_ALARM_SCHEDULE);
                alarmManager.cancel(pendingIntent);
            }
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        saveAlarmState(prefs, bundle);
        // The receiver stays enabled while an alarm is set so that it gets boot and alarm
        // broadcasts; cancelAlarms and playAlarm disable it again.
        enableBootReceiver(context, true);

        // state update
        intent = new Intent(ACTION_ALARM);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Enables or disables this whole receiver in the package manager. DONT_KILL_APP keeps the
     * running process alive across the change.
     */
    private static void enableBootReceiver(Context context, boolean enable) {
        Crashlytics.log(Log.VERBOSE, TAG, "_enableBootReceiver: " + enable);

        ComponentName component = new ComponentName(context, alarmClass);
        int enabledState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        context.getPackageManager().setComponentEnabledSetting(component,
                enabledState, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Crashlytics.log(Log.VERBOSE, TAG, "onReceive: " + action);

        Bundle bundle = intent.getExtras();
        switch (action) {
            // Alarms set with AlarmManager are lost on reboot, so the saved state is used to
            // schedule them again. Stale state turns the receiver off instead.
            case Intent.ACTION_BOOT_COMPLETED:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                bundle = readAlarmState(prefs);
                if (!isAlarmActive(bundle)) {
                    enableBootReceiver(context, false);
                }
                else {
                    scheduleFromBundle(context, bundle);
                }
                break;

            case ACTION_ALARM_SCHEDULE:
                if (bundle != null) {
                    scheduleFromBundle(context, bundle);
                }
                break;

            // Runs in the exact-alarm broadcast: it only decides whether to play and hands the
            // intent to the service.
            case ACTION_ALARM:
                UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                boolean isCarMode = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
                if (isCarMode) {
                    Crashlytics.log(Log.DEBUG, TAG, "car: alarm skipped");
                    break;
                }

                if (bundle == null) {
                    break;
                }

                int stationId = bundle.getInt(KEY_STATION_ID);
                // The -1 defaults make a bundle with missing hour or minute fail the check below.
                int hour = bundle.getInt(KEY_HOUR, -1);
                int minute = bundle.getInt(KEY_MINUTE, -1);
                boolean isValid = false;
                if (stationId <= 0 || hour < 0 || minute < 0) {
                    Crashlytics.log(Log.WARN, TAG, "_isValid: stationId/hour/minute < 0");
                } else {
                    Calendar calendar = Calendar.getInstance();
                    boolean[] dayOfWeek = bundle.getBooleanArray(KEY_DAY_OF_WEEK);
                    int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    // With a repeating alarm, today's weekday must be enabled. A one-shot alarm
                    // (null array) skips this test.
                    if (dayOfWeek != null && (dayOfWeek.length <= day || !dayOfWeek[day])) {
                        Crashlytics.log(Log.VERBOSE, TAG,
                                "_isValid: skipped: day of week mismatch: " + Arrays.toString(dayOfWeek));
                    } else {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // delta is how far now is past today's alarm time. For an alarm at 07:30
                        // received at 07:40, delta is 600000 and is accepted. At 07:50 it is
                        // 1200000, which is above ALARM_WINDOW, and is skipped. More than 60 s
                        // early is also skipped.
                        long delta = System.currentTimeMillis() - calendar.getTimeInMillis();
                        if (delta > ALARM_WINDOW || delta < -60000) {
                            Crashlytics.log(Log.VERBOSE, TAG, "_isValid: skipped: delta " + delta);
                        } else {
                            isValid = true;
                        }
                    }
                }

                if (!isValid) {
                    break;
                }

                // The same intent, with its action and extras unchanged, is redirected to
                // PlaybackService, where playAlarm reads it.
                intent.setClass(context, PlaybackService.class);
                try {
                    // Apps in the background on API 26 and above may start a service only as a
                    // foreground service; ContextCompat falls back to startService on older
                    // versions.
                    ContextCompat.startForegroundService(context, intent);
                } catch (SecurityException e) {
                    Crashlytics.log(Log.WARN, TAG, "onReceive: SecurityException: " + e.getMessage());
                }
                break;
        }
    }


    /**
     * Handles only ACTION_ALARM intents with extras. Other actions, or a missing AudioManager,
     * make it return without starting playback.
     */
    public static void playAlarm(Context context, Intent intent,
                                 MediaSessionCompat.Callback callback) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case ACTION_ALARM:
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    break;
                }

                int stationId = bundle.getInt(KEY_STATION_ID);
                Crashlytics.log(Log.VERBOSE, TAG, "_alarm: #" + stationId);

                AudioManager audioManager = (AudioManager) context.getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                if (audioManager == null) {
                    Crashlytics.log(Log.WARN, TAG, "_alarm: AudioManager == null");
                } else {
                    boolean isFixedVolume = Build.VERSION.SDK_INT >= 21 && audioManager.isVolumeFixed();
                    int volumePercent = bundle.getInt(KEY_VOLUME_PERCENT, 0);
                    // The volume is only ever raised, never lowered. For example, with a max of 15
                    // and 60 percent, the target is 15*60/100 = 9. A current level of 5 becomes 9,
                    // while a level of 12 is left alone. A percent of 0 or a fixed-volume device
                    // leaves the volume as it is.
                    if (!isFixedVolume && volumePercent > 0) {
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int volume = max * volumePercent / 100;
                        if (volume > audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        }
                    }

                    // Copies any station saved under this class's key prefix to the prefix read
                    // for PlaybackService, inside the same bundle passed to playback.
                    Station station = Station.readFromBundle(bundle, KEY_STATION_PREFIX);
                    if (station != null) {
                        station.writeToBundle(bundle, "com.renvezo.radiobox.player.PlaybackService.KEY_STATION.");
                    }

                    // Starts playback through the session callback, with the station id as the
                    // media id and the alarm bundle as extras.
                    callback.onPlayFromMediaId(String.valueOf(stationId), bundle);

                    // A repeating alarm keeps its receiver and its daily re-schedule. Only a
                    // one-shot alarm is torn down after it plays.
                    if (bundle.getBooleanArray(KEY_DAY_OF_WEEK) != null) {
                        break;
                    }

                    enableBootReceiver(context, false);

                    // state update
                    intent = new Intent(ACTION_ALARM);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                break;
        }
    }

    /**
     * Missing keys turn into 0 or -1, which scheduleAlarm rejects, so a bundle without alarm data
     * schedules nothing.
     */
    private static void scheduleFromBundle(Context context, Bundle bundle) {
        scheduleAlarm(context, bundle.getInt(KEY_STATION_ID),
                bundle.getInt(KEY_HOUR, -1), bundle.getInt(KEY_MINUTE, -1),
                bundle.getBooleanArray(KEY_DAY_OF_WEEK), bundle.getInt(KEY_VOLUME_PERCENT));
    }

    /**
     * Passing null only removes the enabled flag; the other keys stay, and readAlarmState then
     * reports the alarm as inactive because the flag defaults to false.
     */
    private static void saveAlarmState(SharedPreferences prefs, Bundle bundle) {
        SharedPreferences.Editor editor = prefs.edit();
        if (bundle == null) {
            editor.remove(ACTION_ALARM);
            editor.apply();
            return;
        }

        editor.putBoolean(ACTION_ALARM, true);
        editor.putInt(KEY_STATION_ID, bundle.getInt(KEY_STATION_ID));
        editor.putInt(KEY_HOUR, bundle.getInt(KEY_HOUR, -1));
        editor.putInt(KEY_MINUTE, bundle.getInt(KEY_MINUTE, -1));
        editor.putLong(KEY_TIME, bundle.getLong(KEY_TIME));
        editor.putInt(KEY_VOLUME_PERCENT, bundle.getInt(KEY_VOLUME_PERCENT));

        boolean[] dayOfWeek = bundle.getBooleanArray(KEY_DAY_OF_WEEK);
        // The weekday array is stored as a comma-joined string such as
        // "false,true,true,true,true,true,false", since SharedPreferences has no boolean array
        // type.
        if (dayOfWeek != null) {
            String[] values = new String[dayOfWeek.length];
            for (int i = 0; i < dayOfWeek.length; i++) {
                values[i] = String.valueOf(dayOfWeek[i]);
            }
            editor.putString(KEY_DAY_OF_WEEK, TextUtils.join(",", values));
        } else {
            editor.remove(KEY_DAY_OF_WEEK);
        }
        editor.apply();
    }

    /**
     * A missing enabled flag counts as enabled, so the bundle built by scheduleAlarm, which has no
     * flag, is accepted. The alarm is active if it repeats, or if its one-shot time has not yet
     * passed.
     */
    public static boolean isAlarmActive(Bundle alarmState) {
        if (alarmState == null) {
            return false;
        }
        if (!alarmState.getBoolean(ACTION_ALARM, true)) {
            return false;
        }
        long time = alarmState.getLong(KEY_TIME);
        boolean[] dayOfWeek = alarmState.getBooleanArray(KEY_DAY_OF_WEEK);
        return time >= System.currentTimeMillis() || dayOfWeek != null;
    }


    public static void disableAlarm(Context context) {
        cancelAlarms(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        saveAlarmState(prefs, null);

        // state update
        Intent intent = new Intent(ACTION_ALARM);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Compares the pending alarm with the saved state and returns the saved state, which may be
     * null. A pending alarm with inactive state is cancelled. Active state with nothing pending is
     * disabled, and the returned bundle is marked not enabled.
     */
    public static Bundle getAndTestState(Context context) {
        Intent intent = new Intent(context, alarmClass);
        intent.setAction(ACTION_ALARM);
        // FLAG_NO_CREATE only checks whether the alarm PendingIntent exists; it returns null if it
        // does not and creates nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle bundle = readAlarmState(prefs);

        if (pendingIntent != null) {
            if (!isAlarmActive(bundle)) {
                Crashlytics.log(Log.WARN, TAG, "getAndTestState: cancel");
                cancelAlarms(context);
            }
        } else if (isAlarmActive(bundle)) {
            Crashlytics.log(Log.WARN, TAG, "getAndTestState: clear 'enabled'");
            disableAlarm(context);
            // bundle cannot be null here, because isAlarmActive returned true.
            bundle.putBoolean(ACTION_ALARM, false);
        }

        return bundle;
    }

    public static Bundle getState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return readAlarmState(prefs);
    }

    private static Bundle readAlarmState(SharedPreferences prefs) {
        // If the station id key is absent, the id is read from the station prefix's _ID key, then
        // from 0.
        int pid = prefs.getInt(KEY_STATION_ID, prefs.getInt(KEY_STATION_PREFIX + BaseColumns._ID, 0));
        int hour = prefs.getInt(KEY_HOUR, -1);
        int minute = prefs.getInt(KEY_MINUTE, -1);
        boolean[] dayOfWeek = null;

        // Returns null unless the station id, hour and minute are all valid, so callers treat null
        // as no alarm set.
        if (pid <= 0 || hour < 0 || minute < 0) {
            return null;
        }

        String s = prefs.getString(KEY_DAY_OF_WEEK, null);
        // Each part that is not "true" (case ignored) becomes false, and the array length follows
        // the stored string.
        if (!TextUtils.isEmpty(s)) {
            String[] values = s.split(",");
            dayOfWeek = new boolean[values.length];
            for (int i = 0; i < values.length; i++) {
                dayOfWeek[i] = Boolean.parseBoolean(values[i]);
            }
        }

        Bundle bundle = new Bundle();
        // Defaults to false here, so state saved before an enable flag was written, or after
        // disableAlarm, reads as inactive.
        bundle.putBoolean(ACTION_ALARM, prefs.getBoolean(ACTION_ALARM, false));
        bundle.putInt(KEY_STATION_ID, pid);
        bundle.putInt(KEY_HOUR, hour);
        bundle.putInt(KEY_MINUTE, minute);
        bundle.putBooleanArray(KEY_DAY_OF_WEEK, dayOfWeek);
        bundle.putLong(KEY_TIME, prefs.getLong(KEY_TIME, 0));
        bundle.putInt(KEY_VOLUME_PERCENT, prefs.getInt(KEY_VOLUME_PERCENT, 0));
        return bundle;
    }
}
