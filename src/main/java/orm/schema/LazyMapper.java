/*
 * Builds the ClassMapper on the first getMapper call and reuses it afterwards. It uses
 * double-checked locking on a volatile field.
 */
package orm.schema;

/**
 * Создает ClassMapper только при первом оращении к нему.
 *
 */
class LazyMapper {
    private final Class modelClass;
    private volatile ClassMapper mapper;

    LazyMapper(Class modelClass) {
        this.modelClass = modelClass;
    }

    ClassMapper getMapper() {
        if (mapper == null) {
            synchronized (this) {
                if (mapper == null) {
                    // If the constructor throws, for example when "_id" is missing, the field
                    // stays null and the next call tries again.
                    mapper = new ClassMapper(modelClass);
                }
            }
        }

        return mapper;
    }
}
