// Stand-in for ActiveAndroid's table mapping: reads a Model subclass's @Table and @Column annotations,
// creates its table and turns rows into objects and back, through the configured type serializers.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of one model class. Enums are stored by name, booleans as 0/1.
 */
public final class TableInfo {
    static final String ID = "Id";

    private final Class<? extends Model> mType;
    private final String mName;
    private final List<ColumnInfo> mColumns = new ArrayList<>();

    TableInfo(Class<? extends Model> type, List<TypeSerializer> serializers) {
        mType = type;
        mName = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    TypeSerializer fieldSerializer = null;
                    for (TypeSerializer serializer : serializers) {
                        if (serializer.getDeserializedType() == field.getType()) {
                            fieldSerializer = serializer;
                        }
                    }
                    mColumns.add(new ColumnInfo(field, column, fieldSerializer));
                }
            }
        }
    }

    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnInfo column : mColumns) {
            sql.append(", ").append(column.mName).append(' ').append(sqlType(column.storedType()));
        }
        db.execSQL(sql.append(')').toString());
        for (ColumnInfo column : mColumns) {
            if (column.mIndex) {
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + mName + "_" + column.mName
                        + " ON " + mName + " (" + column.mName + ")");
            }
        }
    }

    /**
     * A saved object whose row was deleted is inserted again here with its old id, since the
     * insert replaces on conflict; ActiveAndroid's save updates by id in that case and so writes
     * no row.
     */
    long save(Model model) {
        ContentValues values = new ContentValues();
        if (model.mId != null) {
            values.put(ID, model.mId);
        }
        try {
            for (ColumnInfo column : mColumns) {
                Object value = column.mField.get(model);
                if (value != null && column.mSerializer != null) {
                    value = column.mSerializer.serialize(value);
                }
                put(values, column.mName, toSql(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return ActiveAndroid.getDatabase().insertWithOnConflict(mName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void delete(long id) {
        ActiveAndroid.getDatabase().delete(mName, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the rows matching {@code where} (null for all), its arguments bound as SQL parameters.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> query(String where, Object[] args, String limit) {
        String[] sqlArgs = null;
        if (args != null) {
            sqlArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                sqlArgs[i] = String.valueOf(toSql(args[i]));
            }
        }
        List<T> rows = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().query(mName, null, where, sqlArgs, null, null, null, limit);
        try {
            while (cursor.moveToNext()) {
                // Each row gives a new object here; ActiveAndroid returns the object it already
                // caches for that table and id, when it has one.
                T model = (T) mType.getDeclaredConstructor().newInstance();
                model.mId = cursor.getLong(cursor.getColumnIndex(ID));
                for (ColumnInfo column : mColumns) {
                    Object value = read(cursor, cursor.getColumnIndex(column.mName), column.storedType());
                    if (value != null && column.mSerializer != null) {
                        value = column.mSerializer.deserialize(value);
                    }
                    if (value != null || !column.mField.getType().isPrimitive()) {
                        column.mField.set(model, value);
                    }
                }
                rows.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + mType.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static Object toSql(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Long || value instanceof Integer) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).doubleValue());
        } else {
            values.put(key, value.toString());
        }
    }

    /**
     * Only long, int, boolean and double, boxed or not, get a numeric column here; any other type,
     * float and fields of another model class among them, gets TEXT, whereas ActiveAndroid stores
     * a float as REAL and a model reference as that row's Id.
     */
    private static String sqlType(Class<?> type) {
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return type == double.class || type == Double.class ? "REAL" : "TEXT";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (cursor.isNull(i)) {
            return null;
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(i) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class) type, cursor.getString(i));
        }
        return cursor.getString(i);
    }

    private static final class ColumnInfo {
        final Field mField;
        final String mName;
        final boolean mIndex;
        final TypeSerializer mSerializer;

        ColumnInfo(Field field, Column column, TypeSerializer serializer) {
            mField = field;
            mName = column.name().isEmpty() ? field.getName() : column.name();
            mIndex = column.index();
            mSerializer = serializer;
        }

        Class<?> storedType() {
            return mSerializer != null ? mSerializer.getSerializedType() : mField.getType();
        }
    }
}
