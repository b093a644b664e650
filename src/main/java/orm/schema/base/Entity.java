package orm.schema.base;

/**
 * Base of the mapped models. It declares no public fields, since ClassMapper maps every public
 * field of a model, inherited ones included.
 */
public abstract class Entity {
}
