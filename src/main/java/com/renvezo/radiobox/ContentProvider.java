package com.renvezo.radiobox;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import orm.schema.b_2;

import java.util.ArrayList;

public class ContentProvider extends b_2 {

    @Override
    public SQLiteOpenHelper a() {

        // Raising this schema version makes DatabaseHelper run its upgrade path on existing
        // databases.
        return new DatabaseHelper(getContext(), "radiobox.db", null, 25);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

        // The whole batch runs in one transaction. If any operation throws,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back.
        SQLiteDatabase db = b.getWritableDatabase();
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
    public lib.orm.schema.Schema b() {

        return Database.getTables();
    }
}
