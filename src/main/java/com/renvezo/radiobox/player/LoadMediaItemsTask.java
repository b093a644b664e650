/*
 * Builds the media browser's list of starred stations in the background and hands it to a pending
 * browser result. doInBackground queries starred stations whose streamType is not 4, most played
 * first and then by name. It records each row's first-column id as a comma-joined playlist, then
 * rewinds the cursor and turns each row into a playable MediaItem. onPostExecute sends the list
 * only when the service was still alive.
 */
package com.renvezo.radiobox.player;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.text.TextUtils;

import app.common.util.misc.Utils;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.Database;
import com.renvezo.radiobox.model.Station;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class LoadMediaItemsTask extends AsyncTask <Void, Void, List<MediaItem>> {
    /**
     * Weak, so a pending task does not keep the service alive; a cleared reference yields a null
     * list, and nothing is sent.
     */
    private final WeakReference<PlaybackService> serviceRef;
    private final MediaBrowserServiceCompat.Result<List<MediaItem>> resultCallback;

    public LoadMediaItemsTask(PlaybackService service, MediaBrowserServiceCompat.Result<List<MediaItem>> resultCallback) {
        serviceRef = new WeakReference<>(service);
        this.resultCallback = resultCallback;
    }

    @NonNull
    private MediaItem toMediaItem(@NonNull Station station, @Nullable Bundle extras, Application app) {
        String id = String.valueOf(station._id);
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.setMediaId(id);
        builder.setDescription(station.description);
        builder.setTitle(station.name);
        builder.setExtras(extras);
        String url = app.logoUrl(station);
        if (!TextUtils.isEmpty(url)) {
            builder.setIconUri(Uri.parse(url));
            List<Bitmap> bitmaps = com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(url, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());
            if (!bitmaps.isEmpty()) {
                Bitmap bitmap = bitmaps.get(0);
                if (bitmap != null && !bitmap.isRecycled())
                    builder.setIconBitmap(Utils.prepareIcon(bitmap));
            }
        }
        return new MediaItem(builder.build(), MediaItem.FLAG_PLAYABLE);
    }

    @Override
    protected List<MediaItem> doInBackground(Void... voids) {
        List<MediaItem> mediaItems;
        Bundle extras = null;
        @Nullable PlaybackService service = serviceRef.get();
        if (service == null)
            mediaItems = null;
        else {
            mediaItems = new ArrayList<>();
            Application app = (Application)service.getApplication();
            Cursor cursor = service.getContentResolver().query(Database.buildUri("station"), Database.getColumnNames(Station.class), "starred = 1 AND streamType != 4", null, "played DESC, name");
            // A null cursor or a query with no rows leaves an empty list, which is still sent.
            if (cursor != null) {
                try {
                    List<Integer> ids = new ArrayList<>();
                    // First pass over the cursor; moveToFirst below rewinds it for the second
                    // pass, which builds the items.
                    while (cursor.moveToNext())
                        ids.add(cursor.getInt(0));
                    if (!ids.isEmpty()) {
                        // One Bundle is shared by all items, so each carries the full playlist
                        // string; for example, ids 7, 3 and 12 give "7,3,12".
                        extras = new Bundle(1);
                        extras.putString("com.renvezo.radiobox.player.PlaybackService.KEY_PLAYLIST_STR", TextUtils.join(",", ids));
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            Station station = Database.fromCursor(Station.class, cursor);
                            mediaItems.add(toMediaItem(station, extras, app));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return mediaItems;
    }

    @Override
    protected void onPostExecute(List<MediaItem> mediaItems) {
        super.onPostExecute(mediaItems);
        if (mediaItems != null)
            resultCallback.sendResult(mediaItems);
    }
}
