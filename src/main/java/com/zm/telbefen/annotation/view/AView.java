package com.zm.telbefen.annotation.view;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the {@link ViewInject} fields of a screen, its own and those of its base classes, and
 * attaches their click handlers.
 */
public class AView {

	public static void initView(Activity activity) {
		// Walks up to Activity, but not into it, so fields of the screen's own base classes are
		// filled too.
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.id());
				try {
					field.setAccessible(true);
					// Set even when the id is not in the layout; the field then holds null.
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				// An empty click name adds no listener.
				if (view != null && inject.click().length() > 0) {
					view.setOnClickListener(new EventListener(activity).click(inject.click()));
				}
			}
		}
	}
}
