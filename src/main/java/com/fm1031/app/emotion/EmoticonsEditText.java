package com.fm1031.app.emotion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows emoticon keys ("[f_001]"...) as their images while the user types or the
 * emoticon keyboard inserts them. The text itself keeps the keys, so getText().toString() is what
 * the app sends to the server.
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
		showEmoticons(this);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		showEmoticons(this);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		showEmoticons(this);
	}

	/**
	 * Makes the editor show emoticon keys as their images: the text it holds now and all it gets
	 * later (typed, pasted or inserted). Also used by AutoCompleteEmoticonsEditText.
	 */
	static void showEmoticons(final EditText editText) {
		// The watcher also fires on setText, so replacing the whole text needs no extra call.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// addEmoticonSpans skips keys already covered, so rescanning the whole text on
				// each change does not stack images. Setting spans changes no characters, so it
				// does not trigger the watcher again.
				EmoticonsTextView.addEmoticonSpans(editText.getContext(), s, editText.getTextSize());
			}
		});
		// The watcher only sees later changes, so text already set (for example from the layout)
		// is handled here.
		Editable cur = editText.getText();
		if (cur != null) {
			EmoticonsTextView.addEmoticonSpans(editText.getContext(), cur, editText.getTextSize());
		}
	}
}
