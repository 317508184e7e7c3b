package com.telbefen.app.im.adapter;

import android.view.View;
import android.widget.TextView;

import com.miroren.app.R;
import com.telbefen.app.im.entiy.BaseViewProvider;
import com.telbefen.app.im.entiy.MessageContext;
import com.telbefen.app.im.entiy.RCloudType;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.TextMessage;

import java.util.List;

/**
 * Chat row of a text message: received ones on the left with the other user's avatar, own ones
 * on the right with the send state (sending text, or the failed mark to resend). A long press
 * opens the screen's delete/copy menu.
 */
public class TextItemViewProvider extends BaseViewProvider {

	public static final String TAG = "TextItemViewProvider";

	public TextItemViewProvider() {
		super();
	}

	public TextItemViewProvider(MessageContext context) {
		super(context);
	}

	@Override
	public int setItemLayoutRes() {
		return R.layout.rc_item_text_conversation;
	}

	@Override
	protected View getItemView(View convertView, ViewHolder holder, RCloudType data, final int position, List datas) {
		TextView messageLeftContent = holder.obtainView(convertView, R.id.conversation_message_left_tv);
		TextView messageRightContent = holder.obtainView(convertView, R.id.conversation_message_right_tv);

		final UIMessage message = (UIMessage) data;
		String text;
		// Content that is not a TextMessage (a row that fell back to this provider) shows its raw
		// content string.
		if (message.getContent() instanceof TextMessage) {
			text = ((TextMessage) message.getContent()).getContent();
		} else {
			text = message.getCopyContentStr();
		}
		// Null becomes empty, so a recycled row does not keep the text of the message it showed
		// before.
		if (text == null) {
			text = "";
		}
		// bindSide hides the unused half, so only the text view of the visible side is filled.
		TextView content = bindSide(convertView, holder, message, position, datas) ? messageLeftContent
				: messageRightContent;
		content.setText(text);
		setContentClicks(content, content, message);
		return convertView;
	}
}
