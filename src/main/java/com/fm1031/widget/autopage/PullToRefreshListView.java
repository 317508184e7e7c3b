package com.fm1031.widget.autopage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh container holding a ListView (pull down at the top to refresh, pull up at the
 * end for the next page). The layout's attributes (divider, cache colour...) go to the ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes go straight to the ListView, so divider and similar settings are
		// set in the same XML element as the container.
		ListView lv = new ListView(context, attrs);
		// The container keeps the layout's id; the list takes the platform list id.
		lv.setId(android.R.id.list);
		return lv;
	}
}
