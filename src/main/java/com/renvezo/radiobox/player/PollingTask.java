/*
 * Fetches track information as JSON in the background, parses it into a Bundle and, back on the
 * main thread, updates the service's title and notification. Each request sends lastUpdate as the
 * l query parameter, and the reply's updated value becomes the next one. The copy constructor
 * carries lastUpdate and the empty-poll count into the following task. The service is held through
 * a weak reference, and each place that uses it checks that it is still there.
 */
package com.renvezo.radiobox.player;

import android.os.Bundle;
import android.util.Log;

import com.renvezo.radiobox.parser.BundleParser;
import android.util.JsonReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Polls the track-info URL and updates the track title. It reschedules itself through the
 * service's keepAlive.
 */
class PollingTask extends ExecutorAsyncTask {
    private final WeakReference<PlaybackService> serviceRef;
    private long lastUpdate;
    /**
     * Number of consecutive polls that returned nothing; it is reset to 0 by any non-empty result.
     */
    private int emptyPolls = 0;

    public PollingTask(PlaybackService service, long lastUpdate) {
        serviceRef = new WeakReference<>(service);
        this.lastUpdate = lastUpdate;
    }

    /**
     * Continues an earlier task's polling with its timestamp and empty-poll count; if the service
     * is already gone, the new task holds a cleared reference.
     */
    public PollingTask(PollingTask pollingTask) {
        this(pollingTask.serviceRef.get(), pollingTask.lastUpdate);
        this.emptyPolls = pollingTask.emptyPolls;
    }

    private void log(int priority, String log) {
        PlaybackService service = serviceRef.get();
        if (service != null) {
            service.log(priority, log);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        URL url;
        HttpURLConnection urlConnection = null;
        // params[0] is the track-info URL; lastUpdate is appended as the l parameter, so for
        // example lastUpdate 0 gives "?l=0".
        String urlString = ((String[]) params)[0];
        Bundle streams = Bundle.EMPTY;
        try {
            url = new URL(urlString + "?l=" + lastUpdate);
            log(Log.VERBOSE, "PollingTask.doInBackground: " + url.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            // The connect timeout is 10 s and the read timeout is 300000 ms, five minutes;
            // redirects are not followed, so a 3xx reply takes the warning branch.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(300000);
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setUseCaches(false);

            int responseCode = urlConnection.getResponseCode();
            // Only 200 and 202 bodies are parsed; any other code leaves Bundle.EMPTY, which
            // onPostExecute treats like a failure.
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                InputStream in = urlConnection.getInputStream();
                JsonReader reader = new JsonReader(new InputStreamReader(new BufferedInputStream(in), "UTF-8"));
                try {
                    streams = new BundleParser().parse(reader);
                } finally {
                    reader.close();
                }
            } else {
                log(Log.WARN, responseCode + " " + urlConnection.getResponseMessage());
            }
        } catch (IOException e) {
            log(Log.VERBOSE, "PollingTask.doInBackground: IOException: " + e.getMessage());
            Log.w(PlaybackService.LOG_TAG, e);
            // A null result from an I/O or number error counts as an empty poll as well.
            streams = null;
        } catch (NumberFormatException e) {
            log(Log.WARN, "PollingTask.doInBackground: NumberFormatException: " + e.getMessage());
            Log.w(PlaybackService.LOG_TAG, e);
            streams = null;
        } finally {
            // The connection is closed on every path, including failures.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return streams;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle streams = (Bundle) result;
        super.onPostExecute(streams);
        PlaybackService service = serviceRef.get();
        if (service != null) {
            if (streams == null || streams.isEmpty()) {
                // Post-increment: counts 0 through 4 pass, so five empty polls in a row are
                // retried; the sixth restores the station title through updateMetadataTrack(null)
                // and stops rescheduling.
                if (emptyPolls++ < 5) {
                    service.keepAlive.schedulePollingRestart();
                } else {
                    service.updateMetadataTrack(null);
                    service.playbackNotification.updateNotification();
                }
            } else {
                emptyPolls = 0;
                // A missing title becomes null, which updateMetadataTrack replaces with the
                // station title.
                String title = streams.getString("title");
                service.updateMetadataTrack(title);
                service.playbackNotification.updateNotification();
                // getLong returns 0 for a missing key, and an updated value of 0 or less ends
                // polling after this update.
                lastUpdate = streams.getLong("updated");
                if (lastUpdate > 0) {
                    service.keepAlive.restartPolling();
                }
            }
        }
    }
}
