// Stand-in for ActiveAndroid's @Column: marks a Model field stored as a column of its table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored in a column, named after the field unless {@link #name()} is given.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * The column name; empty for the field's name.
     */
    String name() default "";

    /**
     * Whether the column gets an index.
     */
    boolean index() default false;
}
