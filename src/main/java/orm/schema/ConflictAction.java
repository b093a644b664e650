package orm.schema;

/**
 * Действие в случае конфликта при добавлении, обновлении и т.п.
 *
 */
public enum ConflictAction {
    /**
     * Names are appended as-is after ON CONFLICT, so they must stay valid SQLite conflict
     * keywords.
     */
    ROLLBACK,
    ABORT,
    FAIL,
    IGNORE,
    REPLACE,
}
