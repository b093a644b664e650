/*
 * Describes one table column derived from a model field. fromField turns the field's Java type
 * into a type code. That code indexes three parallel tables for SQL type, NOT NULL flag and
 * default value, and selects the branch used in writeTo and readFrom. Primitive fields become NOT
 * NULL columns with default "0", while boxed types, String and byte[] are nullable with no
 * default. Byte and boolean values are stored as INTEGER.
 */
package orm.schema;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Поле таблицы.
 *
 */
class Column {
    /**
     * All three arrays are indexed by the type constants below, so their entries must stay in the
     * order of the values 0 to 13. For example, FLOAT is 4, which gives "REAL", NOT NULL and
     * default "0".
     */
    private static final String[] SQL_TYPES = new String[] { "INTEGER", "INTEGER", "INTEGER", "INTEGER", "REAL", "REAL", "REAL", "REAL", "TEXT", "BLOB", "INTEGER", "INTEGER", "INTEGER", "INTEGER" };
    private static final boolean[] NOT_NULL_FLAGS = new boolean[] { true, false, true, false, true, false, true, false, false, false, true, false, true, false };
    private static final String[] DEFAULT_VALUES = new String[] { "0", null, "0", null, "0", null, "0", null, null, null, "0", null, "0", null };

    /**
     * The codes run contiguously from 0 to 13 and double as array indices, so adding a type means
     * extending all three arrays at the matching position.
     */
    private static final int INT = 0;
    private static final int INTEGER = 1;
    private static final int LONG = 2;
    private static final int LONG_OBJECT = 3;
    private static final int FLOAT = 4;
    private static final int FLOAT_OBJECT = 5;
    private static final int DOUBLE = 6;
    private static final int DOUBLE_OBJECT = 7;
    private static final int STRING = 8;
    private static final int BLOB = 9;
    private static final int BYTE = 10;
    private static final int BYTE_OBJECT = 11;
    private static final int BOOL = 12;
    private static final int BOOL_OBJECT = 13;

    /**
     * Holds one of the type codes; it is set only by fromField.
     */
    private int type;
    private Field field;

    public String name;

    public static Column fromField(Field field) {
        // Static or final fields yield null and are left out by ClassMapper. Other modifiers, such
        // as transient, are not checked.
        if ((field.getModifiers() & (Modifier.FINAL | Modifier.STATIC)) != 0) {
            return null;
        }

        Column column = new Column();
        Class fieldType = field.getType();

        if (fieldType == int.class) {
            column.type = INT;
        } else if (fieldType == String.class) {
            column.type = STRING;
        } else if (fieldType == long.class) {
            column.type = LONG;
        } else if (fieldType == Integer.class) {
            column.type = INTEGER;
        } else if (fieldType == Long.class) {
            column.type = LONG_OBJECT;
        } else if (fieldType == byte[].class) {
            column.type = BLOB;
        } else if (fieldType == byte.class) {
            column.type = BYTE;
        } else if (fieldType == float.class) {
            column.type = FLOAT;
        } else if (fieldType == double.class) {
            column.type = DOUBLE;
        } else if (fieldType == Byte.class) {
            column.type = BYTE_OBJECT;
        } else if (fieldType == Float.class) {
            column.type = FLOAT_OBJECT;
        } else if (fieldType == Double.class) {
            column.type = DOUBLE_OBJECT;
        } else if (fieldType == boolean.class) {
            column.type = BOOL;
        } else if (fieldType == Boolean.class) {
            column.type = BOOL_OBJECT;
        } else {
            // Any other type, for example char, short or a date class, also yields null, so the
            // field is silently ignored rather than rejected.
            return null;
        }

        column.name = field.getName();
        column.field = field;

        return column;
    }

    public String getDefinition() {
        StringBuilder s = new StringBuilder();

        // For example, an int field "count" gives "\"count\" INTEGER NOT NULL", and a Long field
        // "parent" gives "\"parent\" INTEGER".
        s.append("\"").append(name).append("\" ").append(SQL_TYPES[type]).append(NOT_NULL_FLAGS[type] ? " NOT NULL" : "");

        return s.toString();
    }

