package com.telbefen.app.view.vi;

/**
 * Implemented by a pager adapter to give TitlePageIndicator the title of each page.
 */
public interface TitleProvider {
	/** The title shown for the page at this position. */
	String getTitle(int position);
}
