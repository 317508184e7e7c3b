/*
 * Looks up and calls the named handler method on every click, so a missing or non-public method
 * only shows up when the view is tapped.
 */
package com.zm.telbefen.annotation.view;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns a method name of a handler object into a click listener.
 */
public class EventListener implements View.OnClickListener {
	private final Object handler;
	private String clickMethod;

	public EventListener(Object handler) {
		this.handler = handler;
	}

	public EventListener click(String method) {
		this.clickMethod = method;
		return this;
	}

	@Override
	public void onClick(View v) {
		try {
			// getMethod finds only public methods that take a single View parameter, inherited
			// ones included.
			Method method = handler.getClass().getMethod(clickMethod, View.class);
			method.invoke(handler, v);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException("No public method " + clickMethod + "(View) in " + handler.getClass(), e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// The handler's own runtime exception is rethrown unchanged, and other causes are
			// wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
