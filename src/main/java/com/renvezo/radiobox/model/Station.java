/*
 * Station record that moves between the database, Bundles and Parcels: writeToBundle and
 * readFromBundle store each field under a caller-chosen key prefix, and writeToParcel and
 * readFromParcel (through StationCreator) copy the fields in one fixed order. Status is a bit set
 * read by the is-methods, and the frequency, genre and search text helpers derive display strings
 * from the stored fields. Starring is saved through the content resolver, either from a loaded
 * station or by id alone.
 */
package com.renvezo.radiobox.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvezo.radiobox.Database;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import orm.schema.base.Entity;

public class Station extends Entity implements Parcelable
{
    /**
     * Groups of field names kept as lists: local state, state plus country id, the description
     * alone, and ranking values.
     */
    public static final List STATE_FIELDS = Arrays.asList("description", "starred", "played");
    public static final List COUNTRY_STATE_FIELDS = Arrays.asList("countryId", "starred", "played");
    public static final List DESCRIPTION_ONLY = Collections.singletonList("description");
    public static final List RANKING_FIELDS = Arrays.asList("rank", "listeners");

    public int _id;
    public String alias;
    public String name;
    public int rank;
    public int listeners;
    public int countryId;
    public String country;
    public int status;
    public String genres;
    public String description;
    public String searchText;
    public boolean starred;
    public String genreIds;
    public String catIds;
    public int parentId;
    public int regionId;
    public int cityId;
    public int played;
    public int streamType;
    public String frequency;
    public int version;
    public int groupId;

    /**
     * Subtitle and quality are private and reached only through their accessors; of the two, only
     * the subtitle is written to a parcel.
     */
    private String subtitle;
    private String quality;

    public Station()
    {
    }

    public String getFrequencyText(String prefix)
    {
        return formatFrequency(frequency, status, prefix);
    }

    /**
     * Bit 0x20 picks the AM form in kHz, otherwise FM in MHz; an empty or null frequency gives an
     * empty string without the prefix. Example: "101.5" with status 0 and prefix "On " gives "On
     * 101.5 MHz, FM".
     */
    public static String formatFrequency(String frequency, int status, String prefix)
    {
        if (TextUtils.isEmpty(frequency))
            return "";
        else if ((status & 0x20) != 0)
            return prefix + frequency + " kHz, AM";
        else
            return prefix + frequency + " MHz, FM";
    }

    public void buildSearchText()
    {
        // Alias, name and genres are joined by commas and lower-cased with the default locale; a
        // null part appears as the text null.
        searchText = (alias + "," + name + "," + genres).toLowerCase();
    }

    /**
     * Every key is the id prefix plus the field name, so several stations can share one bundle
     * under different prefixes; searchText is not written and so is not restored by
     * readFromBundle.
     */
    public void writeToBundle(Bundle bundle, String id)
    {
        bundle.putInt(id + "_id", _id);
        bundle.putString(id + "alias", alias);
        bundle.putString(id + "name", name);
        bundle.putInt(id + "rank", rank);
        bundle.putInt(id + "listeners", listeners);
        bundle.putInt(id + "countryId", countryId);
        bundle.putString(id + "country", country);
        bundle.putInt(id + "status", status);
        bundle.putString(id + "genres", genres);
        bundle.putString(id + "description", description);
        bundle.putBoolean(id + "starred", starred);
        bundle.putString(id + "genreIds", genreIds);
        bundle.putString(id + "catIds", catIds);
        bundle.putInt(id + "parentId", parentId);
        bundle.putInt(id + "regionId", regionId);
        bundle.putInt(id + "cityId", cityId);
        bundle.putInt(id + "played", played);
        bundle.putInt(id + "streamType", streamType);
        bundle.putString(id + "frequency", frequency);
        bundle.putInt(id + "version", version);
        bundle.putInt(id + "groupId", groupId);

        // The derived values are stored through their getters rather than read from fields
        // directly.
        bundle.putString(id + "subtitle", getSubtitle());
        bundle.putString(id + "streamUrl", getStreamUrl());
        bundle.putString(id + "trackInfoUrl", getTrackInfoUrl());
        bundle.putString(id + "quality", getQuality());
        bundle.putInt(id + "podcastId", getPodcastId());
        bundle.putString(id + "logoUrl", getLogoUrl());
        bundle.putString(id + "pingUrl", getPingUrl());
    }

    public static Station readFromBundle(Bundle bundle, String id)
    {
        // A missing or non-positive id stops reading at once and yields null, leaving the other
        // keys unread.
        int stationId = bundle.getInt(id + "_id", 0);
        if (stationId <= 0)
            return null;

        Station station = new Station();
        station._id = stationId;
        station.alias = bundle.getString(id + "alias", null);
        station.name = bundle.getString(id + "name", null);
        station.rank = bundle.getInt(id + "rank", 0);
        station.listeners = bundle.getInt(id + "listeners", 0);
        station.countryId = bundle.getInt(id + "countryId", 0);
        station.country = bundle.getString(id + "country", null);
        station.status = bundle.getInt(id + "status", 0);
        station.genres = bundle.getString(id + "genres", null);
        station.description = bundle.getString(id + "description", null);
        station.starred = bundle.getBoolean(id + "starred", false);
        station.genreIds = bundle.getString(id + "genreIds", null);
        station.catIds = bundle.getString(id + "catIds", null);
        station.parentId = bundle.getInt(id + "parentId", 0);
        station.regionId = bundle.getInt(id + "regionId", 0);
        station.cityId = bundle.getInt(id + "cityId", 0);
        station.played = bundle.getInt(id + "played", 0);
        station.streamType = bundle.getInt(id + "streamType", 0);
        station.frequency = bundle.getString(id + "frequency", null);
        station.version = bundle.getInt(id + "version", 0);
        station.groupId = bundle.getInt(id + "groupId", 0);

        station.setSubtitle(bundle.getString(id + "subtitle", null));
        // The values below, the quality aside, are read but not stored by this class
        bundle.getString(id + "streamUrl", null);
        station.setStreamUrl();
        bundle.getString(id + "trackInfoUrl", null);
        station.setTrackInfoUrl();
        station.setQuality(bundle.getString(id + "quality", null));
        bundle.getInt(id + "podcastId", 0);
        station.setPodcastId();
        bundle.getString(id + "logoUrl", null);
        station.setLogoUrl();
        bundle.getString(id + "pingUrl", null);
        station.setPingUrl();

        return station;
    }

