/*
 * Checks that queries saved with SuggestionProvider.saveQuery are returned when the suggest URI is
 * queried the way the search box does it: an empty text gives every saved query, and typed text
 * gives only the matching ones.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionProviderTest {
    @Test
    public void savedQueriesAreSuggestedForTheSearchBox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SuggestionProvider.saveQuery(context, "jazz radio");
        SuggestionProvider.saveQuery(context, "rock");

        // as the search box asks: the searchable's suggest selection " ?" with the typed text
        Uri uri = Uri.parse("content://com.onlineradiobox.app.SuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        String[] typed = {"ja"};
        Cursor cursor = null;
        // saveQuery writes on a thread of its own
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (cursor != null)
                cursor.close();
            cursor = context.getContentResolver().query(uri, null, " ?", new String[] {""}, null);
            if (cursor.getCount() == 2)
                break;
        }
        assertEquals(2, cursor.getCount());
        cursor.close();

        // "ja" matches only "jazz radio", which fills both the displayed text and the query
        // column.
        cursor = context.getContentResolver().query(uri, null, " ?", typed, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("jazz radio", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals("jazz radio", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        cursor.close();
    }
}
