/*
 * Callback for passing a query string, optionally forced, and a filter id.
 */
package com.renvezo.radiobox.listadapters;

import com.renvezo.radiobox.Application;

public interface PageFragmentCallback {
    void setQuery(String query, Application app);
    void setQuery(String query, Application app, boolean force);
    void setFilterId(int filterId);
}
