// Stand-in for ActiveAndroid's TypeSerializer: converts a field type that SQLite can't hold to one it can.
package com.activeandroid.serializer;

/**
 * Converts values of fields declared as {@link #getDeserializedType()} to {@link #getSerializedType()}
 * for storage, and back when read.
 */
public abstract class TypeSerializer {
    /**
     * The declared field type this serializer handles.
     */
    public abstract Class<?> getDeserializedType();

    /**
     * The type stored in the database.
     */
    public abstract Class<?> getSerializedType();

    /**
     * Converts a field value to its stored form.
     */
    public abstract Object serialize(Object data);

    /**
     * Converts a stored value back to a field value.
     */
    public abstract Object deserialize(Object data);
}
