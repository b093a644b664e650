/*
 * Describes an index on a table's columns and renders the statement that creates it, with a name
 * derived from the table and the columns.
 */
package orm.schema;

import android.text.TextUtils;

/**
 * Индекс таблицы.
 *
 */
class Index {
    public final boolean unique;
    public final String table;
    public final String[] columns;

    Index(String table, boolean unique, String[] columns) {
        this.table = table;
        this.unique = unique;
        this.columns = columns;
    }

    /**
     * For example, a unique index on table "notes" with columns {"title","date"} gives CREATE
     * UNIQUE INDEX IF NOT EXISTS "idx_notes_title_date" ON "notes" ("title", "date");
     */
    String toSql() {
        StringBuilder s = new StringBuilder();

        s.append("CREATE").append(unique ? " UNIQUE" : "").append(" INDEX IF NOT EXISTS \"");
        s.append(getName()).append("\" ON \"").append(table).append("\" (\"");
        s.append(TextUtils.join("\", \"", columns)).append("\");");

        return s.toString();
    }

    /**
     * The same table and columns always give the same name, so running the statement again creates
     * nothing new.
     */
    String getName() {
        return new StringBuilder().append("idx_").append(table).append("_").append(TextUtils.join("_", columns)).toString();
    }
}
