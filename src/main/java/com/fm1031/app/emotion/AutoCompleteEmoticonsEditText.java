package com.fm1031.app.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView (the question editors use its drop-down for "@name" suggestions) that shows
 * emoticon keys ("[f_001]"...) as their images, like EmoticonsEditText. The text keeps the keys.
 */
public class AutoCompleteEmoticonsEditText extends AutoCompleteTextView {

	public AutoCompleteEmoticonsEditText(Context context) {
		super(context);
		// Each constructor adds the watcher once; the super constructors do not call back into
		// these, so it is never added twice.
		EmoticonsEditText.showEmoticons(this);
	}

	public AutoCompleteEmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		EmoticonsEditText.showEmoticons(this);
	}

	public AutoCompleteEmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		EmoticonsEditText.showEmoticons(this);
	}
}
