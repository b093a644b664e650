/*
 * Describes a database schema in code and serves both the schema open helper and the content
 * provider. Tables are registered with their model class and conflict action, and indexes and
 * constraints are attached by table name. getTableSql turns that into CREATE or ALTER statements.
 * The same registry maps model objects to ContentValues, and cursor rows back to models, through
 * each table's mapper. The upsert, get and update helpers build on those for content-provider
 * calls.
 */
package orm.schema;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import orm.schema.base.Entity;

/**
 * Схема БД: таблицы с их моделями, индексы и ограничения.
 *
 */
public class Database {
    /**
     * Insertion order is kept, so getTableNames and table creation follow the order of the
     * addTable calls.
     */
    private final Map<String, TableSpec> tables = new LinkedHashMap<>();
    /**
     * Lets model-based calls find their table's mapper; registering a class for a second table
     * points it at the later one.
     */
    private final Map<Class, TableSpec> tablesByClass = new HashMap<>();
    /**
     * Held for all tables together; getTableSql picks out the ones whose table matches.
     */
    private final List<Index> indexes = new ArrayList<>();

    public void addTable(String name, Class modelClass, ConflictAction onConflict) {
        TableSpec table = new TableSpec(name, new LazyMapper(modelClass), onConflict);
        tables.put(name, table);
        tablesByClass.put(modelClass, table);
    }

    public void addIndex(String table, boolean unique, String[] columns) {
        indexes.add(new Index(table, unique, columns));
    }

    public void addConstraint(String table, ConstraintType type, String[] columns, ConflictAction onConflict) {
        // The table must be added first, or getTable throws.
        getTable(table).constraints.add(new Constraint(type, columns, onConflict));
    }

    TableSpec getTable(String name) {
        TableSpec table = tables.get(name);
        if (table == null) {
            throw new IllegalArgumentException("Unknown table: " + name);
        }
        return table;
    }

    private ClassMapper getMapper(Class modelClass) {
        TableSpec table = tablesByClass.get(modelClass);
        if (table == null) {
            throw new IllegalArgumentException("No table for " + modelClass.getName());
        }
        return table.mapper.getMapper();
    }

    public Collection<String> getTableNames() {
        return tables.keySet();
    }

    /**
     * SQL that brings one table up to this schema. With existingColumns null the table is created,
     * "_id" being its INTEGER PRIMARY KEY with the table's conflict action; otherwise each column
     * the table lacks is added. The table's indexes (IF NOT EXISTS) follow in both cases.
     */
    public List<String> getTableSql(String table, Collection<String> existingColumns) {
        TableSpec spec = getTable(table);
        ClassMapper mapper = spec.mapper.getMapper();
        List<String> sql = new ArrayList<>();

        if (existingColumns == null) {
            StringBuilder s = new StringBuilder("CREATE TABLE \"").append(table).append("\" (");
            for (Object name : mapper.getColumnNames()) {
                // The "_id" column must come first in getColumnNames, because every other column
                // is written with a leading comma.
                if (name.equals("_id")) {
                    s.append(mapper.getColumnDefinitions().get(name)).append(" PRIMARY KEY ON CONFLICT ").append(spec.onConflict);
                } else {
                    s.append(", ").append(getColumnSql(mapper, (String) name));
                }
            }
            // Constraints are written only here, at creation; the upgrade branch adds columns
            // alone.
            for (Object constraint : spec.constraints) {
                s.append(", ").append(((Constraint) constraint).toSql());
            }
            sql.add(s.append(")").toString());
        } else {
            for (Object name : mapper.getColumnNames()) {
                // Names are matched exactly against the live table's columns, and each missing one
                // gets its own ALTER TABLE statement.
                if (!existingColumns.contains(name)) {
                    sql.add("ALTER TABLE \"" + table + "\" ADD COLUMN " + getColumnSql(mapper, (String) name));
                }
            }
        }

        // Indexes are emitted on every call, whether creating or upgrading.
        for (Index index : indexes) {
            if (index.table.equals(table)) {
                sql.add(index.toSql());
            }
        }
        return sql;
    }

