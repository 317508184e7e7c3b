package com.telbefen.app.im.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Holder kept as the tag of a chat row: remembers which item layout the row was inflated from
 * and caches its child views by id, so rebinding a recycled row does not search the tree again.
 */
public class ViewHolder {

	/**
	 * Compared by BaseViewProvider, so a row is reused only for the layout it was inflated from.
	 */
	private final int layoutRes;
	private final SparseArray<View> views = new SparseArray<View>();

	public ViewHolder(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	public int getLayoutRes() {
		return layoutRes;
	}

	/**
	 * The child of convertView with the given id, typed as the caller assigns it.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T obtainView(View convertView, int id) {
		// The cache is tied to the first row it served. The holder must stay with that row, or it
		// hands out another row's children.
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}
}
