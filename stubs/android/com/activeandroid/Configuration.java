// Stand-in for ActiveAndroid's Configuration: the database name, version and type serializers.
package com.activeandroid;

import android.content.Context;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * What {@link ActiveAndroid#initialize(Configuration)} opens: a database and the serializers of its fields.
 */
public final class Configuration {
    private final Context mContext;
    private final String mDatabaseName;
    private final int mDatabaseVersion;
    private final List<TypeSerializer> mTypeSerializers;

    private Configuration(Builder builder, List<TypeSerializer> typeSerializers) {
        mContext = builder.mContext;
        mDatabaseName = builder.mDatabaseName;
        mDatabaseVersion = builder.mDatabaseVersion;
        mTypeSerializers = typeSerializers;
    }

    Context getContext() {
        return mContext;
    }

    String getDatabaseName() {
        return mDatabaseName;
    }

    int getDatabaseVersion() {
        return mDatabaseVersion;
    }

    List<TypeSerializer> getTypeSerializers() {
        return mTypeSerializers;
    }

    /**
     * Builds a {@link Configuration}.
     */
    public static class Builder {
        private final Context mContext;
        private String mDatabaseName;
        private int mDatabaseVersion = 1;
        private final List<Class<? extends TypeSerializer>> mTypeSerializers = new ArrayList<>();

        /**
         * Starts a configuration for the database of this context.
         */
        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Sets the database file name.
         */
        public Builder setDatabaseName(String name) {
            mDatabaseName = name;
            return this;
        }

        /**
         * Sets the database schema version.
         */
        public Builder setDatabaseVersion(int version) {
            mDatabaseVersion = version;
            return this;
        }

        /**
         * Adds a serializer, created with its no-argument constructor.
         */
        public Builder addTypeSerializer(Class<? extends TypeSerializer> typeSerializer) {
            mTypeSerializers.add(typeSerializer);
            return this;
        }

        /**
         * Creates the configuration and its serializers.
         */
        public Configuration create() {
            List<TypeSerializer> serializers = new ArrayList<>();
            try {
                for (Class<? extends TypeSerializer> type : mTypeSerializers) {
                    serializers.add(type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create type serializer", e);
            }
            return new Configuration(this, serializers);
        }
    }
}
