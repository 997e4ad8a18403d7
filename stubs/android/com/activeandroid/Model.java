// Stand-in for ActiveAndroid's Model: the base of a stored class, each object one row of its table,
// keyed by an auto-incremented Id.
package com.activeandroid;

import java.util.List;

/**
 * A row of the table named by the subclass's {@link com.activeandroid.annotation.Table}.
 */
public abstract class Model {
    Long mId;

    /**
     * Returns the row id, or null before the first save.
     */
    public final Long getId() {
        return mId;
    }

    /**
     * Inserts this object's row, or replaces it once saved, and returns its id.
     */
    public final Long save() {
        mId = ActiveAndroid.getTableInfo(getClass()).save(this);
        return mId;
    }

    /**
     * Deletes this object's row.
     */
    public final void delete() {
        if (mId != null) {
            delete(getClass(), mId);
        }
    }

    /**
     * Deletes the row of this id from the table of this model class.
     */
    public static void delete(Class<? extends Model> type, long id) {
        ActiveAndroid.getTableInfo(type).delete(id);
    }

    /**
     * Loads the row of this id, or returns null when there is none.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        List<T> rows = ActiveAndroid.getTableInfo(type).query(TableInfo.ID + " = ?", new Object[]{id}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
