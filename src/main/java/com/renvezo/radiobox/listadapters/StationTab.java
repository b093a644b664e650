/*
 * Kinds of station pager tab. The ordinals are used as pager item ids, and the _EXT values are
 * chosen by StationPagerAdapter in place of the plain ones.
 */
package com.renvezo.radiobox.listadapters;

enum StationTab {
    ABOUT,
    CHANNELS,
    REGIONS,
    PLAYLIS_,

    CHANNELS_EXT,
    REGIONS_EXT,
    PLAYLIST_EXT
}
