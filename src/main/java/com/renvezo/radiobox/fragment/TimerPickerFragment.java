/*
 * Shows a dialog of sleep-timer lengths and, while open, the minutes left on a running timer. A
 * click turns the chosen length into a custom action for the playback service, sends it through
 * the activity's media controller, logs it and dismisses. For the countdown, the fragment's own
 * MediaBrowserCompat is built in onCreate and connected in onStart. onBrowserConnected attaches
 * TimerPlaybackCallback, which stores the end time and calls updateTimerLeft, and that reposts
 * updateTimerTask on handler. onStop undoes the connection and cancels the refresh.
 */
package com.renvezo.radiobox.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.player.PlaybackService;
import com.onlineradiobox.app.R;

import java.util.ArrayList;
import java.util.List;

public class TimerPickerFragment extends DialogFragment implements View.OnClickListener {
    private Application app;
    TextView timerLeftView;
    /**
     * Wall-clock end time of the timer in milliseconds; 0, or any time under 500 ms ahead, hides
     * the countdown.
     */
    long timerEndMillis;
    MediaBrowserCompat mediaBrowser;
    MediaControllerCompat mediaController;
    Handler handler;
    /**
     * Made once per fragment so the same instances can later be unregistered and removed from
     * handler.
     */
    final TimerPlaybackCallback controllerCallback = new TimerPlaybackCallback(this);
    final Runnable updateTimerTask = new TimerPickerRunnable(this);

    // Shows the whole minutes left until the timer ends and schedules the next refresh
    static void updateTimerLeft(TimerPickerFragment fragment) {
        long left = fragment.timerEndMillis - System.currentTimeMillis();
        // Under half a second left counts as finished, and no refresh is posted.
        if (left < 500L) {
            fragment.timerLeftView.setVisibility(View.GONE);
        } else {
            // delay is the time to the next whole-minute boundary. A boundary under 500 ms away is
            // treated as already passed: the refresh waits a further minute and left drops so the
            // lower minute shows. For example, left 120,200 ms makes delay 60,200 and left 60,201,
            // which shows 2 minutes rather than 3. Left 125,300 ms shows 3 minutes and refreshes
            // in 5,300 ms.
            long delay = left % 60000L;
            if (delay < 500L && left >= 60000L) {
                delay += 60000L;
                left -= 59999L;
            }
            int minutes = (int) Math.ceil((double) left / 60000.0);
            fragment.timerLeftView.setVisibility(View.VISIBLE);
            fragment.timerLeftView.setText(fragment.getString(R.string.timerMinutesLeft, minutes));
            fragment.handler.postDelayed(fragment.updateTimerTask, delay);
        }
    }

    // Replaces the media controller with one bound to the browser's current session
    static void onBrowserConnected(TimerPickerFragment fragment) {
        MediaControllerCompat controller = fragment.mediaController;
        // The previous controller is released first so a reconnect does not register the callback
        // twice.
        if (controller != null) {
            controller.unregisterCallback(fragment.controllerCallback);
            fragment.mediaController = null;
        }
        try {
            MediaSessionCompat.Token token = fragment.mediaBrowser.getSessionToken();
            fragment.mediaController = new MediaControllerCompat(fragment.requireContext(), token);
            fragment.mediaController.registerCallback(fragment.controllerCallback);
            // Feeds the current state to the callback at once instead of waiting for the next
            // change.
            fragment.controllerCallback.onMetadataChanged(fragment.mediaController.getMetadata());
            fragment.controllerCallback.onPlaybackStateChanged(fragment.mediaController.getPlaybackState());
        } catch (RemoteException e) {
            Log.w("TimerPickerFragment", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If connect() throws IllegalStateException, it is logged and reported, then disconnect() runs and connect() is
        // tried once more. A second failure propagates.
        try {
            mediaBrowser.connect();
        } catch (IllegalStateException e) {
            Log.w("TimerPickerFragment", e);
            Crashlytics.logException(e);
            mediaBrowser.disconnect();
            mediaBrowser.connect();
        }
    }

    @Override
    public void onStop() {
        // The callback is dropped before disconnect(). A RuntimeException from disconnect() is only logged, so the
        // refresh is still cancelled and super.onStop() still runs.
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        try {
            mediaBrowser.disconnect();
        } catch (RuntimeException e) {
            Log.w("TimerPickerFragment", e);
            Crashlytics.logException(e);
        }
        // Cancels the queued refresh so updateTimerLeft does not run while the dialog is stopped.
        handler.removeCallbacks(updateTimerTask);
        super.onStop();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        timerLeftView = view.findViewById(R.id.timerLeft);
        // timerLeft has no case in onClick, so a click on it is only logged.
        timerLeftView.setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        // The 1-hour and 2-hour items keep their layout text, and the others get the minutesLeft
        // string. The list only serves to set the click listener.
        List<TextView> items = new ArrayList<>();
        TextView item15 = view.findViewById(R.id.item15min);
        item15.setText(getString(R.string.minutesLeft, 15));
        items.add(item15);
        TextView item30 = view.findViewById(R.id.item30min);
        item30.setText(getString(R.string.minutesLeft, 30));
        items.add(item30);
        TextView item45 = view.findViewById(R.id.item45min);
        item45.setText(getString(R.string.minutesLeft, 45));
        items.add(item45);
        TextView item1h = view.findViewById(R.id.item1hour);
        items.add(item1h);
        TextView item90 = view.findViewById(R.id.item90min);
        item90.setText(getString(R.string.minutesLeft, 90));
        items.add(item90);
        TextView item2h = view.findViewById(R.id.item2hours);
        items.add(item2h);
        TextView itemDisable = view.findViewById(R.id.itemDisable);
        items.add(itemDisable);
        for (TextView tv : items)
            tv.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Application) requireContext().getApplicationContext();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The browser is created here and connected in onStart(). Its connection callback gets this
        // fragment.
        mediaBrowser = new MediaBrowserCompat(
                requireContext(),
                new ComponentName(requireContext(), PlaybackService.class),
                new TimerPickerConnectionCallback(this),
                null);
        // Created on the thread running onCreate, so refreshes are posted to that thread's looper.
        handler = new Handler();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Log.v("TimerPickerFragment", "click " + viewId);
        int minutes;
        switch (viewId) {
            case R.id.cancel:
                dismiss();
                return;
            case R.id.item15min:
                minutes = 15;
                break;
            case R.id.item30min:
                minutes = 30;
                break;
            case R.id.item45min:
                minutes = 45;
                break;
            case R.id.item1hour:
                minutes = 60;
                break;
            case R.id.item90min:
                minutes = 90;
                break;
            case R.id.item2hours:
                minutes = 120;
                break;
            case R.id.itemDisable:
                minutes = 0;
                break;
            default:
                return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        // Uses the controller registered on the activity, not this fragment's mediaController.
        // Without one, a toast is shown and the dialog stays open.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        if (controller == null) {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, "MediaController not connected", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The action name ends in the length in seconds: 15 minutes gives 900, and the disable
        // item gives 0.
        String action = "com.renvezo.radiobox.player.PlaybackService.ACTION_TIMER" + (minutes * 60);
        controller.getTransportControls().sendCustomAction(action, null);

        Bundle bundle = new Bundle();
        bundle.putString("content_type", "timer." + minutes);
        // The event is named after the length in minutes, for example timer.15, and carries the
        // current station id.
        bundle.putString("item_id", String.valueOf(app.getStationId()));
        app.getAnalytics().logEvent("select_content", bundle);

        dismiss();
    }
}
