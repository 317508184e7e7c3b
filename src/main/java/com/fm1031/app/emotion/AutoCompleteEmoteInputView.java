package com.fm1031.app.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

/**
 * The emoticon keyboard for the question editors, whose editor is an
 * AutoCompleteEmoticonsEditText: same grid and delete key as EmoteInputView; after each emoticon
 * insert or delete the editor's "@name" drop-down, built for the text before the change, is closed.
 */
public class AutoCompleteEmoteInputView extends EmoteInputView {

	public AutoCompleteEmoteInputView(Context context) {
		super(context);
	}

	public AutoCompleteEmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onTextEdited(EditText editText) {
		// Any other editor is left alone, so this keyboard also works with a plain EditText.
		if (editText instanceof AutoCompleteTextView) {
			AutoCompleteTextView actv = (AutoCompleteTextView) editText;
			if (actv.isPopupShowing()) {
				actv.dismissDropDown();
			}
		}
	}
}
