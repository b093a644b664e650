/*
 * Maps a model class to a table row and back by reflection, through one Column per supported
 * public field, with the "_id" column held at index 0 and the rest following in the order
 * getFields returns them. The projection lists the column names in that same order, plus a
 * trailing quoted tag holding this mapper's hashCode. readFromCursor checks that tag before
 * reading column i from cursor position offset + i. toContentValues writes the chosen fields for
 * insert or update, while getColumnDefinitions and getDefaultValues give per-column SQL text keyed
 * by column name.
 */
package orm.schema;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Маппер между объектом Java, записью в БД и SQL таблицей.
 *
 */
class ClassMapper {
    /**
     * Ordered Column list with "_id" always first; the projection and readFromCursor rely on this
     * order.
     */
    private final Column[] columns;
    /**
     * Holds columns.length + 1 entries: the column names followed by the mapper tag.
     */
    private final String[] projection;

    /**
     * Собирает поддерживаемые публичные поля класса модели; поле "_id" идёт первым.
     *
     * @param modelClass класс модели
     */
    public ClassMapper(Class modelClass) {
        Field[] fields = modelClass.getFields();
        List columns = new ArrayList(fields.length);
        // Placeholder slot, so "_id" lands at index 0 wherever getFields lists it.
        columns.add(null); // id first

        for(Field field: fields) {
            Column column = Column.fromField(field);
            if (column != null) {
                if (column.name.equals("_id")) {
                    columns.set(0, column);
                } else {
                    columns.add(column);
                }
            }
        }

        // The slot stays null when there is no supported, non-static, non-final field named "_id".
        if (columns.get(0) == null) {
            throw new IllegalArgumentException("Column \"_id\" not exists");
        }

        this.columns = (Column[]) columns.toArray(new Column[columns.size()]);
        // For example, three columns give a projection of length 4: names at indices 0 to 2 and
        // the tag at index 3.
        projection = new String[this.columns.length + 1];
        for(int i = 0; i < this.columns.length; i++) {
            projection[i] = this.columns[i].name;
        }
        // последний столбец проекции — метка маппера, проверяется в readFromCursor
        projection[projection.length - 1] = "'" + hashCode() + "'";
    }

    /**
     * With both collections null every column is written; otherwise a column is written only if it
     * is absent from excludeFields and, when includeFields is given, present in it. For example,
     * include {"_id","title"} with exclude {"_id"} writes only "title".
     */
    public ContentValues toContentValues(Object model, Collection excludeFields, Collection includeFields) throws IllegalAccessException {
        ContentValues cv;

        if (excludeFields == null && includeFields == null) {
            cv = new ContentValues(columns.length + 1);
            for(Column column: columns) {
                column.writeTo(model, cv);
            }
        } else {
            if (includeFields != null) {
                cv = new ContentValues(includeFields.size() + 1);
            } else {
                cv = new ContentValues(columns.length - excludeFields.size() + 1);
            }

            for (Column column : columns) {
                if (
                        (excludeFields == null || !excludeFields.contains(column.name)) &&
                                (includeFields == null || includeFields.contains(column.name))
                ) {
                    column.writeTo(model, cv);
                }
            }
        }

        return cv;
    }

    /**
     * Возвращает значения по умолчанию.
     */
    public Map getDefaultValues() {
        Map defaults = new HashMap(columns.length);

        for(Column column: columns) {
            defaults.put(column.name, column.getDefaultValue());
        }

        return defaults;
    }

    /**
     * Инициализирует модель данных из курсора.
     *
     * @param model модель данных
     * @param cursor курсор
     * @param offset отступ от начала проекции курсора
     */
    public void readFromCursor(Object model, Cursor cursor, int offset) throws IllegalAccessException {
        // The offset lets this mapper read its slice of a wider cursor. With offset 5 and three
        // columns, the tag is read at 8 and the columns at 5, 6 and 7.
        if (cursor.getInt(offset + projection.length - 1) != hashCode()) {
            throw new IllegalArgumentException("Use getProjection() as projection");
        }

        for(int i = 0; i < columns.length; i++) {
            columns[i].readFrom(model, cursor, offset + i);
        }
    }

    /**
     * Возвращает определения полей таблицы.
     */
    public Map getColumnDefinitions() {
        Map definitions = new HashMap(columns.length);

        for(Column column: columns) {
            definitions.put(column.name, column.getDefinition());
        }

        return definitions;
    }

    /**
     * Возвращает имена полей таблицы.
     */
    public Iterable getColumnNames() {
        List names = new ArrayList();

        for(Column column: columns) {
            names.add(column.name);
        }

        return names;
    }

    /**
     * Returns the same array instance each time, so writing into it changes what readFromCursor
     * later checks.
     */
    public String[] getProjection() {
        return projection;
    }
}
