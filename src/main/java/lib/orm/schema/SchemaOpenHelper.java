/*
 * Builds and migrates an SQLite database from a Schema. onCreate and onUpgrade both ask the schema
 * for each table's SQL and run it, and they differ only in whether the existing columns are
 * passed. An upgrade works out what to add from the columns the live table already has.
 */
package lib.orm.schema;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collection;

/**
 * Creates the schema's tables and indexes, and on an upgrade adds the tables, columns and indexes
 * that are missing. Rows already stored are kept.
 */
public abstract class SchemaOpenHelper extends SQLiteOpenHelper {
    public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public abstract Schema getSchema();

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : getSchema().getTableNames()) {
            // Passing null existing columns asks for full CREATE TABLE statements.
            execute(db, getSchema().getTableSql(table, null));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : getSchema().getTableNames()) {
            // A table missing from the file yields null here and is created; a table that is
            // present only gets ALTER TABLE statements for its new columns.
            execute(db, getSchema().getTableSql(table, getColumns(db, table)));
        }
    }

    protected void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
    }

    private static void execute(SQLiteDatabase db, Collection<String> sql) {
        for (String statement : sql) {
            db.execSQL(statement);
        }
    }

    /**
     * The table's column names, or null when it does not exist.
     */
    private static Collection<String> getColumns(SQLiteDatabase db, String table) {
        // sqlite_master lists the tables in the file, so a count of 0 means this table has not
        // been created.
        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?", new String[] { table }) == 0) {
            return null;
        }
        // The limit "0" fetches no rows, but the cursor still reports the table's column names.
        Cursor cursor = db.query("\"" + table + "\"", null, null, null, null, null, null, "0");
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }
}
