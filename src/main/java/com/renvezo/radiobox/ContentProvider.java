/*
 * Supplies the app's content provider on top of a schema-driven base class. It opens the
 * "radiobox.db" SQLite database at version 25, exposes the table schema from Database, and runs
 * batch operations in a single transaction.
 */
package com.renvezo.radiobox;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import orm.schema.SchemaContentProvider;

import java.util.ArrayList;

public class ContentProvider extends SchemaContentProvider {

    @Override
    public SQLiteOpenHelper createOpenHelper() {

        // The version 25 is handed to SQLiteOpenHelper; raising it makes the helper run its
        // upgrade path on the next open.
        return new DatabaseHelper(getContext(), "radiobox.db", null, 25);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        // If any operation throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the whole batch back.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public lib.orm.schema.Schema getSchema() {

        return Database.getTables();
    }
}
