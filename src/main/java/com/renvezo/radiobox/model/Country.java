/*
 * Country record whose status field is a bit set read by the is/has methods, and whose update
 * times decide when its station list and ranking need a fresh fetch. The display name comes from
 * the platform locale tables, falling back to the stored name and then to the upper-cased code.
 */
package com.renvezo.radiobox.model;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import orm.schema.base.Entity;

public class Country extends Entity
{
    public static final List<String> SYNC_KEYS = Arrays.asList("listUpdateTime", "listTimeStamp",
            "rankUpdateTime", "rankTimeStamp", "genreIds", "catIds");

    public int _id;
    public String iso2Code;
    public int status;
    public int continentId;
    public int continentId2;
    public String nameLocalized;
    public String genreIds;
    public String catIds;
    public long listUpdateTime;
    public long listTimeStamp;
    public long rankUpdateTime;
    public long rankTimeStamp;

    public boolean isVisible()
    {
        return (status & 2) != 0;
    }

    public boolean isEnabled()
    {
        return (status & 4) != 0;
    }

    public boolean isPromoted()
    {
        // Bit 8 counts only when bit 4 is also set, so status 8 alone is not promoted but 12 is.
        return (status & 8) != 0 && isEnabled();
    }

    public static String localizeCountryName(String iso2Code, String nameLocalized)
    {
        if ("ww".equals(iso2Code)) {
            return null;
        }

        if ("uk".equals(iso2Code)) {
            iso2Code = "gb";
        }
        Locale locale = new Locale("", iso2Code);  // iso code is not really a locale language
        String localized = locale.getDisplayCountry();

        // For an unknown code getDisplayCountry returns the code itself, so a result equal to the
        // code is ignored and the stored name is kept.
        if (!TextUtils.isEmpty(localized)
                && !localized.equalsIgnoreCase(iso2Code)) {
            nameLocalized = localized;
        }

        if (TextUtils.isEmpty(nameLocalized)) {
            // Fallback
            nameLocalized = iso2Code.toUpperCase();
        }

        return nameLocalized;
    }

    public String getDisplayName()
    {
        return localizeCountryName(iso2Code, nameLocalized);
    }

    /**
     * A country whose cities belong to no region (status bit 16 of the directory): its cities are
     * listed directly.
     */
    public boolean hasCitiesOnly()
    {
        return (status & 16) != 0;
    }

    public boolean isListOutdated()
    {
        // 43200000 ms is 12 hours after the last list update, so a never-set time of 0 is always
        // outdated.
        return System.currentTimeMillis() > listUpdateTime + 43200000L;
    }

    public boolean isRankOutdated()
    {
        // 600000 ms is 10 minutes after the last rank update.
        return System.currentTimeMillis() > rankUpdateTime + 600000L;
    }
}
