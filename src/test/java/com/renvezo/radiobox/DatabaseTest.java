/*
 * Robolectric tests of the app's ContentProvider and schema, run through the ContentResolver. Rows
 * go in through Database.getTables().toValues, with the table name taken from the model class, and
 * come back through names() or Database.getTables().get. They cover notifications for single-row
 * writes, the join and limit query parameters, batch upserts with rollback, reading via cursor and
 * parcel, and the database file itself. The last two tests open radiobox.db directly to check its
 * version and objects, and to build a version 24 file by hand that the provider must upgrade on
 * first use.
 */
package com.renvezo.radiobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;

import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Country;
import com.renvezo.radiobox.model.Playlist;
import com.renvezo.radiobox.model.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** The ContentProvider as the manifest registers it, over radiobox.db. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * Table URI for station rows; row URIs come from buildUriWithId.
     */
    private final Uri stations = Database.buildUri("station");

    private Station station(int id, String name, int cityId) {
        Station station = new Station();
        station._id = id;
        station.name = name;
        station.cityId = cityId;
        return station;
    }

    /**
     * The table is the class's simple name in lower case, e.g. Station becomes "station" and City
     * becomes "city".
     */
    private Uri insert(Object model) {
        String table = model.getClass().getSimpleName().toLowerCase();
        return resolver.insert(Database.buildUri(table), Database.getTables().toValues(model));
    }

    private String names(Uri uri, String selection, String[] args) {
        // Only the name column is fetched, ordered by _id, so the result order is stable across
        // tests.
        Cursor cursor = resolver.query(uri, new String[] {"name"}, selection, args, "_id");
        StringBuilder names = new StringBuilder();
        // Each name is followed by ';', so two rows give "One;Two;" and no rows give "".
        while (cursor.moveToNext())
            names.append(cursor.getString(0)).append(';');
        cursor.close();
        return names.toString();
    }

    @Test
    public void providerWritesAndReadsTablesAndRows() {
        Uri one = Database.buildUriWithId("station", 1);
        // A new row's insert returns its row URI, the table URI with the _id appended.
        assertEquals(one, insert(station(1, "One", 0)));
        insert(station(2, "Two", 0));
        // an existing _id is ignored (IGNORE), yet the insert gives a Uri
        assertEquals(stations, insert(station(1, "Again", 0)));
        assertEquals("One;Two;", names(stations, null, null));

        ContentValues values = new ContentValues();
        values.put("name", "Uno");
        // An update on a row URI touches only that row and returns the count 1.
        assertEquals(1, resolver.update(one, values, null, null));
        assertEquals("Uno;", names(one, null, null));
        // the row's _id is ANDed with the selection
        assertEquals("", names(one, "name = ?", new String[] {"Two"}));

        // single-row writes outside the Worker notify the uri they wrote
        shadowOf(resolver).getNotifiedUris().clear();
        Station.updateStarred(2, true, context);
        assertEquals(Database.buildUriWithId("station", 2), shadowOf(resolver).getNotifiedUris().get(0).uri);
        // Reads the row back as a Station object through the provider.
        Station two = Database.getTables().get(Database.buildUriWithId("station", 2), Station.class, context);
        two.name = "not written";
        // setStarred writes only the starred flag: the changed name is not saved, as the names
        // check below shows.
        two.setStarred(false, context);
        assertFalse(Database.getTables().get(Database.buildUriWithId("station", 2), Station.class, context).starred);
        assertEquals("Uno;Two;", names(stations, null, null));
        // The second notification is the table URI, so setStarred reports the table and not the
        // single row.
        assertEquals(stations, shadowOf(resolver).getNotifiedUris().get(1).uri);

        assertEquals(1, resolver.delete(one, null, null));
        assertEquals("Two;", names(stations, null, null));
        // Deleting on the table URI with no selection removes all that is left, here the single
        // row Two.
        assertEquals(1, resolver.delete(stations, null, null));
    }

    @Test
    public void joinAndLimitForms() {
        City city = new City();
        city._id = 70;
        city.name = "Munich";
        insert(city);
        insert(station(1, "A", 70));
        insert(station(2, "B", 0));
        insert(station(3, "C", 70));

        Uri join = Database.buildUri("station,city").buildUpon()
                .appendQueryParameter("_JOIN_ON", "city._id = station.cityId").build();
        Cursor cursor = resolver.query(join, new String[] {"station._id", "city.name"}, null, null, "station._id");
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals(3, cursor.getInt(0));
        assertEquals("Munich", cursor.getString(1));
        cursor.close();

        // _LIMIT 2 caps the result at the first two rows in _id order.
        Uri limited = stations.buildUpon().appendQueryParameter("_LIMIT", "2").build();
        assertEquals("A;B;", names(limited, null, null));
    }

    @Test
    public void batchOfInsertsAndUpsertsSkipsIgnoredRows() throws Exception {
        Station kept = station(1, "Old", 0);
        kept.description = "local";
        kept.starred = true;
        // The stored row has a local description and starred set, which the upsert below must not
        // overwrite.
        insert(kept);

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Station fresh = station(1, "New", 0);
        fresh.description = "server";
        // The upsert of an existing _id changes name but leaves description and starred as stored,
        // as the asserts after the batch show.
        Database.getTables().addUpsert(ops, stations, Database.getTables().toValues(fresh), Station.STATE_FIELDS);
        Database.getTables().addUpsert(ops, stations, Database.getTables().toValues(station(2, "Two", 0)), Station.STATE_FIELDS);
        Country country = new Country();
        country.iso2Code = "de";
        Uri countries = Database.buildUri("country");
        for (int i = 0; i < 2; i++) // the second is ignored by UNIQUE (iso2Code)
            ops.add(ContentProviderOperation.newInsert(countries)
                    .withValues(Database.getTables().toValues(country, Collections.singletonList("_id"), null)).build());

        // The two inserts add two operations, so the two addUpsert calls together add four.
        assertEquals(6, resolver.applyBatch("com.onlineradiobox.app.ContentProvider", ops).length);
        Station one = Database.getTables().get(Database.buildUriWithId("station", 1), Station.class, context);
        assertEquals("New", one.name);
        assertEquals("local", one.description);
        assertTrue(one.starred);
        assertEquals("New;Two;", names(stations, null, null));
        assertEquals(1, count("country", null));

        // a failing operation rolls the whole batch back
        ops.clear();
        // The first operation is valid; the second names a table that does not exist and throws,
        // so C must not stay behind.
        ops.add(ContentProviderOperation.newInsert(stations).withValues(Database.getTables().toValues(station(3, "C", 0))).build());
        ops.add(ContentProviderOperation.newInsert(Database.buildUri("nosuch")).withValue("_id", 1).build());
        try {
            resolver.applyBatch("com.onlineradiobox.app.ContentProvider", ops);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("New;Two;", names(stations, null, null));
    }

    @Test
    public void modelIsWrittenAndReadBack() {
        Playlist entry = new Playlist();
        entry.stationId = 5;
        entry.name = "Artist - Title";
        entry.created = 1700000000L;
        // _id is left to the database, as the Worker does for playlist rows
        Uri uri = resolver.insert(Database.buildUri("playlist"), Database.getTables().toValues(entry, Collections.singletonList("_id"), null));
        // Reads the inserted row back through the returned URI.
        Playlist back = Database.getTables().get(uri, Playlist.class, context);
        assertTrue(back._id > 0);
        // A field the model never set comes back as null.
        assertNull(back.trackId);
        assertEquals(5, back.stationId);
        assertEquals("Artist - Title", back.name);
        assertEquals(1700000000L, back.created);

        // getColumnNames gives the projection that fromCursor needs to rebuild the model from the
        // current row.
        Cursor cursor = resolver.query(Database.buildUri("playlist"), Database.getColumnNames(Playlist.class), null, null, null);
        cursor.moveToFirst();
        assertEquals("Artist - Title", Database.fromCursor(Playlist.class, cursor).name);
        cursor.close();

        // in a parcel, a station not yet saved (id 0) reads back as null and the next one whole
        Parcel parcel = Parcel.obtain();
        // Two stations written as one typed array, read back as one in the same order.
        parcel.writeTypedArray(new Station[] {station(0, "Unsaved", 0), station(7, "Saved", 3)}, 0);
        parcel.setDataPosition(0);
        Object[] read = parcel.createTypedArray(Station.CREATOR);
        parcel.recycle();
        assertNull(read[0]);
        assertEquals("Saved", ((Station) read[1]).name);
        assertEquals(3, ((Station) read[1]).cityId);
    }

    /**
     * Opens the database file directly, outside the provider, and closes it in finally even if the
     * count throws.
     */
    private long count(String table, String selection) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("radiobox.db").getPath(), null, 0);
        try {
            return DatabaseUtils.queryNumEntries(db, table, selection, null);
        } finally {
            db.close();
        }
    }

    @Test
    public void databaseIsCreatedAtVersion25() {
        // The query makes the provider open the file and create or upgrade the schema before it is
        // examined.
        resolver.query(stations, null, null, null, null).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("radiobox.db").getPath(), null, 0);
        assertEquals(25, db.getVersion());
        db.close();
        // 7 tables and 9 indexes
        assertEquals(7 + 9, count("sqlite_master", "type IN ('table', 'index') AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'"));
    }

    @Test
    public void upgradeKeepsRowsAndAddsWhatIsMissing() {
        File file = context.getDatabasePath("radiobox.db");
        file.getParentFile().mkdirs();
        // Builds a version 24 file by hand: station has few columns, and country has no UNIQUE
        // constraint on iso2Code.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE station (_id INTEGER PRIMARY KEY, name TEXT, starred INTEGER NOT NULL)");
        old.execSQL("INSERT INTO station VALUES (7, 'Kept', 1)");
        old.execSQL("CREATE TABLE country (_id INTEGER PRIMARY KEY, iso2Code TEXT)");
        old.setVersion(24);
        old.close();

        // The first access through the provider runs the upgrade from 24 to 25.
        Station kept = Database.getTables().get(Database.buildUriWithId("station", 7), Station.class, context);
        assertEquals("Kept", kept.name);
        assertTrue(kept.starred);
        // groupId did not exist in the old table; it reads back as 0 after the upgrade.
        assertEquals(0, kept.groupId);
        insert(station(8, "Added", 0));
        // from 24 the country table is made anew, with its UNIQUE constraint; missing tables are created
        Country country = new Country();
        country.iso2Code = "de";
        insert(country);
        // The second identical country is ignored, which shows the country table was rebuilt with
        // its constraint.
        insert(country);
        assertEquals(1, count("country", null));
        // playlist was absent from the old file; a successful insert shows the upgrade created it.
        assertTrue(resolver.insert(Database.buildUri("playlist"), Database.getTables().toValues(new Playlist())) != null);
        assertEquals(1, count("sqlite_master", "name = 'idx_station_starred'"));
    }
}
