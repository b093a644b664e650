package lib.orm.schema;

/**
 * The schema class under the name the app's Database and DatabaseHelper use.
 */
public class Schema extends orm.schema.Database {
}
