package com.fm1031.widget.autopage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull-to-refresh container holding a GridView (pull down at the top to refresh, pull up at the
 * end for the next page). The layout's attributes (numColumns, spacing...) go to the GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes go straight to the GridView, so numColumns and spacing are set
		// in the same XML element as the container.
		GridView gv = new GridView(context, attrs);
		// The container keeps the layout's id; the grid takes the platform list id.
		gv.setId(android.R.id.list);
		return gv;
	}
}
