// Stand-in for ActiveAndroid's Select query: rows of one model class, filtered by a where clause whose
// arguments are bound as SQL parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

/**
 * {@code new Select().from(Type.class).where("col = ?", value).execute()}.
 */
public final class Select {
    private Class<? extends Model> mType;
    private String mWhere;
    private Object[] mArgs;

    /**
     * Selects rows of this model class.
     */
    public Select from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    /**
     * Keeps the rows matching the clause, each {@code ?} bound to the next argument.
     */
    public Select where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    /**
     * Returns the matching rows.
     */
    public <T extends Model> List<T> execute() {
        return ActiveAndroid.getTableInfo(mType).query(mWhere, mArgs, null);
    }
}