    public String getGenresText()
    {
        // Each comma becomes a space and a halfwidth middle dot, so "rock,pop" shows as "rock
        // ･pop"; null stays null.
        return genres != null ? genres.replace(",", " \uff65") : null;
    }

    public String getWebsiteUrl()
    {
        // The path is the country field then the alias, each followed by a slash.
        return "https://stations.example/" + country + "/" +
                alias + "/";
    }

    public String getStreamUrl()
    {
        return null;
    }

    public void setStreamUrl()
    {
    }

    public String getTrackInfoUrl()
    {
        return null;
    }

    public void setTrackInfoUrl()
    {
    }

    public String getQuality()
    {
        return quality;
    }

    public void setQuality()
    {
    }

    public void setQuality(String quality)
    {
        this.quality = quality;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public int getPodcastId()
    {
        return 0;
    }

    public void setPodcastId()
    {
    }

    public String getLogoUrl()
    {
        return null;
    }

    public void setLogoUrl()
    {
    }

    public String getPingUrl()
    {
        return null;
    }

    public void setPingUrl()
    {
    }

    public boolean isBlocked()
    {
        return (status & 0x2000) != 0;
    }

    public boolean isUnavailable()
    {
        return (status & 0x4000) != 0;
    }

    public boolean isActive()
    {
        // Only the lowest bit is compared, so any odd status counts as active.
        return (status & 1) == 1;
    }

    public boolean isVerified()
    {
        return (status & 0x40) != 0;
    }

    public boolean isTopLevel()
    {
        // A station is top level when it has no parent id or names itself as parent, e.g. parentId
        // 0 or parentId equal to _id.
        return parentId <= 0 || parentId == _id;
    }

    public boolean isHls()
    {
        // Only stream type 4 makes this true.
        return streamType == 4;
    }

    public void setStarred(boolean starred, Context context)
    {
        this.starred = starred;
        // The whole station becomes column values, and the update call is given starred as its
        // single column name.
        ContentValues cv = Database.getTables().toValues(this, null, null);
        ContentResolver cr = context.getContentResolver();
        Uri uri = Database.buildUri("station");
        Database.getTables().update(cr, uri, cv, null, new String[]{"starred"});
    }

    public static void updateStarred(int stationId, boolean starred, Context context)
    {
        // Only the starred column is written, to the row URI built from the id, so no loaded
        // Station is needed and no object's field changes.
        ContentValues cv = new ContentValues(1);
        cv.put("starred", starred);
        ContentResolver cr = context.getContentResolver();
        Uri uri = Database.buildUriWithId("station", stationId);
        cr.update(uri, cv, null, null);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match readFromParcel field for field; a new field has to be added
        // at the same position in both.
        dest.writeInt(_id);
        dest.writeString(alias);
        dest.writeString(name);
        dest.writeInt(rank);
        dest.writeInt(listeners);
        dest.writeInt(countryId);
        dest.writeString(country);
        dest.writeInt(status);
        dest.writeString(genres);
        dest.writeString(description);
        dest.writeString(searchText);
        // The boolean travels as a byte, 1 or 0.
        dest.writeByte((byte) (starred ? 1 : 0));
        dest.writeString(genreIds);
        dest.writeString(catIds);
        dest.writeInt(parentId);
        dest.writeInt(regionId);
        dest.writeInt(cityId);
        dest.writeInt(played);
        dest.writeInt(streamType);
        dest.writeString(frequency);
        dest.writeInt(version);
        dest.writeInt(groupId);
        dest.writeString(subtitle);
    }

    /**
     * Parcel reading finds this field; StationCreator delegates to readFromParcel.
     */
    public static final Creator CREATOR = new StationCreator();

    /**
     * A non-positive id returns null, once all fields are read, so the parcel stays aligned for
     * what follows.
     */
    public static Station readFromParcel(Parcel in)
    {
        int id = in.readInt();

        Station station = new Station();
        station._id = id;
        station.alias = in.readString();
        station.name = in.readString();
        station.rank = in.readInt();
        station.listeners = in.readInt();
        station.countryId = in.readInt();
        station.country = in.readString();
        station.status = in.readInt();
        station.genres = in.readString();
        station.description = in.readString();
        station.searchText = in.readString();
        station.starred = in.readByte() != 0;
        station.genreIds = in.readString();
        station.catIds = in.readString();
        station.parentId = in.readInt();
        station.regionId = in.readInt();
        station.cityId = in.readInt();
        station.played = in.readInt();
        station.streamType = in.readInt();
        station.frequency = in.readString();
        station.version = in.readInt();
        station.groupId = in.readInt();
        // Quality is not part of the parcel and stays null after reading.
        station.setSubtitle(in.readString());

        return id > 0 ? station : null;
    }
}