    /**
     * Returns the SQL default text, or null for the nullable types.
     */
    public String getDefaultValue() {
        return DEFAULT_VALUES[type];
    }

    public void writeTo(Object model, ContentValues cv) throws IllegalAccessException {
        // Primitive codes are read with typed getters and can never be null. Every other code
        // falls to the default branch, which reads the boxed value once and stores it as an
        // explicit NULL when it is null.
        switch (type) {
            case INT:
                cv.put(name, field.getInt(model));
                break;
            case LONG:
                cv.put(name, field.getLong(model));
                break;
            case FLOAT:
                cv.put(name, field.getFloat(model));
                break;
            case DOUBLE:
                cv.put(name, field.getDouble(model));
                break;
            case BYTE:
                cv.put(name, field.getByte(model));
                break;
            case BOOL:
                cv.put(name, field.getBoolean(model));
                break;
            default:
                Object value = field.get(model);
                if (value == null) {
                    cv.putNull(name);
                } else {
                    switch (type) {
                        case INTEGER:
                            cv.put(name, (Integer) value);
                            break;
                        case LONG_OBJECT:
                            cv.put(name, (Long) value);
                            break;
                        case FLOAT_OBJECT:
                            cv.put(name, (Float) value);
                            break;
                        case DOUBLE_OBJECT:
                            cv.put(name, (Double) value);
                            break;
                        case STRING:
                            cv.put(name, (String) value);
                            break;
                        case BLOB:
                            cv.put(name, (byte[]) value);
                            break;
                        case BYTE_OBJECT:
                            cv.put(name, (Byte) value);
                            break;
                        case BOOL_OBJECT:
                            cv.put(name, (Boolean) value);
                            break;
                        // Reached only if type holds a code not listed above; fromField never
                        // assigns such a code.
                        default:
                            throw new IllegalArgumentException("Unknown field _type: " + type);
                    }
                }
        }
    }

    /**
     * Primitive codes read the cell directly, with no null check. Boxed, String and blob codes
     * test isNull first, so a NULL cell becomes a null field value.
     */
    public void readFrom(Object model, Cursor cursor, int offset) throws IllegalAccessException {
        switch (type) {
            case INT:
                field.setInt(model, cursor.getInt(offset));
                break;
            case INTEGER:
                field.set(model, cursor.isNull(offset) ? null : cursor.getInt(offset));
                break;
            case LONG:
                field.setLong(model, cursor.getLong(offset));
                break;
            case LONG_OBJECT:
                field.set(model, cursor.isNull(offset) ? null : cursor.getLong(offset));
                break;
            case FLOAT:
                field.setFloat(model, cursor.getFloat(offset));
                break;
            case FLOAT_OBJECT:
                field.set(model, cursor.isNull(offset) ? null : cursor.getFloat(offset));
                break;
            case DOUBLE:
                field.setDouble(model, cursor.getDouble(offset));
                break;
            case DOUBLE_OBJECT:
                field.set(model, cursor.isNull(offset) ? null : cursor.getDouble(offset));
                break;
            case STRING:
                field.set(model, cursor.isNull(offset) ? null : cursor.getString(offset));
                break;
            case BLOB:
                field.set(model, cursor.isNull(offset) ? null : cursor.getBlob(offset));
                break;
            case BYTE:
                // The int is narrowed by the cast, so a stored 300 reads back as 44.
                field.setByte(model, (byte) cursor.getInt(offset));
                break;
            case BYTE_OBJECT:
                field.set(model, cursor.isNull(offset) ? null : (byte) cursor.getInt(offset));
                break;
            case BOOL:
                // Any non-zero integer reads as true; for example 2 gives true and 0 gives false.
                field.setBoolean(model, cursor.getInt(offset) != 0);
                break;
            case BOOL_OBJECT:
                // The same non-zero rule applies, except that a NULL cell stays null instead of
                // becoming false.
                field.set(model, cursor.isNull(offset) ? null : cursor.getInt(offset) != 0);
                break;
            default:
                throw new IllegalArgumentException("Unknown field _type: " + type);
        }
    }
}
