/*
 * Runtime-retained field annotation for a many-to-one link; the column attribute is optional and
 * read by reflection.
 */
package com.zm.telbefen.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManyToOne {
	String column() default "";
}
