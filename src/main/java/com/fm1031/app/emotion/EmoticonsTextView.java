package com.fm1031.app.emotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fm1031.app.BaseApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that shows the app's emoticons: every known key such as "[f_001]" in its text is
 * replaced on screen by an ImageSpan of the drawable that BaseApp.mApp.mEmoticonsId gives for it.
 * Keys whose drawable id is 0 (missing) stay as plain text. Spans already in the text (colours of
 * "@name" prefixes and the like) are kept. Web links in the text ("http://...", "www....") are
 * underlined and can be tapped: the tap goes to the TextLinkClickListener when one is set, else
 * the link opens in the browser. Taps elsewhere are not taken, so list rows keep their clicks.
 */
public class EmoticonsTextView extends TextView {

	/** An emoticon key as the app writes it: "[f_" three digits "]". */
	private static final Pattern EMOTICON_PATTERN = Pattern.compile("\\[f_\\d{3}\\]");
	/** A web link: "http://", "https://" or "www." followed by URL characters. */
	private static final Pattern LINK_PATTERN = Pattern.compile("(https?://|www\\.)[\\w\\-./?%&=#:+~,;@!*'()]+");

	private TextLinkClickListener mTextLinkClickListener;
	private LinkSpan mPressedLink;

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null or empty text needs no spans and goes through unchanged.
		if (text == null || text.length() == 0) {
			super.setText(text, type);
			return;
		}
		// The copy keeps the caller's spans, such as "@name" colours, and leaves the caller's text
		// unchanged.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Emoticons go first and links after; a link that contains a key keeps both spans.
		addEmoticonSpans(getContext(), builder, getTextSize());
		Matcher m = LINK_PATTERN.matcher(builder);
		while (m.find()) {
			// Skips a range that already has a LinkSpan, as happens when this view's own getText()
			// is set again.
			if (builder.getSpans(m.start(), m.end(), LinkSpan.class).length == 0) {
				builder.setSpan(new LinkSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// SPANNABLE keeps getText() a Spanned, which onTouchEvent needs to find links.
		super.setText(builder, BufferType.SPANNABLE);
	}

	/** Receives taps on the web links of the text (instead of the browser). */
	public void setOnTextLinkClickListener(TextLinkClickListener listener) {
		mTextLinkClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		if (text instanceof Spanned && layout != null) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
				// Moves the touch into layout coordinates: minus padding and compound drawables,
				// plus scroll.
				int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
				int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
				int line = layout.getLineForVertical(y);
				LinkSpan hit = null;
				// Without this check a tap past the end of a line maps to its last character and
				// could hit a link there.
				if (x >= layout.getLineLeft(line) && x <= layout.getLineRight(line)) {
					int off = layout.getOffsetForHorizontal(line, x);
					LinkSpan[] links = ((Spanned) text).getSpans(off, off, LinkSpan.class);
					if (links.length > 0) {
						hit = links[0];
					}
				}
				if (action == MotionEvent.ACTION_DOWN) {
					// Returning true on DOWN is what makes the UP arrive here. A DOWN off any link
					// returns false, so list rows keep their clicks.
					mPressedLink = hit;
					if (hit != null) {
						return true;
					}
				} else if (mPressedLink != null) {
					LinkSpan pressed = mPressedLink;
					mPressedLink = null;
					// The link opens only if UP lands on the link pressed on DOWN; releasing
					// elsewhere still consumes the UP.
					if (pressed == hit) {
						pressed.onClick(this);
					}
					return true;
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				mPressedLink = null;
			} else if (mPressedLink != null) {
				// While a link is pressed, moves are consumed so super and the parent row do not
				// act on them.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	/** An underlined web link of the text. */
	private class LinkSpan extends ClickableSpan {
		private final String link;

		LinkSpan(String link) {
			this.link = link;
		}

		@Override
		public void onClick(View widget) {
			if (mTextLinkClickListener != null) {
				mTextLinkClickListener.onTextLinkClick(widget, link);
				return;
			}
			String url = link.startsWith("www.") ? "http://" + link : link;
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (!(getContext() instanceof Activity)) {
				// Starting an activity from a non-Activity context needs NEW_TASK or startActivity
				// throws.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				getContext().startActivity(it);
			} catch (ActivityNotFoundException e) {
				// No browser on the device: the tap does nothing.
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(true);
		}
	}

	/**
	 * Puts an ImageSpan over every known emoticon key of the text that has none yet. The images
	 * are sized to about one line of text of the given size. Used by the emoticon edit texts and
	 * the emoticon keyboard as well.
	 */
	public static void addEmoticonSpans(Context context, Spannable text, float textSize) {
		if (context == null || text == null || BaseApp.mApp == null || BaseApp.mApp.mEmoticonsId == null) {
			return;
		}
		// Square image 1.3 times the text size: 20 px text gives 26 px.
		int size = (int) (textSize * 1.3f);
		Matcher m = EMOTICON_PATTERN.matcher(text);
		while (m.find()) {
			Integer resId = BaseApp.mApp.mEmoticonsId.get(m.group());
			if (resId == null || resId.intValue() == 0) {
				continue;
			}
			ImageSpan[] old = text.getSpans(m.start(), m.end(), ImageSpan.class);
			boolean covered = false;
			for (ImageSpan span : old) {
				// Only an ImageSpan over exactly this key counts; a partly overlapping one does
				// not stop a new span.
				if (text.getSpanStart(span) == m.start() && text.getSpanEnd(span) == m.end()) {
					covered = true;
					break;
				}
			}
			if (covered) {
				continue;
			}
			Drawable d;
			try {
				// A stale resource id throws Resources.NotFoundException; that key then stays
				// plain text.
				d = context.getResources().getDrawable(resId.intValue());
			} catch (RuntimeException e) {
				continue;
			}
			if (d == null) {
				continue;
			}
			d.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE keeps text typed right next to the key out of the image span.
			text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Where the emoticon key that ends at {@code end} starts, or -1 when the text before
	 * {@code end} does not end with a key.
	 */
	public static int emoticonStartBefore(CharSequence text, int end) {
		// Keys are always seven characters long, so only the seven before end are tested; text
		// shorter than that cannot end with a key.
		int start = end - "[f_000]".length();
		if (start < 0) {
			return -1;
		}
		if (EMOTICON_PATTERN.matcher(text.subSequence(start, end)).matches()) {
			return start;
		}
		return -1;
	}
}
