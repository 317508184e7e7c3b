package net.tsz.afinal.annotation.view;

/**
 * Stand-in for afinal's EventListener: a click listener that calls the named public method (View)
 * of a handler object; the same as the app's own com.zm.telbefen.annotation.view.EventListener.
 */
public class EventListener extends com.zm.telbefen.annotation.view.EventListener {

	public EventListener(Object handler) {
		super(handler);
	}
}
