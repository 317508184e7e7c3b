/*
 * Builds the chat input bar entirely in code and routes its taps to two screen-supplied listeners:
 * barListener for sending, the soft keyboard and panel notices, and richListener for the
 * more-actions entries. Its state is the voiceMode flag plus the visibility of the two bottom
 * panels, which every handler keeps mutually exclusive by hiding one before showing the other.
 * Both listeners may be set at any time after construction, since every call through them is
 * null-checked. Recording is not done here: the talk button only finds the nearest
 * CoverFrameLayout ancestor and triggers it.
 */
package com.telbefen.app.im.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fm1031.app.emotion.EmoteInputView;
import com.fm1031.app.emotion.EmoticonsEditText;

/**
 * Input bar of the chat screen. Top row: voice/keyboard switch, the text box (or, in voice mode,
 * the "按住 说话" button), emoticons, and "+" (more) which turns into "发送" as soon as there is
 * text. Under it, one at a time, the panel of more actions (图片, 拍照) and the emoticon
 * keyboard. Sending passes the text to the screen (blank text is not sent) and clears the box;
 * holding the talk button triggers the CoverFrameLayout around the bar, which records.
 */
public class ConversationMessageBar extends LinearLayout {

	/** What the screen does with the bar's input. */
	public interface ConversationMessageBarLinstener {
		/** Show (true) or hide the soft keyboard for view. */
		void toggleInputMethod(boolean isOpen, View view);

		/**
		 * Receives the text exactly as typed, untrimmed; the box is already empty when this is
		 * called.
		 */
		void sendMessage(String msg);

		/** A panel of the bar was shown. */
		void isVisibility();
	}

	/** Entries of the more-actions panel. */
	public interface OnRichIconTextViewClickLinstener {
		void onImageRichTextClick();

		void onCameraRichTextClick();

		void onLocatonRichTextClick();

		void onVoipRichTextClick();

		void onAddRichTextClick();
	}

	private ConversationMessageBarLinstener barListener;
	private OnRichIconTextViewClickLinstener richListener;

	private Button voiceToggleBtn;
	private EmoticonsEditText inputEt;
	private Button talkBtn;
	private Button emoteBtn;
	private Button addBtn;
	private Button sendBtn;
	private LinearLayout richPanel;
	private EmoteInputView emotePanel;

	/**
	 * Mirrors which of inputEt and talkBtn is visible; only setVoiceMode changes it.
	 */
	private boolean voiceMode = false;

	public ConversationMessageBar(Context context) {
		super(context);
		init(context);
	}

