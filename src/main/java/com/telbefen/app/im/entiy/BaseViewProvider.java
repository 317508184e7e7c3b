package com.telbefen.app.im.entiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telbefen.app.im.adapter.ViewHolder;
import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.model.VoiceMessage;
import com.telbefen.app.im.util.RCDateUtils;
import com.telbefen.app.image.ImageHelper;

import java.util.Date;
import java.util.List;

/**
 * Base of the chat row renderers (text, image, voice): inflates the row layout the subclass
 * names (reusing a recycled row of the same layout), keeps a ViewHolder as the row's tag and
 * hands the row to the subclass to bind. Taps are reported to the screen through
 * OnMessageItemClickListener; a tap on an avatar opens that user's card.
 */
public abstract class BaseViewProvider implements IViewProvider {

	/**
	 * What the chat screen does with taps on a row.
	 */
	public interface OnMessageItemClickListener {
		/** Tap on the content; view is the content view (the voice icon for voice rows). */
		void onMessageClick(UIMessage message, View view);

		void onMessageLongClick(UIMessage message);

		void onMessageDoubleClick(UIMessage message);

		/** Tap on the failed mark of an own message at the given list position. */
		void onResendMessage(UIMessage message, int position);
	}

	protected Context mContext;
	protected MessageContext mMessageContext;
	protected OnMessageItemClickListener mOnMessageItemClickListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions avtarOptions = ImageDisplayOptionFactory
			.getInstance(ImageDisplayOptionFactory.TYPE_IM_AVATAR);
	protected DisplayImageOptions imImageOption = ImageDisplayOptionFactory
			.getInstance(ImageDisplayOptionFactory.TYPE_IM_IMG);
	protected ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(ImageAnimateDisplayFactory.TYPE_FADE_IN_FIRST);
	protected MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * The row this provider bound last, which getConvertView returns.
	 */
	private View convertView;

	public BaseViewProvider() {
	}

	public BaseViewProvider(MessageContext context) {
		this.mMessageContext = context;
		if (context != null) {
			this.mContext = context.getContext();
		}
	}

	/**
	 * The layout resource of this provider's row.
	 */
	public abstract int setItemLayoutRes();

	/**
	 * Binds data (a UIMessage at position in datas) to the row convertView.
	 */
	protected abstract View getItemView(View convertView, ViewHolder holder, RCloudType data, int position,
			List datas);

