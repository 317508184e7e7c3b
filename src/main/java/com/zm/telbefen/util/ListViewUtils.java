package com.zm.telbefen.util;

import android.widget.ListView;

public class ListViewUtils {

	/**
	 * Scrolls a list back to its first row; a long way is jumped first so the scroll stays short.
	 */
	public static void smoothScrollListViewToTop(ListView listView) {
		if (listView == null) {
			return;
		}
		// From row 200 it jumps to row 10, then scrolls only 10 rows.
		if (listView.getFirstVisiblePosition() > 10) {
			listView.setSelection(10);
		}
		listView.smoothScrollToPosition(0);
	}
}
