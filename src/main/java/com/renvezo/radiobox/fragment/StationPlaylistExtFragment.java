/*
 * Lists a station's playlist through AdapterLoaderFragment with loader id 11 and a
 * StationDataLoader built from the station parcel in the loader args. requestStation and
 * updateStation both wrap the station under the STATION key and pass it to requestData or
 * updateData. A long click on an item opens a dialog showing the item text, and the copy button
 * puts that text on the clipboard. Each button press or cancel logs a select_content analytics
 * event whose item_id is copy or cancel.
 */
package com.renvezo.radiobox.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.listadapters.DataAdapter;
import com.renvezo.radiobox.listadapters.ItemLongClickListener;
import com.renvezo.radiobox.listadapters.PlaylistArrayAdapter;
import com.renvezo.radiobox.listadapters.StationActionListener;
import com.renvezo.radiobox.model.Station;

/**
 * Shows the playlist of a station; a long click offers to copy the item text.
 */
public class StationPlaylistExtFragment extends AdapterLoaderFragment
        implements StationActionListener, ItemLongClickListener,
                   DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Text of the most recently long-clicked item, kept so onClick can copy it after the dialog
     * closes; each showCopyDialog call overwrites it.
     */
    private String clickedText;

    @Override
    protected int getLoaderId() {
        return 11;
    }

    @Override
    protected DataAdapter createAdapter() {
        return new PlaylistArrayAdapter(requireContext(), this);
    }

    @Override
    protected android.support.v4.content.Loader createLoader(Bundle args) {
        Station station = null;
        // Null args pass a null station to StationDataLoader.
        if (args != null)
            station = args.getParcelable(AdapterLoaderKind.STATION.key);
        return new StationDataLoader(requireContext(), station);
    }

    @Override
    public void requestStation(Station station) {
        Bundle args = new Bundle(1);
        args.putParcelable(AdapterLoaderKind.STATION.key, station);
        requestData(args);
    }

    @Override
    public void updateStation(Station station) {
        Bundle args = new Bundle(1);
        args.putParcelable(AdapterLoaderKind.STATION.key, station);
        updateData(args);
    }

    private void logSelectContent(String itemId) {
        // Nothing is logged when getContext() returns null.
        Context context = getContext();
        if (context == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "clipboard");
        bundle.putString("item_id", itemId);
        ((Application) context.getApplicationContext()).getAnalytics().logEvent("select_content", bundle);
    }

    /**
     * The fragment listens for both buttons and for cancel, so onClick and onCancel handle every
     * outcome. Returns true in every case.
     */
    public boolean showCopyDialog(String text) {
        Log.v("StationPlaylistExtFrag", "onLongClick: " + text);
        clickedText = text;
        new AlertDialog.Builder(getContext())
                .setMessage(text)
                .setNegativeButton(android.R.string.cancel, this)
                .setPositiveButton(android.R.string.copy, this)
                .setOnCancelListener(this)
                .create()
                .show();
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.v("StationPlaylistExtFrag", "onCancel");
        // Cancelling the dialog logs the same cancel event as the negative button.
        logSelectContent("cancel");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = getContext();
        // When getContext() is null, neither the copy nor the logging happens.
        if (context == null) return;
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                Log.v("StationPlaylistExtFrag", "onClick: BUTTON_NEGATIVE");
                logSelectContent("cancel");
                break;
            case DialogInterface.BUTTON_POSITIVE:
                Log.v("StationPlaylistExtFrag", "onClick: BUTTON_POSITIVE");
                ClipboardManager clipboard =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // A null or empty text is not copied, but the copy event is still logged. The clip
                // label and its content are both the clicked text.
                if (clipboard != null && !TextUtils.isEmpty(clickedText))
                    clipboard.setPrimaryClip(ClipData.newPlainText(clickedText, clickedText));
                logSelectContent("copy");
                break;
        }
    }
}
