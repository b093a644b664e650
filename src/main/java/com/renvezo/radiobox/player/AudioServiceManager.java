/*
 * Tracks audio focus for a PlaybackService, forwards focus changes to its player, and manages a
 * receiver for the audio-becoming-noisy broadcast. The service is held weakly, so the focus
 * callback and the receiver methods do nothing once it has been collected. On API 26 and later,
 * one AudioFocusRequest built in the constructor is reused to request and to abandon focus; older
 * versions pass this listener directly. focusState is shared by the focus callback and
 * requestFocus, so a request is skipped while focus is held.
 */
package com.renvezo.radiobox.player;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.O;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.Log;

import java.lang.ref.WeakReference;

class AudioServiceManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * A weak reference, so this manager does not keep the service alive; NoisyAudioReceiver reads
     * it too.
     */
    final WeakReference<PlaybackService> serviceRef;

    private final AudioManager audioManager;
    /**
     * Null below API 26, and read only inside the SDK_INT >= O branches.
     */
    private final AudioFocusRequest focusRequest;
    private final IntentFilter noisyFilter =
        new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BroadcastReceiver noisyReceiver = new NoisyAudioReceiver(this);

    /**
     * Keeps registration and unregistration paired, since Android throws IllegalArgumentException
     * when unregistering a receiver that is not registered.
     */
    private boolean noisyReceiverRegistered;
    /**
     * Holds either a focus-change code or a request result. AUDIOFOCUS_GAIN and
     * AUDIOFOCUS_REQUEST_GRANTED are both 1, so after a granted request the next requestFocus
     * returns early.
     */
    private int focusState = AudioManager.AUDIOFOCUS_NONE;

    public AudioServiceManager(PlaybackService service) {
        serviceRef = new WeakReference<>(service);

        audioManager = (AudioManager) service.getApplicationContext()
            .getSystemService(Context.AUDIO_SERVICE);

        // Below API 26 no request object exists, and requestFocus uses the older requestAudioFocus
        // overload instead.
        if (SDK_INT >= O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

            focusRequest = new AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setOnAudioFocusChangeListener(this)
                .build();
        } else
            focusRequest = null;
    }

    void log(int priority, String message) {
        PlaybackService service = serviceRef.get();
        if (service != null) {
            service.log(priority, message);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Once the service is gone, the change is dropped and focusState is left as it was.
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        // Recorded before the switch, so an unsupported code from the default branch also replaces
        // the stored state.
        focusState = focusChange;

        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            log(Log.VERBOSE, "AudioManager.AUDIOFOCUS_GAIN");
            service.player.resume();
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            log(Log.VERBOSE, "AudioManager.AUDIOFOCUS_LOSS");
            service.player.stop();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            log(Log.VERBOSE, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            service.player.duck();
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            log(Log.VERBOSE, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
            service.player.pause();
            break;
        default:
            log(Log.INFO, "Unsupported AudioManager.AUDIOFOCUS_* " + focusChange);
        }
    }

    public boolean requestFocus() {
        // Focus is already held, either from a grant or from a GAIN callback, so the system is not
        // asked again.
        if (focusState == AudioManager.AUDIOFOCUS_GAIN)
            return true;

        log(Log.VERBOSE, "AudioServiceManager.requestAudioFocus");

        if (SDK_INT >= O) {
            focusState = audioManager.requestAudioFocus(focusRequest);
        } else {
            focusState = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        }

        // A failed or delayed result stays in focusState and differs from GAIN, so the next call
        // requests again.
        return focusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        log(Log.VERBOSE, "AudioServiceManager.abandonAudioFocus");
        // Reset first, so the next requestFocus always asks the system.
        focusState = AudioManager.AUDIOFOCUS_NONE;
        if (SDK_INT >= O)
            audioManager.abandonAudioFocusRequest(focusRequest);
        else
            audioManager.abandonAudioFocus(this);
    }

    public void registerNoisyReceiver() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        if (!noisyReceiverRegistered) {
            noisyReceiverRegistered = true;
            log(Log.VERBOSE, "AudioServiceManager.registerNoisyReceiver");
            // Registered on the application context, and unregisterNoisyReceiver uses that same
            // context.
            service.getApplicationContext().registerReceiver(noisyReceiver, noisyFilter);
        }
    }

    public void unregisterNoisyReceiver() {
        PlaybackService service = serviceRef.get();
        if (service == null)
            return;

        if (noisyReceiverRegistered) {
            noisyReceiverRegistered = false;
            log(Log.VERBOSE, "AudioServiceManager.unregisterNoisyReceiver");
            service.getApplicationContext().unregisterReceiver(noisyReceiver);
        }
    }
}
