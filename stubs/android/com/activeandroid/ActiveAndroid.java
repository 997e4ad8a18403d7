// Stand-in for ActiveAndroid's entry point: opens the SQLite database a Configuration names and
// creates each model's table on its first use.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the open database and the tables of the model classes used since it was opened.
 */
public final class ActiveAndroid {
    private static Configuration sConfiguration;
    private static SQLiteOpenHelper sOpenHelper;
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private ActiveAndroid() {}

    /**
     * Opens the configured database (closing one opened before).
     */
    public static synchronized void initialize(Configuration configuration) {
        if (sOpenHelper != null) {
            sOpenHelper.close();
        }
        sConfiguration = configuration;
        sTables.clear();
        sOpenHelper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created when their model class is first used.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Returns the table of a model class, creating it in the database on first use.
     */
    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo table = sTables.get(type);
        if (table == null) {
            table = new TableInfo(type, sConfiguration.getTypeSerializers());
            table.create(getDatabase());
            sTables.put(type, table);
        }
        return table;
    }

    static synchronized SQLiteDatabase getDatabase() {
        return sOpenHelper.getWritableDatabase();
    }
}
