/*
 * Runtime-retained type-level annotation whose required name attribute must be supplied on every
 * annotated class.
 */
package com.zm.telbefen.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
