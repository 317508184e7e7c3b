/*
 * Builds one chat-list row for an image message, using views that the holder looks up inside the
 * given row view. getItemView decides whether a time header appears and wires the portrait, tap,
 * long-press and resend clicks to the shared item listener and the base provider's hooks. It then
 * picks the left (received) or right (sent) half from the message direction. Each half paints a
 * gray placeholder first and then hands the real image path to the image loader.
 */
package com.telbefen.app.im.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.BaseViewProvider;
import com.telbefen.app.im.entiy.MessageContext;
import com.telbefen.app.im.entiy.RCloudType;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.util.BubbleImageHelper;
import com.telbefen.app.im.util.RCDateUtils;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

import java.util.Date;
import java.util.List;

/**
 * @ClassName: ImageItemViewProvider
 */
public class ImageItemViewProvider extends BaseViewProvider {

	/**
	 * Tag used for this class's log output.
	 */
	public static final String TAG = "ImageItemViewProvider";

	public ImageItemViewProvider() {
		super();
	}

	public ImageItemViewProvider(MessageContext context) {
		super(context);
	}

	@Override
	public int setItemLayoutRes() {
		// The layout holds both the left and right halves; getItemView makes only one of them
		// visible.
		return R.layout.rc_item_image_conversation;
	}

	@Override
	protected View getItemView(View convertView, ViewHolder holder, RCloudType data, final int position, final List datas) {
		// Views for both directions are fetched because a reused row may have shown a message from
		// the other side before.
		final TextView messageTimeTV = holder.obtainView(convertView, R.id.conversation_message_time_tv);
		ImageView otherPortrait = holder.obtainView(convertView, R.id.conversation_message_other_portrait);
		TextView userNameRightTextView = holder.obtainView(convertView, R.id.conversation_message_username_right_tv);
		final ImageView sendFailedImageView = holder.obtainView(convertView, R.id.conversation_message_send_failed);
		final ImageView messageRightContent = holder.obtainView(convertView, R.id.conversation_message_right_tv);
		ImageView selfPortrait = holder.obtainView(convertView, R.id.conversation_message_self_portrait);
		LinearLayout textRightLayout = holder.obtainView(convertView, R.id.text_right_layout_layout);
		LinearLayout textLeftLayout = holder.obtainView(convertView, R.id.text_left_layout_layout);
		TextView userNameLeftTextView = holder.obtainView(convertView,
				R.id.conversation_message_username_left_tv);
		TextView progressTextview = holder.obtainView(convertView, R.id.progress_textview);
		final ImageView messageLeftContent = holder.obtainView(convertView,
				R.id.conversation_message_left_tv);
		final UIMessage message = (UIMessage) data;
		long currentTime = message.getSentTime();

		// The first row always shows its time. Later rows show it only when
		// RCDateUtils.isShowChatTime accepts the gap from the previous message. Otherwise the
		// header is set to GONE, so a reused row does not keep a stale timestamp.
		if (position > 0) {// 时间做处理
			long preTime = ((UIMessage) datas.get(position - 1)).getSentTime();
			if (RCDateUtils.isShowChatTime(currentTime, preTime)) {
				messageTimeTV.setText(RCDateUtils.getConvastionFromatDate(new Date(currentTime)));
				messageTimeTV.setVisibility(View.VISIBLE);
			} else {
				messageTimeTV.setVisibility(View.GONE);
			}
		} else {
			messageTimeTV.setText(RCDateUtils.getConvastionFromatDate(new Date(currentTime)));
			messageTimeTV.setVisibility(View.VISIBLE);
		}

		selfPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping your own portrait reports the current user's id from the MobileUser
				// singleton.
				onPortaitClick(MobileUser.getInstance().id);
			}
		});

		otherPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The sender id is stored as a string. "12" becomes 12, but a non-numeric id
					// only prints a stack trace and no portrait click is reported.
					int userId = Integer.valueOf(message.getSenderUserId());
					onPortaitClick((userId));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		messageRightContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener, if one is set, gets the tapped view; the base onMessageClick runs
				// either way.
				if (mOnMessageItemClickListener != null) {
					mOnMessageItemClickListener.onMessageClick(message, messageRightContent);
				}
				onMessageClick(message);
			}
		});

        messageLeftContent.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mOnMessageItemClickListener != null){
                    mOnMessageItemClickListener.onMessageClick(message, messageLeftContent);
                }
                onMessageClick(message);
            }
        });
		// Returning true consumes the long press, so no ordinary click follows it.
		messageRightContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnMessageItemClickListener != null)
					mOnMessageItemClickListener.onMessageLongClick(message);
				return true;
			}
		});

		messageLeftContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnMessageItemClickListener != null)
					mOnMessageItemClickListener.onMessageLongClick(message);
				return true;
			}
		});

		sendFailedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row position is passed so the listener can find the message to resend.
				if (mOnMessageItemClickListener != null)
					mOnMessageItemClickListener.onResendMessage(message, position);
			}
		});

		ImageMessage imgMsg = (ImageMessage) message.getContent();
		if (message.getMessageDirection() == RongIMClient.MessageDirection.RECEIVE) { // Received message on the left.

			// Received messages show the left half and hide the right half.
			textRightLayout.setVisibility(View.GONE);
			textLeftLayout.setVisibility(View.VISIBLE);
			Log.e(TAG, "---------img:" + imgMsg.getImgPath());
			if (!StringUtil.empty(message.getTargetIcon())) {
				imageLoader.displayImage(ImageHelper.getBrandLogoPath(message.getTargetIcon()),
						otherPortrait, avtarOptions, animateFirstListener);
			} else {
				otherPortrait.setImageResource(R.drawable.default_head);
			}
			sendFailedImageView.setVisibility(View.GONE);
			userNameRightTextView.setVisibility(View.GONE);
			otherPortrait.setVisibility(View.VISIBLE);
			selfPortrait.setVisibility(View.INVISIBLE);
			selfPortrait.setVisibility(View.INVISIBLE);
			progressTextview.setVisibility(View.GONE);


			// The gray placeholder is wrapped in the other-side bubble background before loading
			// starts, so the loader draws over a neutral image.
			messageLeftContent.setImageBitmap(BubbleImageHelper.getInstance(mContext).getBubbleImageBitmap(
					BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_gray_img_drawable),
					R.drawable.tt_other_image_default_bk));
			// When the path is empty the loader is skipped and the plain gray drawable is shown
			// with no bubble.
			if(!StringUtil.empty(imgMsg.getImgPath())){
			imageLoader.displayImage(ImageHelper.getUsualImgPath(imgMsg.getImgPath()), messageLeftContent, imImageOption,
					animateFirstListener);}
			else
			{
				messageLeftContent.setImageResource(R.drawable.default_gray_img_drawable);
			}
		} else {// right
			// Status picks which indicator shows. SENT hides both, FAILED shows the resend icon,
			// and SENDING shows the progress text. Any other status leaves both views as they were
			// last set on this row.
			if (RongIMClient.SentStatus.SENT == message.getSentStatus()) {
				sendFailedImageView.setVisibility(View.GONE);
				progressTextview.setVisibility(View.INVISIBLE);
			} else if (RongIMClient.SentStatus.FAILED == message.getSentStatus()) {
				sendFailedImageView.setVisibility(View.VISIBLE);
				progressTextview.setVisibility(View.INVISIBLE);
			} else if (RongIMClient.SentStatus.SENDING == message.getSentStatus()) {
				progressTextview.setVisibility(View.VISIBLE);
				sendFailedImageView.setVisibility(View.GONE);
			}
			textRightLayout.setVisibility(View.VISIBLE);
			textLeftLayout.setVisibility(View.GONE);
			// Your own avatar comes from mobileUser's Brand_logo_name through the brand-logo path,
			// or the default head when that name is empty.
			if (!StringUtil.empty(mobileUser.Brand_logo_name)) {
				imageLoader.displayImage(ImageHelper.getBrandLogoPath(mobileUser.Brand_logo_name),
						selfPortrait, avtarOptions, animateFirstListener);
			} else {
				selfPortrait.setImageResource(R.drawable.default_head);
			}

			// With null content the right image view is left untouched.
			if (message.getContent() != null) {
				Log.e(TAG, "-----图片实体文件获取成功------------");
				if(!StringUtil.empty(imgMsg.getImgPath())){
				// The placeholder uses the mine-side bubble background, mirroring the received
				// branch.
				messageRightContent.setImageBitmap(BubbleImageHelper.getInstance(mContext).getBubbleImageBitmap(
						BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_gray_img_drawable),
						R.drawable.tt_mine_image_default_bk));

				imageLoader.displayImage(ImageHelper.getUsualImgPath(imgMsg.getImgPath()), messageRightContent, imImageOption,
						animateFirstListener);}
				else
				{
					// An empty path gets the plain gray drawable with no bubble.
					messageRightContent.setImageResource(R.drawable.default_gray_img_drawable);
				}
			}
		}

		// The same row view that came in is returned.
		return convertView;
	}
}
