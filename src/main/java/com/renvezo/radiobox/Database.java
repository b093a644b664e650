/*
 * Defines the app's database schema and builds its content URIs. A static initializer registers
 * seven tables, with their indexes and one uniqueness rule, on a single shared schema object
 * before any caller can reach it. The helper methods then build provider URIs and turn cursor rows
 * into entity objects through that same schema.
 */
package com.renvezo.radiobox;

import android.database.Cursor;
import android.net.Uri;

import orm.schema.ConflictAction;
import orm.schema.ConstraintType;
import orm.schema.base.Entity;
import lib.orm.schema.Schema;

import com.renvezo.radiobox.model.Category;
import com.renvezo.radiobox.model.City;
import com.renvezo.radiobox.model.Country;
import com.renvezo.radiobox.model.Genre;
import com.renvezo.radiobox.model.Playlist;
import com.renvezo.radiobox.model.Region;
import com.renvezo.radiobox.model.Station;

public class Database
{
	/**
	 * Base URI for the content provider; table and row URIs are built by appending path segments
	 * to it.
	 */
	public static final Uri contentUri = Uri.parse("content://com.onlineradiobox.app.ContentProvider");
	private static final Schema tables = new Schema();
	static
	{
		{
			// Each table is registered with the IGNORE conflict action, and the inner blocks only
			// group a table with its indexes.
			tables.addTable("station", Station.class, ConflictAction.IGNORE);
			tables.addIndex("station", false, new String[]{"countryId"});
			tables.addIndex("station", false, new String[]{"regionId"});
			tables.addIndex("station", false, new String[]{"cityId"});
			tables.addIndex("station", false, new String[]{"starred"});
			tables.addIndex("station", false, new String[]{"parentId"});
		}
		{
			tables.addTable("country", Country.class, ConflictAction.IGNORE);
			// Countries are unique by their iso2Code column with conflicts ignored, so under
			// SQLite rules an insert with an existing code is skipped.
			tables.addConstraint("country", ConstraintType.UNIQUE, new String[]{"iso2Code"}, ConflictAction.IGNORE);
		}
		{
			tables.addTable("category", Category.class, ConflictAction.IGNORE);
		}
		{
			tables.addTable("genre", Genre.class, ConflictAction.IGNORE);
		}
		{
			tables.addTable("region", Region.class, ConflictAction.IGNORE);
			tables.addIndex("region", false, new String[]{"countryId"});
		}
		{
			tables.addTable("city", City.class, ConflictAction.IGNORE);
			tables.addIndex("city", false, new String[]{"countryId"});
			tables.addIndex("city", false, new String[]{"regionId"});
		}
		{
			tables.addTable("playlist", Playlist.class, ConflictAction.IGNORE);
			tables.addIndex("playlist", false, new String[]{"created"});
		}
	}

	public static Uri buildUri(String table)
	{
		return contentUri.buildUpon().appendPath(table).build();
	}

	/**
	 * For example, table "city" and id 42 give the base URI followed by /city/42.
	 */
	public static Uri buildUriWithId(String table, long id)
	{
		return contentUri.buildUpon().appendPath(table).appendEncodedPath(String.valueOf(id)).build();
	}

	/**
	 * The cursor must already be positioned on the row that should be read.
	 */
	public static <T extends Entity> T fromCursor(Class<T> entityClass, Cursor cursor)
	{
		return getTables().fromCursor(entityClass, cursor, 0);
	}

	public static Schema getTables()
	{
		return tables;
	}

	public static String[] getColumnNames(Class entityClass)
	{
		return getTables().getColumnNames(entityClass);
	}
}
