package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for afinal's ViewInject annotation (twin of the app's own
 * com.zm.telbefen.annotation.view.ViewInject): binds a field to the view with this id; click
 * names a public method (View) of the screen that handles its clicks. The screens that use it read
 * it themselves.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";
}
