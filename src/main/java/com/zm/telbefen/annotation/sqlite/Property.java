/*
 * Runtime-retained field annotation for a mapped column, with optional column name and
 * defaultValue attributes, both given as strings.
 */
package com.zm.telbefen.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Property {
	String column() default "";

	String defaultValue() default "";

}
