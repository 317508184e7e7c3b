package com.fm1031.widget.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the brand list sorted by pinyin: each row shows the brand name, and the first row of
 * each letter carries the letter as a section header. As a SectionIndexer it finds the first row
 * of a letter for the side bar. Rows are built in code.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private List<SortModel> list;
	private final Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mContext.getResources().getDisplayMetrics());
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Recycled views without this holder are rebuilt instead of reused.
		if (view == null || !(view.getTag() instanceof ViewHolder)) {
			viewHolder = new ViewHolder();
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);

			viewHolder.tvLetter = new TextView(mContext);
			viewHolder.tvLetter.setBackgroundColor(Color.parseColor("#EEEEEE"));
			viewHolder.tvLetter.setTextColor(Color.parseColor("#666666"));
			viewHolder.tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			viewHolder.tvLetter.setPadding(dp(12), dp(3), dp(12), dp(3));
			row.addView(viewHolder.tvLetter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			viewHolder.tvTitle = new TextView(mContext);
			viewHolder.tvTitle.setTextColor(Color.parseColor("#333333"));
			viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			viewHolder.tvTitle.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.tvTitle.setMinHeight(dp(44));
			viewHolder.tvTitle.setPadding(dp(12), dp(6), dp(12), dp(6));
			row.addView(viewHolder.tvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			row.setTag(viewHolder);
			view = row;
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final SortModel mContent = list.get(position);
		// getPositionForSection upper-cases the stored letters, so a row heads its section only
		// when getSortLetters starts with an upper-case letter or "#".
		int section = getSectionForPosition(position);
		// The first row of a letter shows the letter above the name.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getBrand());
		return view;
	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/** The letter (as a char) of the row's section. */
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// Empty or missing letters map to '#'. Otherwise the result is the first char as its code,
		// so 'B' gives 66.
		return letters == null || letters.length() == 0 ? '#' : letters.charAt(0);
	}

	/** The first row of the section with this letter, or -1 when there is none. */
	public int getPositionForSection(int section) {
		// This is a linear scan on every call, and getView calls it for each row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// Rows with no letters are skipped here. getSectionForPosition still gives them '#',
			// but they never head a section.
			if (sortStr == null || sortStr.length() == 0) {
				continue;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		// -1 tells the caller that no row has this letter.
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