    /**
     * The column definition with the mapper's default, e.g. "rank" INTEGER NOT NULL DEFAULT 0. A
     * NOT NULL column needs it to be added to a table that has rows.
     */
    private static String getColumnSql(ClassMapper mapper, String name) {
        String definition = (String) mapper.getColumnDefinitions().get(name);
        Object defaultValue = mapper.getDefaultValues().get(name);
        // With no default the definition is returned unchanged; otherwise the value's string form
        // follows DEFAULT.
        return defaultValue == null ? definition : definition + " DEFAULT " + defaultValue;
    }

    /**
     * The cursor must have been queried with getColumnNames(modelClass), starting at offset.
     */
    public <T extends Entity> T fromCursor(Class<T> modelClass, Cursor cursor, int offset) {
        try {
            // newInstance needs an accessible no-argument constructor; its failures are rethrown
            // as IllegalArgumentException.
            T model = modelClass.newInstance();
            getMapper(modelClass).readFromCursor(model, cursor, offset);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The projection for fromCursor: every column, "_id" first, then the mapper's marker literal.
     */
    public String[] getColumnNames(Class modelClass) {
        return getMapper(modelClass).getProjection();
    }

    public ContentValues toValues(Object model) {
        return toValues(model, null, null);
    }

    public ContentValues toValues(Object model, Collection excludeFields, Collection includeFields) {
        try {
            // The mapper is chosen by the object's runtime class, which must have been registered
            // with addTable.
            return getMapper(model.getClass()).toContentValues(model, excludeFields, includeFields);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Adds an insert of the values, which the table's conflict action ignores when the row exists,
     * then an update of the row by "_id" with the values less "_id" and keepOnUpdate.
     */
    public void addUpsert(List<ContentProviderOperation> ops, Uri uri, ContentValues values, Collection keepOnUpdate) {
        ops.add(ContentProviderOperation.newInsert(uri).withValues(values).build());

        ContentValues update = new ContentValues(values);
        // "_id" only selects the row, so the update does not write it.
        update.remove("_id");
        if (keepOnUpdate != null) {
            for (Object key : keepOnUpdate) {
                // A column listed here is set when the insert creates the row but keeps its stored
                // value when the row already exists; for example, with values {_id 5, rank 3,
                // title A} and keepOnUpdate {rank}, the update writes only title to row 5.
                update.remove((String) key);
            }
        }
        ops.add(ContentProviderOperation.newUpdate(uri).withValues(update)
                .withSelection("_id = ?", new String[] { values.getAsString("_id") }).build());
    }

    /**
     * Loads the first row of the uri, or null when there is none.
     */
    public <T extends Entity> T get(Uri uri, Class<T> modelClass, Context context) {
        Cursor cursor = context.getContentResolver().query(uri, getColumnNames(modelClass), null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, even when the uri matches several.
            return cursor.moveToFirst() ? fromCursor(modelClass, cursor, 0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Updates the row whose "_id" is in values, writing only the given columns (every one when
     * null) less excludeFields.
     */
    public int update(ContentResolver resolver, Uri uri, ContentValues values, Collection excludeFields, String[] columns) {
        // For example, values {_id 5, title A, rank 2} with columns {title} writes only title to
        // the row with _id 5; with columns null, _id and every other key are written unless
        // excluded.
        List<String> only = columns != null ? Arrays.asList(columns) : null;
        ContentValues update = new ContentValues(values);
        for (String key : values.keySet()) {
            if ((only != null && !only.contains(key)) || (excludeFields != null && excludeFields.contains(key))) {
                update.remove(key);
            }
        }
        // The selection id is read from the original values, so it still applies when columns
        // drops "_id" from the update.
        return resolver.update(uri, update, "_id = ?", new String[] { values.getAsString("_id") });
    }
}
