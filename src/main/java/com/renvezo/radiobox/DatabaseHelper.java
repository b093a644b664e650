/*
 * Opens the app's SQLite database with the shared schema and handles version changes. It drops
 * tables that must be rebuilt before the base helper's upgrade runs, then resets the country list
 * times for older databases.
 */
package com.renvezo.radiobox;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import lib.orm.schema.Schema;
import lib.orm.schema.SchemaOpenHelper;

import java.util.HashSet;
import java.util.Set;

class DatabaseHelper extends SchemaOpenHelper
{
	public DatabaseHelper(Context _context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(_context, name, factory, version);
	}

	@Override
	public Schema getSchema()
	{
		return Database.getTables();
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Downgrades reuse the upgrade path, so an old version above 24 causes no drops and no
		// reset.
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Example: upgrading from 23 drops country but keeps station, runs the base upgrade, then
		// resets every country row's list times.
		Set<String> forceUpdateTables = new HashSet<>();
		if (oldVersion <= 24)
			forceUpdateTables.add("country");
		if (oldVersion <= 22)
			forceUpdateTables.add("station");

		for (String tableName : forceUpdateTables)
		{
			dropTable(db, tableName);
		}

		super.onUpgrade(db, oldVersion, newVersion);

		if (oldVersion <= 23)
		{
			ContentValues values = new ContentValues(2);
			values.put("listUpdateTime", 1);
			values.put("listTimeStamp", 0);
			// Null selection arguments make the update apply to every row in the country table.
			db.update("country", values, null, null);
		}
	}
}
