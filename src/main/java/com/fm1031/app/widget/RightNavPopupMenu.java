package com.fm1031.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The drop-down menu of a screen's right nav button: a PopupWindow holding a list, shown under the
 * anchor view at its right edge. The rows come from a given adapter or from a list of titles. A
 * tap on a row is passed on as its position; a tap outside closes the menu.
 */
public class RightNavPopupMenu {

	/** Tap on a menu row. */
	public interface OnPopupItemClickListener {
		void onItemClick(int position);
	}

	private final Activity activity;
	private final View anchor;
	private final PopupWindow popupWindow;
	private final int menuWidth;
	private OnPopupItemClickListener onPopupItemClickListener;

	public RightNavPopupMenu(Activity activity, View anchor, ListAdapter adapter) {
		this.activity = activity;
		this.anchor = anchor;
		// The width is fixed so that show() can right-align the menu using the same value.
		this.menuWidth = dp(160);

		ListView listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(Color.parseColor("#E0E0E0")));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When a listener is set, the menu stays open and the listener must call
				// dismiss(). Without a listener, a tap only closes the menu.
				if (onPopupItemClickListener != null) {
					onPopupItemClickListener.onItemClick(position);
				} else {
					dismiss();
				}
			}
		});

		// A focusable popup takes the back key and outside touches.
		popupWindow = new PopupWindow(listView, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is needed for outside touches to close the popup on older
		// platforms.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	public RightNavPopupMenu(Activity activity, View anchor, String[] titles) {
		this(activity, anchor, titleAdapter(activity, titles));
	}

	private static ListAdapter titleAdapter(final Activity activity, String[] titles) {
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv;
				// Only a TextView built here is reused. Any other recycled view is replaced by a
				// new row.
				if (convertView instanceof TextView) {
					tv = (TextView) convertView;
				} else {
					tv = new TextView(activity);
					int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
							activity.getResources().getDisplayMetrics());
					tv.setPadding(pad, pad, pad, pad);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextColor(Color.parseColor("#333333"));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				}
				tv.setText(getItem(position));
				return tv;
			}
		};
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
	}

	public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
		this.onPopupItemClickListener = listener;
	}

	/** Shows the menu under the anchor, right-aligned with it. */
	public void show() {
		// Showing on a finishing activity fails with a bad window token. This check also prevents
		// a second show while the menu is open.
		if (activity.isFinishing() || popupWindow.isShowing()) {
			return;
		}
		// For example, an anchor 48px wide and a 320px menu give xoff = -272, so the menu's right
		// edge lines up with the anchor's right edge.
		int xoff = anchor.getWidth() - menuWidth;
		popupWindow.showAsDropDown(anchor, xoff, 0);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