	public ConversationMessageBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp: at a density of 2.0 this gives 8 px, and the panel's doubled padding
		// gives 16 px.
		int pad = (int) (4 * density);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.parseColor("#F2F2F2"));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		voiceToggleBtn = newButton(context, "语音");
		row.addView(voiceToggleBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		inputEt = new EmoticonsEditText(context);
		inputEt.setMaxLines(4);
		inputEt.setTextColor(Color.parseColor("#333333"));
		inputEt.setHint("输入消息");
		// Width 0 with weight 1 lets the box take the row's leftover width; talkBtn uses the same
		// params, so swapping the two keeps the row's layout.
		row.addView(inputEt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		talkBtn = newButton(context, "按住 说话");
		talkBtn.setVisibility(GONE);
		row.addView(talkBtn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		emoteBtn = newButton(context, "表情");
		row.addView(emoteBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addBtn = newButton(context, "+");
		row.addView(addBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		sendBtn = newButton(context, "发送");
		sendBtn.setVisibility(GONE);
		row.addView(sendBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		richPanel = new LinearLayout(context);
		richPanel.setOrientation(HORIZONTAL);
		richPanel.setPadding(pad * 2, pad * 2, pad * 2, pad * 2);
		richPanel.setVisibility(GONE);
		Button imageBtn = newButton(context, "图片");
		Button cameraBtn = newButton(context, "拍照");
		richPanel.addView(imageBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		richPanel.addView(cameraBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(richPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		emotePanel = new EmoteInputView(context);
		// Emoticons picked in the panel are inserted into inputEt.
		emotePanel.setEditText(inputEt);
		emotePanel.setVisibility(GONE);
		addView(emotePanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		inputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty, so typing "  " keeps "+" shown instead of
				// "发送".
				boolean hasText = s.toString().trim().length() > 0;
				sendBtn.setVisibility(hasText ? VISIBLE : GONE);
				addBtn.setVisibility(hasText ? GONE : VISIBLE);
			}
		});
		inputEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes the panels when the box is touched; returning false lets the EditText
				// still take focus and place the cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setHiddenRichAndExpressionView();
				}
				return false;
			}
		});

		voiceToggleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVoiceMode(!voiceMode);
			}
		});
		emoteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decided before anything is hidden, so a second tap on the button closes the
				// emoticon panel again.
				boolean show = emotePanel.getVisibility() != VISIBLE;
				if (voiceMode) {
					// setVoiceMode(false) asks for the keyboard, but hideInputMethod below then
					// asks to hide it, so the keyboard ends closed while the emoticon panel opens.
					setVoiceMode(false);
				}
				richPanel.setVisibility(GONE);
				emotePanel.setVisibility(show ? VISIBLE : GONE);
				hideInputMethod();
				if (show) {
					notifyPanelShown();
				}
			}
		});
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// onAddRichTextClick fires only when the panel opens, not when this tap closes it.
				boolean show = richPanel.getVisibility() != VISIBLE;
				emotePanel.setVisibility(GONE);
				richPanel.setVisibility(show ? VISIBLE : GONE);
				hideInputMethod();
				if (show) {
					if (richListener != null) {
						richListener.onAddRichTextClick();
					}
					notifyPanelShown();
				}
			}
		});
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = inputEt.getText().toString();
				// Trim only decides whether to send; the untrimmed text is what goes out.
				if (text.trim().length() == 0) {
					return;
				}
				// Clearing first fires afterTextChanged, so "+" is already back in place of "发送"
				// before the screen handles the message.
				inputEt.setText("");
				if (barListener != null) {
					barListener.sendMessage(text);
				}
			}
		});
		imageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both panels are closed before the screen is told which entry was chosen.
				setHiddenRichAndExpressionView();
				if (richListener != null) {
					richListener.onImageRichTextClick();
				}
			}
		});
		cameraBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setHiddenRichAndExpressionView();
				if (richListener != null) {
					richListener.onCameraRichTextClick();
				}
			}
		});
		talkBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer-index bits so the action compares directly with DOWN,
				// UP and CANCEL.
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				if (action == MotionEvent.ACTION_DOWN) {
					CoverFrameLayout cover = findCoverFrame();
					// Without a CoverFrameLayout ancestor the label stays unchanged and nothing is
					// triggered.
					if (cover != null) {
						talkBtn.setText("松开 结束");
						cover.startTriggered();
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// Release and cancel only restore the label here.
					talkBtn.setText("按住 说话");
				}
				// Returning true keeps the rest of the gesture (move, up) coming to this button.
				return true;
			}
		});
	}

	private Button newButton(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(Color.parseColor("#333333"));
		return button;
	}

	public void setConversationMessageBarLinstener(ConversationMessageBarLinstener listener) {
		this.barListener = listener;
	}

	public void setOnRichIconTextViewClickLinstener(OnRichIconTextViewClickLinstener listener) {
		this.richListener = listener;
	}

	/** True while the more-actions panel or the emoticon keyboard is open. */
	public boolean isShowRichOrExpressionView() {
		return richPanel.getVisibility() == VISIBLE || emotePanel.getVisibility() == VISIBLE;
	}

	/**
	 * Leaves the soft keyboard and voiceMode untouched.
	 */
	public void setHiddenRichAndExpressionView() {
		richPanel.setVisibility(GONE);
		emotePanel.setVisibility(GONE);
	}

	/** Voice mode swaps the text box for the talk button and closes panels and keyboard. */
	private void setVoiceMode(boolean voice) {
		voiceMode = voice;
		// Panels close whichever way the mode switches.
		setHiddenRichAndExpressionView();
		if (voice) {
			inputEt.setVisibility(GONE);
			talkBtn.setVisibility(VISIBLE);
			// In voice mode "+" shows even when the box holds text; that text is kept and, on
			// switching back, decides again between "发送" and "+".
			sendBtn.setVisibility(GONE);
			addBtn.setVisibility(VISIBLE);
			voiceToggleBtn.setText("键盘");
			hideInputMethod();
		} else {
			talkBtn.setVisibility(GONE);
			inputEt.setVisibility(VISIBLE);
			boolean hasText = inputEt.getText().toString().trim().length() > 0;
			sendBtn.setVisibility(hasText ? VISIBLE : GONE);
			addBtn.setVisibility(hasText ? GONE : VISIBLE);
			voiceToggleBtn.setText("语音");
			// Focus goes to the box before the screen is asked to open the keyboard for it.
			inputEt.requestFocus();
			if (barListener != null) {
				barListener.toggleInputMethod(true, inputEt);
			}
		}
	}

	private void hideInputMethod() {
		if (barListener != null) {
			barListener.toggleInputMethod(false, inputEt);
		}
	}

	private void notifyPanelShown() {
		if (barListener != null) {
			barListener.isVisibility();
		}
	}

	private CoverFrameLayout findCoverFrame() {
		// Walks up the ancestors and returns the nearest CoverFrameLayout, or null when the bar is
		// not inside one.
		ViewParent parent = getParent();
		while (parent != null) {
			if (parent instanceof CoverFrameLayout) {
				return (CoverFrameLayout) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}
}
