package com.fm1031.app.emotion;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon keyboard shown under the publish and reply editors: a grid of the app's emoticons
 * (BaseApp.mApp.mEmoticons, "[f_001]".."[f_104]") and a delete key. Tapping an emoticon inserts
 * its key at the cursor of the EditText given by setEditText; the delete key removes the key or
 * the character before the cursor. The screens show and hide it with setVisibility.
 */
public class EmoteInputView extends LinearLayout {

	private static final int COLUMNS = 7;

	private EditText mEditText;
	private GridView mGridView;
	private final List<String> mKeys = new ArrayList<String>();

	public EmoteInputView(Context context) {
		super(context);
		init(context);
	}

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#F4F4F4"));
		// Keys are copied once, at construction; emoticons loaded later do not appear, and with no
		// app or list the grid is empty.
		if (BaseApp.mApp != null && BaseApp.mApp.mEmoticons != null) {
			mKeys.addAll(BaseApp.mApp.mEmoticons);
		}

		mGridView = new GridView(context);
		mGridView.setNumColumns(COLUMNS);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(dp(4));
		mGridView.setPadding(dp(6), dp(6), dp(6), dp(6));
		mGridView.setAdapter(new EmoteAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header, so position indexes mKeys directly.
				insertEmoticon(mKeys.get(position));
			}
		});
		addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(180)));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		TextView delTv = new TextView(context);
		delTv.setText("删除");
		delTv.setTextColor(Color.parseColor("#333333"));
		delTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		delTv.setGravity(Gravity.CENTER);
		delTv.setPadding(dp(16), dp(6), dp(16), dp(6));
		delTv.setBackgroundColor(Color.parseColor("#DDDDDD"));
		delTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteBeforeCursor();
			}
		});
		bar.addView(delTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bar.setPadding(dp(6), dp(4), dp(6), dp(4));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The editor the keys go into. */
	public void setEditText(EditText editText) {
		mEditText = editText;
	}

	/** Inserts the emoticon key at the cursor (replacing a selection). */
	protected void insertEmoticon(String key) {
		if (mEditText == null || key == null) {
			return;
		}
		Editable text = mEditText.getText();
		// Without a cursor the selection is -1; clamping to 0 inserts the key at the start of the
		// text.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		int end = Math.max(mEditText.getSelectionEnd(), 0);
		// A selection dragged from right to left has start after end.
		if (start > end) {
			int t = start;
			start = end;
			end = t;
		}
		// A selection beyond a shortened text appends the key at the end.
		if (start > text.length()) {
			start = end = text.length();
		}
		text.replace(start, Math.min(end, text.length()), key);
		// Puts the cursor after the key: inserting "[f_001]" at 2 in "ab" leaves it at 9.
		mEditText.setSelection(Math.min(start + key.length(), text.length()));
		onTextEdited(mEditText);
	}

	/**
	 * Removes what is before the cursor: a whole emoticon key when the text ends with one there,
	 * else one character. A selection is removed as a whole.
	 */
	protected void deleteBeforeCursor() {
		if (mEditText == null) {
			return;
		}
		Editable text = mEditText.getText();
		int start = mEditText.getSelectionStart();
		int end = mEditText.getSelectionEnd();
		// Without a cursor the key acts at the end of the text.
		if (start < 0 || end < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
			onTextEdited(mEditText);
			return;
		}
		if (end == 0) {
			return;
		}
		// Checks the seven characters before the cursor: in "ab[f_001]" with the cursor at 9,
		// characters 2 to 9 go at once.
		int keyStart = EmoticonsTextView.emoticonStartBefore(text, end);
		if (keyStart >= 0) {
			text.delete(keyStart, end);
		} else {
			int from = end - 1;
			// Keeps a surrogate pair together.
			if (from > 0 && Character.isLowSurrogate(text.charAt(from))
					&& Character.isHighSurrogate(text.charAt(from - 1))) {
				from--;
			}
			text.delete(from, end);
		}
		onTextEdited(mEditText);
	}

	/** Called after each insert or delete made by this keyboard. */
	protected void onTextEdited(EditText editText) {
	}

	private class EmoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return mKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell;
			// Cells are recycled, so the size below is set every time; a reused cell may have been
			// a small text one.
			if (convertView instanceof TextView) {
				cell = (TextView) convertView;
			} else {
				cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setTextColor(Color.parseColor("#333333"));
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				cell.setMinHeight(dp(36));
			}
			String key = mKeys.get(position);
			boolean hasImage = BaseApp.mApp != null && BaseApp.mApp.mEmoticonsId.get(key) != null
					&& BaseApp.mApp.mEmoticonsId.get(key).intValue() != 0;
			// Without its image a key shows as small text, so every cell can still be tapped.
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, hasImage ? 20 : 9);
			SpannableString s = new SpannableString(key);
			// getTextSize() is read after setTextSize, so the image follows the 20 sp cell size;
			// keys without an image stay 9 sp text.
			EmoticonsTextView.addEmoticonSpans(getContext(), s, cell.getTextSize());
			cell.setText(s);
			return cell;
		}
	}
}
