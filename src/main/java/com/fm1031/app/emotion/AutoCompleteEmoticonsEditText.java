package com.fm1031.app.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView (the question editors use its drop-down for "@name" suggestions) that shows
 * emoticon keys ("[f_001]"...) as their images, like EmoticonsEditText. The text keeps the keys.
 */
public class AutoCompleteEmoticonsEditText extends AutoCompleteTextView {

	public AutoCompleteEmoticonsEditText(Context context) {
		super(context);
		init();
	}

	public AutoCompleteEmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoCompleteEmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				EmoticonsTextView.addEmoticonSpans(getContext(), s, getTextSize());
			}
		});
		Editable cur = getText();
		if (cur != null) {
			EmoticonsTextView.addEmoticonSpans(getContext(), cur, getTextSize());
		}
	}
}
