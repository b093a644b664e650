/*
 * Stores recent search queries and serves them as suggestions. The constructor and saveQuery use
 * the same authority and mode, which must agree for saved queries to be read back. In query mode
 * only the query text is kept, so saveQuery passes null for a second line.
 */
package com.renvezo.radiobox;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    private final static String AUTHORITY = "com.onlineradiobox.app.SuggestionProvider";
    private final static int MODE = DATABASE_MODE_QUERIES;

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

    public static void saveQuery(Context context, String query) {
        new SearchRecentSuggestions(context,
                SuggestionProvider.AUTHORITY,
                SuggestionProvider.MODE)
                .saveRecentQuery(query, null);
    }
}
