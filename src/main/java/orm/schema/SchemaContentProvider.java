/*
 * Exposes the tables of a schema through a ContentProvider. The first path segment names a table
 * or comma-separated tables, and an optional second segment names a row id. Reads go through the
 * open helper's readable database and writes through its writable one. Insert takes the conflict
 * action from getSchema. Every write that changes rows notifies observers of the uri, which
 * queries register their cursors on.
 */
package orm.schema;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * Провайдер данных схемы. URI: /<table>, /<table>/<id>, /<t1>,<t2>?_JOIN_ON=<condition>; a query
 * also takes ?_LIMIT=<n>.
 *
 */
public abstract class SchemaContentProvider extends ContentProvider {
    protected SQLiteOpenHelper openHelper;

    /**
     * Creates the open helper.
     */
    public abstract SQLiteOpenHelper createOpenHelper();

    /**
     * The schema of the tables.
     */
    public abstract Database getSchema();

    @Override
    public boolean onCreate() {
        // Opening the database is left to the first getReadableDatabase or getWritableDatabase
        // call.
        openHelper = createOpenHelper();
        return true;
    }

    /**
     * "t1,t2" with _JOIN_ON "c" gives t1 JOIN t2 ON (c).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tables = uri.getPathSegments().get(0);
        String joinOn = uri.getQueryParameter("_JOIN_ON");
        if (joinOn != null) {
            // Every comma becomes a JOIN while the single ON clause goes at the end, so "a,b,c"
            // gives a JOIN b JOIN c ON (cond).
            tables = tables.replace(",", " JOIN ") + " ON (" + joinOn + ")";
        }

        Cursor cursor = openHelper.getReadableDatabase().query(tables, projection, getSelection(uri, selection),
                getSelectionArgs(uri, selectionArgs), null, null, sortOrder, uri.getQueryParameter("_LIMIT"));
        // Lets the cursor hear the notifyChange that insert, update and delete send for this uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts with the table's conflict action. A row that is ignored gives the uri itself, since a
     * batch insert fails on a null result.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        // ConflictAction is declared in the order of SQLiteDatabase.CONFLICT_ROLLBACK (1) .. CONFLICT_REPLACE (5).
        long id = openHelper.getWritableDatabase().insertWithOnConflict(table, null, values, getSchema().getTable(table).onConflict.ordinal() + 1);
        // insertWithOnConflict returns -1 when no row was written, and nothing is notified then.
        if (id < 0) {
            return uri;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        // Observers hear of an update or delete only when at least one row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().delete(uri.getPathSegments().get(0),
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * /<table>/<id> adds "<table>._id = ?" ANDed with the selection.
     */
    private static String getSelection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selection;
        }
        // Only the first table of a joined path is filtered by id: "a,b/7" gives a._id = ? with 7
        // as its argument, ANDed with any caller selection.
        return DatabaseUtils.concatenateWhere(segments.get(0).split(",")[0] + "._id = ?", selection);
    }

    private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selectionArgs;
        }
        String[] args = new String[selectionArgs != null ? selectionArgs.length + 1 : 1];
        // The row id goes first because its placeholder comes before the caller's in the combined
        // where clause; for example, /t/7 with args [x] gives [7, x].
        args[0] = segments.get(1);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }
}
