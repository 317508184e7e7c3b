package com.fm1031.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that is a plain vertical LinearLayout: it makes one child view per adapter item (all of
 * them, no recycling), rebuilds them whenever the adapter's data change, and reports taps on a
 * row to its OnItemClickListener. Meant for short lists inside a scrolling screen.
 */
public class LinearListView extends LinearLayout {

	/** Tap on one row. */
	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setupChildren();
		}

		@Override
		public void onInvalidated() {
			setupChildren();
		}
	};

	public LinearListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// From XML, vertical is set only when the layout gives no android:orientation.
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		setupChildren();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		// Rows already built get the listener now. Child index equals adapter position, one child
		// per item.
		for (int i = 0; i < getChildCount(); i++) {
			bindClick(getChildAt(i), i);
		}
	}

	private void setupChildren() {
		// Every data change drops all rows and asks the adapter anew with no convertView, so the
		// cost grows with the item count.
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			addView(child);
			bindClick(child, i);
		}
	}

	private void bindClick(View child, final int position) {
		if (mOnItemClickListener == null || mAdapter == null) {
			return;
		}
		// Disabled items get no click listener.
		if (!mAdapter.isEnabled(position)) {
			return;
		}
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at tap time, since the adapter may have shrunk since the click was
				// bound.
				if (mOnItemClickListener != null && mAdapter != null && position < mAdapter.getCount()) {
					mOnItemClickListener.onItemClick(LinearListView.this, v, position, mAdapter.getItemId(position));
				}
			}
		});
	}
}
