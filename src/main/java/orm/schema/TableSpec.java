/*
 * Groups a table's name, its lazily built mapper and its default conflict action.
 */
package orm.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Описатель таблицы.
 *
 */
class TableSpec {
    public final String name;
    public final LazyMapper mapper;
    public final ConflictAction onConflict;
    /**
     * The reference is final but the list is mutable; it starts empty and constraints are added
     * after construction.
     */
    public final List constraints = new ArrayList();

    TableSpec(String name, LazyMapper mapper, ConflictAction onConflict) {
        this.name = name;
        this.mapper = mapper;
        this.onConflict = onConflict;
    }
}