	public void setOnMessageItemClickListener(OnMessageItemClickListener listener) {
		this.mOnMessageItemClickListener = listener;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, RCloudType message, int position,
			List mDataList) {
		int layoutRes = setItemLayoutRes();
		ViewHolder holder = null;
		// A recycled row is reused only if its holder comes from this same layout; otherwise a new
		// row is inflated.
		if (convertView != null && convertView.getTag() instanceof ViewHolder
				&& ((ViewHolder) convertView.getTag()).getLayoutRes() == layoutRes) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflated without a parent, so the root's layout params from the XML are dropped.
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder(layoutRes);
			convertView.setTag(holder);
		}
		// Stores whatever the subclass returns, which may differ from the view passed in.
		this.convertView = getItemView(convertView, holder, message, position, mDataList);
		return this.convertView;
	}

	@Override
	public View getConvertView() {
		return convertView;
	}

	/**
	 * Opens the card of the user whose avatar was tapped.
	 */
	protected void onPortaitClick(int userId) {
		// A user id of 0 opens nothing.
		if (mContext != null && userId != 0) {
			Intent intent = new Intent(mContext, CarFriendDetail.class);
			intent.putExtra("car_friend_id", userId);
			// Starting an activity from a non-activity context needs NEW_TASK, or startActivity
			// throws.
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
		}
	}

	/**
	 * After the screen handled a tap: a received voice message counts as listened from then on.
	 */
	protected void onMessageClick(UIMessage message) {
		// Runs after the screen's handler, so the screen still sees the clip as unlistened on the
		// first tap.
		if (message != null && message.getReceivedStatus() != null
				&& message.getMessageDirection() == RongIMClient.MessageDirection.RECEIVE
				&& message.getContent() instanceof VoiceMessage
				&& !message.getReceivedStatus().isListened()) {
			message.getReceivedStatus().setListened();
		}
	}

	/**
	 * The time header of a row: always on the first row, then only after a gap from the row
	 * before (RCDateUtils.isShowChatTime).
	 */
	protected void bindTimeHeader(TextView timeTv, UIMessage message, int position, List datas) {
		long currentTime = message.getSentTime();
		boolean show = true;
		// The first row, or a row without a list, always shows the header. Other rows compare
		// against the previous row's sentTime.
		if (position > 0 && datas != null && datas.size() > position - 1) {
			long preTime = ((UIMessage) datas.get(position - 1)).getSentTime();
			show = RCDateUtils.isShowChatTime(currentTime, preTime);
		}
		if (show) {
			timeTv.setText(RCDateUtils.getConvastionFromatDate(new Date(currentTime)));
			timeTv.setVisibility(View.VISIBLE);
		} else {
			timeTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads an avatar by its media key, or shows the default head when there is none.
	 */
	protected void bindPortrait(ImageView portraitIv, String icon) {
		if (!StringUtil.empty(icon)) {
			imageLoader.displayImage(ImageHelper.getBrandLogoPath(icon), portraitIv, avtarOptions,
					animateFirstListener);
		} else {
			portraitIv.setImageResource(R.drawable.default_head);
		}
	}

	/**
	 * What text and voice rows share: the time header, the left half for a received message or
	 * the right half for an own one, that side's avatar (a tap opens its user's card) and, on own
	 * rows, the send state: the sending text, or the failed mark that asks the screen to resend.
	 * Returns true for a received message.
	 */
	protected boolean bindSide(View convertView, ViewHolder holder, final UIMessage message, final int position,
			List datas) {
		bindTimeHeader(holder.<TextView> obtainView(convertView, R.id.conversation_message_time_tv), message,
				position, datas);
		boolean receive = message.getMessageDirection() == RongIMClient.MessageDirection.RECEIVE;
		// Both halves are set on every bind because a recycled row may have shown the other
		// direction.
		holder.obtainView(convertView, R.id.text_left_layout_layout).setVisibility(receive ? View.VISIBLE : View.GONE);
		holder.obtainView(convertView, R.id.text_right_layout_layout).setVisibility(receive ? View.GONE : View.VISIBLE);
		if (receive) {
			ImageView otherPortrait = holder.obtainView(convertView, R.id.conversation_message_other_portrait);
			bindPortrait(otherPortrait, message.getTargetIcon());
			// Listeners are replaced on every bind, so a recycled row never opens the previous
			// sender's card.
			otherPortrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A null or non-numeric sender id throws NumberFormatException, which is
						// caught, so the tap does nothing.
						onPortaitClick(Integer.valueOf(message.getSenderUserId()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
			return true;
		}
		ImageView selfPortrait = holder.obtainView(convertView, R.id.conversation_message_self_portrait);
		bindPortrait(selfPortrait, mobileUser.Brand_logo_name);
		selfPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current user at tap time, not at bind time.
				onPortaitClick(MobileUser.getInstance().id);
			}
		});
		ImageView sendFailedImageView = holder.obtainView(convertView, R.id.conversation_message_send_failed);
		View progressTextview = holder.obtainView(convertView, R.id.progress_textview);
		// INVISIBLE keeps the space of the sending text, so the row does not shift when the state
		// changes.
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
		// Always set, but only reachable while the failed mark is visible. The position is the one
		// at bind time; rows inserted above change it until the row is rebound.
		sendFailedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMessageItemClickListener != null) {
					mOnMessageItemClickListener.onResendMessage(message, position);
				}
			}
		});
		return false;
	}

	/**
	 * A tap on a row's content goes to the screen with the given view (the content itself, or the
	 * voice icon), a long press too (the screen's delete/copy menu).
	 */
	protected void setContentClicks(View content, final View shown, final UIMessage message) {
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMessageItemClickListener != null) {
					mOnMessageItemClickListener.onMessageClick(message, shown);
				}
				// Called after the screen's handler; see onMessageClick for why the order matters.
				onMessageClick(message);
			}
		});
		content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnMessageItemClickListener != null) {
					mOnMessageItemClickListener.onMessageLongClick(message);
				}
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}
}
