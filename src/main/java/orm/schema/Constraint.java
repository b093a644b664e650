/*
 * Holds a table-level constraint and renders it as a CONSTRAINT clause whose name is built from
 * the joined column names.
 */
package orm.schema;

import android.text.TextUtils;

/**
 * Ограничение таблицы.
 *
 */
class Constraint {
    public final ConstraintType type;
    public final String[] columns;
    public final ConflictAction onConflict;

    Constraint(ConstraintType type, String[] columns, ConflictAction onConflict) {
        this.type = type;
        this.columns = columns;
        this.onConflict = onConflict;
    }

    /**
     * For example, UNIQUE on {"a","b"} with REPLACE gives CONSTRAINT "const_a_b" UNIQUE ("a", "b")
     * ON CONFLICT REPLACE. The type and the action are appended through their enum names.
     */
    String toSql() {
        StringBuilder s = new StringBuilder().append("CONSTRAINT \"const_");
        s.append(TextUtils.join("_", columns));
        s.append("\" ").append(type).append(" (\"");
        s.append(TextUtils.join("\", \"", columns)).append("\")");

        // Only UNIQUE accepts a conflict action; any other type with a non-null onConflict throws.
        // A null onConflict is allowed for every type.
        if (onConflict != null) {
            switch (type) {
                case UNIQUE:
                    s.append(" ON CONFLICT ").append(onConflict);
                    break;
                default:
                    throw new IllegalArgumentException("CONSTRAINT not realised: " + type);
            }
        }

        return s.toString();
    }
}
