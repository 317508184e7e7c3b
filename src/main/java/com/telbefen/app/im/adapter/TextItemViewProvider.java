package com.telbefen.app.im.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.model.MobileUser;
import com.miroren.app.R;
import com.telbefen.app.im.base.RongIMClient;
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
		TextView messageTimeTV = holder.obtainView(convertView, R.id.conversation_message_time_tv);
		ImageView otherPortrait = holder.obtainView(convertView, R.id.conversation_message_other_portrait);
		ImageView selfPortrait = holder.obtainView(convertView, R.id.conversation_message_self_portrait);
		LinearLayout textLeftLayout = holder.obtainView(convertView, R.id.text_left_layout_layout);
		LinearLayout textRightLayout = holder.obtainView(convertView, R.id.text_right_layout_layout);
		TextView messageLeftContent = holder.obtainView(convertView, R.id.conversation_message_left_tv);
		TextView messageRightContent = holder.obtainView(convertView, R.id.conversation_message_right_tv);
		ImageView sendFailedImageView = holder.obtainView(convertView, R.id.conversation_message_send_failed);
		TextView progressTextview = holder.obtainView(convertView, R.id.progress_textview);

		final UIMessage message = (UIMessage) data;
		bindTimeHeader(messageTimeTV, message, position, datas);

		String text;
		if (message.getContent() instanceof TextMessage) {
			text = ((TextMessage) message.getContent()).getContent();
		} else {
			text = message.getCopyContentStr();
		}
		if (text == null) {
			text = "";
		}

		View.OnClickListener contentClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMessageItemClickListener != null) {
					mOnMessageItemClickListener.onMessageClick(message, v);
				}
				onMessageClick(message);
			}
		};
		View.OnLongClickListener contentLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnMessageItemClickListener != null) {
					mOnMessageItemClickListener.onMessageLongClick(message);
				}
				return true;
			}
		};

		if (message.getMessageDirection() == RongIMClient.MessageDirection.RECEIVE) {
			textLeftLayout.setVisibility(View.VISIBLE);
			textRightLayout.setVisibility(View.GONE);
			messageLeftContent.setText(text);
			messageLeftContent.setOnClickListener(contentClick);
			messageLeftContent.setOnLongClickListener(contentLongClick);
			bindPortrait(otherPortrait, message.getTargetIcon());
			otherPortrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onPortaitClick(Integer.valueOf(message.getSenderUserId()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			textLeftLayout.setVisibility(View.GONE);
			textRightLayout.setVisibility(View.VISIBLE);
			messageRightContent.setText(text);
			messageRightContent.setOnClickListener(contentClick);
			messageRightContent.setOnLongClickListener(contentLongClick);
			bindPortrait(selfPortrait, mobileUser.Brand_logo_name);
			selfPortrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPortaitClick(MobileUser.getInstance().id);
				}
			});
			if (RongIMClient.SentStatus.FAILED == message.getSentStatus()) {
				sendFailedImageView.setVisibility(View.VISIBLE);
				progressTextview.setVisibility(View.INVISIBLE);
			} else if (RongIMClient.SentStatus.SENDING == message.getSentStatus()) {
				sendFailedImageView.setVisibility(View.GONE);
				progressTextview.setVisibility(View.VISIBLE);
			} else {
				sendFailedImageView.setVisibility(View.GONE);
				progressTextview.setVisibility(View.INVISIBLE);
			}
			sendFailedImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMessageItemClickListener != null) {
						mOnMessageItemClickListener.onResendMessage(message, position);
					}
				}
			});
		}
		return convertView;
	}
}
