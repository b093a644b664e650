/*
 * Holds one playlist row, draws its name and time, and on a long click offers to copy the name to
 * the clipboard through an alert dialog. The holder itself listens for the dialog's buttons and
 * its cancel, and logs each outcome as an analytics select_content event with item_id copy or
 * cancel. It reads its context, app and current track id from the owning adapter.
 */
package com.renvezo.radiobox.listadapters;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renvezo.radiobox.model.Playlist;
import com.onlineradiobox.app.R;

class PlaylistCursorViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final PlaylistCursorAdapter adapter;

    private final TextView nameView;
    private final TextView timeView;

    public PlaylistCursorViewHolder(PlaylistCursorAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        itemView.setOnLongClickListener(this);

        nameView = itemView.findViewById(R.id.name);
        timeView = itemView.findViewById(R.id.time);
    }

    /**
     * A dismissed dialog and the cancel button both log cancel, so the two count as one outcome.
     */
    private void logSelection(String selectType) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "clipboard");
        bundle.putString("item_id", selectType);
        adapter.app.getAnalytics().logEvent("select_content", bundle);
    }

    public void bind(Playlist playlist) {
        nameView.setText(playlist.name);
        // created is multiplied by 1000 because DateUtils takes milliseconds; only the time of day
        // is shown.
        timeView.setText(DateUtils.formatDateTime(adapter.context, playlist.created * 1000L, DateUtils.FORMAT_SHOW_TIME));

        // Mark currentPlaylist
        if (adapter.currentTrackId > 0 && playlist.trackId != null && playlist.trackId == adapter.currentTrackId) {
            // Both branches set all three styles because a recycled row may still carry the
            // highlight from its previous playlist; the highlight needs a positive current track
            // id and a non-null, equal track id.
            itemView.setBackgroundResource(R.color.currentStationItemBg);
            nameView.setTypeface(null, Typeface.BOLD);
            timeView.setTextColor(android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.mainOrange));
        }
        else {
            itemView.setBackgroundResource(android.R.color.transparent);
            nameView.setTypeface(null, Typeface.NORMAL);
            timeView.setTextColor(android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.secondTextDark));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.v("PlaylistListCursorAdapter", "onCancel");
        logSelection("cancel");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                Log.v("PlaylistListCursorAdapter", "onClick: BUTTON_NEGATIVE");
                logSelection("cancel");
                break;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                Log.v("PlaylistListCursorAdapter", "onClick: BUTTON_POSITIVE");

                ClipboardManager clipboard = (ClipboardManager) adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The name serves as both the clip label and its text.
                    clipboard.setPrimaryClip(ClipData.newPlainText(nameView.getText(), nameView.getText()));
                }
                logSelection("copy");
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        new AlertDialog.Builder(adapter.context)
            .setMessage(nameView.getText())
            .setNegativeButton(android.R.string.cancel, this)
            .setPositiveButton(android.R.string.copy, this)
            .setOnCancelListener(this)
            .create()
            .show();

        // Returning true consumes the long click, so no plain click follows it.
        return true;
    }
}
