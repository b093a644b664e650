/*
 * Robolectric tests that drive the sleep timer and the alarm through the app's own screens, the
 * alarm manager and the system broadcasts, then check the media session's playback state and the
 * player's volume. Each test gets a fresh directory server and playback service from setUp.
 * Helpers open a station page, pick timer items, schedule and fire alarms, and simulate a reboot.
 * Fades and the ringtone limit pass in simulated time, by advancing the main looper with idleFor
 * rather than waiting. scheduleAlarm changes the default time zone, and tearDown resets it.
 */
package com.renvezo.radiobox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.onlineradiobox.app.R;
import com.renvezo.radiobox.AlarmActivity;
import com.renvezo.radiobox.MainActivity;
import com.renvezo.radiobox.StationPagesActivity;
import com.renvezo.radiobox.TestEnv;
import com.renvezo.radiobox.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The sleep timer and the alarm, from the station page, the alarm screen and the system's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerAlarmTest {
    /**
     * Preference key under which the app keeps the alarm's trigger time; the boot test overwrites
     * it to make a one-shot look past.
     */
    private static final String KEY_TIME = "com.renvezo.radiobox.player.AlarmManager.KEY_TIME";

    private DirectoryServer server;
    private ServiceController<PlaybackService> controller;
    private PlaybackService service;
    private final Context app = TestEnv.app();
    /**
     * Fully qualified because this package has its own AlarmManager class, which the tests use as
     * the alarm receiver and scheduler.
     */
    private final android.app.AlarmManager alarms = (android.app.AlarmManager) TestEnv.app().getSystemService(Context.ALARM_SERVICE);

    @Before
    public void setUp() throws Exception {
        server = TestEnv.server();
        controller = TestEnv.playbackService();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        TestEnv.finish(server);
        // Passing null makes the next TimeZone.getDefault() derive the zone from the system again,
        // undoing the shift made by scheduleAlarm.
        TimeZone.setDefault(null);
    }

    /**
     * Polls up to 400 times; each round sleeps 20 ms of real time for background threads and
     * advances the main looper by 100 ms. That allows about 8 s real and 40 s simulated time,
     * after which a false condition fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Gives -1 while the session has no playback state yet, a value no PlaybackStateCompat state
     * uses.
     */
    private int state() {
        PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    /**
     * Assumes a playback state exists; a missing extras bundle or a missing key both read as 0,
     * which the tests treat as "no timer".
     */
    private long timerEnd() {
        Bundle extras = service.mediaSession.getController().getPlaybackState().getExtras();
        return extras == null ? 0 : extras.getLong(PlaybackService.KEY_TIMER_END_TIME);
    }

    /** The first start fills the station list; then the station page opens as the list opens it. */
    private StationPagesActivity openStation(int id) {
        // The first start of the main activity and the queued work fill the station list; without
        // it the station id would not resolve.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.runWork();
        Intent intent = new Intent(app, StationPagesActivity.class)
                .putExtra("com.renvezo.radiobox.StationPagesActivity.KEY_STATION_ID", id);
        StationPagesActivity activity = Robolectric.buildActivity(StationPagesActivity.class, intent).setup().get();
        TestEnv.idle();
        return activity;
    }

    /**
     * Idling after each click lets the dialog fragment attach under tag "timer", and lets the
     * item's effect reach the service before the caller reads the state.
     */
    private void pickTimer(StationPagesActivity activity, int item) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.timerContainer).performClick();
        TestEnv.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timer");
        dialog.getDialog().findViewById(item).performClick();
        TestEnv.idle();
    }

    @Test
    public void timerStopsPlaybackAfterTheFadeAndDisableClearsIt() throws Exception {
        StationPagesActivity activity = openStation(101);
        activity.findViewById(R.id.mainFab).performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);

        // Taken before the pick, so the end time must lie between before + 900000 and now +
        // 900000, i.e. 15 minutes of 60000 ms.
        long before = System.currentTimeMillis();
        pickTimer(activity, R.id.item15min);
        assertTrue(timerEnd() >= before + 900000 && timerEnd() <= System.currentTimeMillis() + 900000);
        TextView timerText = activity.getSupportActionBar().getCustomView().findViewById(R.id.timer);
        assertEquals(activity.getString(R.string.minutesLeft, 15), timerText.getText().toString());

        // Advancing exactly 900 s reaches the timer's end: the end time is cleared at once, but
        // playback continues while the volume fades.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
        assertEquals(0, timerEnd());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());   // fading out
        float volume = service.player.volume;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.player.volume < volume);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));   // VOLUME_STEP_TIMER per 500 ms
        // The 30 s advance is meant to finish the fade; waitFor then allows for the pause arriving
        // from the player asynchronously.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);

        // A second timer sets a new end, and "disable" must both clear it in the session and hide
        // the action bar text.
        pickTimer(activity, R.id.item30min);
        assertTrue(timerEnd() > 0);
        pickTimer(activity, R.id.itemDisable);
        assertEquals(0, timerEnd());
        assertEquals(View.GONE, timerText.getVisibility());
    }

    /** The current time's next minute, as hour and minute. */
    private static int[] nextMinute() {
        // Calendar.add rolls over hours and days, so at 23:59 this gives 0:00 of the next day;
        // scheduleAlarm shifts the time zone to avoid that.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 1);
        return new int[] {next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE)};
    }

    @Test
    public void alarmScreenSchedulesAndCancels() throws Exception {
        StationPagesActivity station = openStation(102);
        TextView alarmText = station.getSupportActionBar().getCustomView().findViewById(R.id.alarm);
        station.getSupportActionBar().getCustomView().findViewById(R.id.alarmContainer).performClick();
        // Robolectric records but does not start activities, so the test builds the alarm screen
        // from the recorded intent.
        Intent opened = shadowOf(station).getNextStartedActivity();
        ActivityController<AlarmActivity> opening = Robolectric.buildActivity(AlarmActivity.class, opened).setup();
        AlarmActivity screen = opening.get();
        TestEnv.idle();

        ListView list = screen.findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list);
        int[] time = nextMinute();
        TimePicker picker = header.findViewById(R.id.time);
        picker.setHour(time[0]);
        picker.setMinute(time[1]);
        ((CompoundButton) header.findViewById(R.id.repeat)).setChecked(true);
        // The header is fetched again with the old view as convertView, so the week-day buttons
        // are read from the view after repeat was switched on.
        header = list.getAdapter().getView(0, header, list);
        // DAY_OF_WEEK counts Sunday as 1, so minus one gives 0 to 6; only the button whose tag
        // equals today stays checked, so the next minute is a repeating alarm today.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int id : new int[] {R.id.weekDay0, R.id.weekDay1, R.id.weekDay2, R.id.weekDay3, R.id.weekDay4, R.id.weekDay5, R.id.weekDay6}) {
            CompoundButton day = header.findViewById(id);
            day.setChecked((int) day.getTag() == today);
        }
        CompoundButton alarmSwitch = screen.findViewById(R.id.alarmSwitch);
        // Switching on is what schedules; the time, repeat and days set above must already be in
        // the header by then.
        alarmSwitch.setChecked(true);
        TestEnv.idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(time[0], at.get(Calendar.HOUR_OF_DAY));
        assertEquals(time[1], at.get(Calendar.MINUTE));
        assertEquals(android.app.AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm's PendingIntent must target the app's AlarmManager receiver and carry the
        // station id chosen on the station page.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmManager.class.getName(), fire.getComponent().getClassName());
        assertEquals(102, fire.getIntExtra("com.renvezo.radiobox.player.AlarmManager.KEY_STATION_ID", 0));
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());   // the alarm and its daily re-schedule
        assertEquals(View.VISIBLE, alarmText.getVisibility());           // the state broadcast reached the station page

        alarmSwitch.setChecked(false);
        TestEnv.idle();
        // Switching off must cancel both scheduled alarms, hide the indicator and disable the
        // receiver component.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(View.GONE, alarmText.getVisibility());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmManager.class)));
        opening.destroy();   // LocalBroadcastManager outlives the test
    }

    /** A one-shot alarm for the next minute, as the alarm screen schedules it. */
    private void scheduleAlarm(int stationId) {
        // a device where it is about noon, so that the next minute is today's
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        // The offset is 12 minus the UTC hour, e.g. at 15:xx UTC the zone becomes GMT-3, where it
        // is 12:xx, so the next minute cannot roll into tomorrow.
        int[] time = nextMinute();
        // Null repeat days make a one-shot alarm; 80 is the volume in percent that the fade-in
        // test checks against the music stream's maximum.
        AlarmManager.scheduleAlarm(app, stationId, time[0], time[1], null, 80);
    }

    /** The system fires the alarm; its receiver starts the playback service. */
    private void fireAlarm() {
        // Robolectric does not run a started service itself, so the intent the receiver sent is
        // handed to the test's service controller with flags 0 and start id 1.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        TestEnv.idle();
        Intent start = shadowOf(TestEnv.app()).getNextStartedService();
        assertEquals(PlaybackService.class.getName(), start.getComponent().getClassName());
        controller.withIntent(start).startCommand(0, 1);
    }

    @Test
    public void alarmPlaysTheStationWithTheFadeIn() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A low starting volume of 1 makes the alarm's own volume setting observable.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        scheduleAlarm(101);
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class).setup();
        CompoundButton alarmSwitch = screen.get().findViewById(R.id.alarmSwitch);
        assertTrue(alarmSwitch.isChecked());
        fireAlarm();
        assertFalse(alarmSwitch.isChecked());   // the one-shot alarm is done
        screen.destroy();   // LocalBroadcastManager outlives the test
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("101", service.mediaSession.getController().getMetadata().getDescription().getMediaId());
        // The alarm sets the music stream to 80% of its maximum with integer division, e.g. a
        // maximum of 15 gives 12.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        float volume = service.player.volume;
        // Playback starts quiet and then rises each step, so the difference over one 500 ms step
        // is checked.
        assertTrue(volume < 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0.02f, service.player.volume - volume, 0.001f);   // VOLUME_STEP_ALARM per 500 ms
        // a one-shot alarm is done: no boot restore
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmManager.class)));
    }

    @Test
    public void alarmRingsWhenTheStreamFails() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);   // the device's ring volume (0 silences the ringtone)
        // Preparing this stream's data source now throws, so the alarm's station cannot play and
        // the ringtone fallback must take over.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.baseUrl() + "/stream/101"), new IOException("Connection refused"));
        scheduleAlarm(101);
        fireAlarm();
        waitFor(() -> service.player.alarmRingtone != null);
        assertTrue(service.player.alarmRingtone.isPlaying());
        // While the ringtone sounds, the session still reports playing.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));   // the ringtone's 60 s
        // Once the ringtone's time is over, the player drops it and the session leaves the playing
        // state.
        assertNull(service.player.alarmRingtone);
        assertFalse(state() == PlaybackStateCompat.STATE_PLAYING);
    }

    /** After a reboot the system holds no alarms. */
    private void reboot() {
        // Cancels each alarm through its own PendingIntent, leaving the app's saved settings
        // untouched, as a reboot would.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            alarms.cancel(alarm.operation);
    }

    @Test
    public void bootRestoresTheScheduledAlarmButNotAPastOneShot() {
        AlarmManager.scheduleAlarm(app, 101, 7, 30, new boolean[] {false, true, true, true, true, true, false}, 50);
        // The repeating alarm's first trigger; after the boot broadcast the restored alarm must
        // trigger at exactly this time.
        long trigger = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs();
        reboot();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestEnv.idle();
        assertEquals(trigger, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());

        // Replaces the repeating alarm with a one-shot for the same time; the stored time is then
        // moved into the past.
        AlarmManager.scheduleAlarm(app, 101, 7, 30, null, 50);
        // the one-shot's time has passed
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(KEY_TIME, System.currentTimeMillis() - 60000).commit();
        reboot();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestEnv.idle();
        // A past one-shot must not be rescheduled on boot, and the receiver must end up disabled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, AlarmManager.class)));
    }
}
