package com.telbefen.app.im.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.util.ResourceUtils;
import com.miroren.app.R;
import com.telbefen.app.im.entiy.BaseViewProvider;
import com.telbefen.app.im.entiy.MessageContext;
import com.telbefen.app.im.entiy.RCloudType;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.VoiceMessage;
import com.telbefen.app.im.view.IVoiceHandler;

import java.util.List;

/**
 * Chat row of a voice message: a bubble with the speaker icon, wider for longer clips, and the
 * length in seconds; a received clip not yet played has a red dot. Tapping the bubble asks the
 * screen to play it (the icon is handed over for the playing animation); while this clip is the
 * one the voice handler plays, the row keeps showing the animation.
 */
public class VoiceItemViewProvider extends BaseViewProvider {

	public static final String TAG = "VoiceItemViewProvider";

	/** Bubble width: MIN_WIDTH_DP plus STEP_DP per second, at most MAX_WIDTH_DP. */
	private static final int MIN_WIDTH_DP = 70;
	private static final int STEP_DP = 3;
	private static final int MAX_WIDTH_DP = 200;

	public VoiceItemViewProvider() {
		super();
	}

	public VoiceItemViewProvider(MessageContext context) {
		super(context);
	}

	@Override
	public int setItemLayoutRes() {
		return R.layout.rc_item_voice_conversation;
	}

	@Override
	protected View getItemView(View convertView, ViewHolder holder, RCloudType data, final int position, List datas) {
		LinearLayout leftBubble = holder.obtainView(convertView, R.id.conversation_message_left_tv);
		LinearLayout rightBubble = holder.obtainView(convertView, R.id.conversation_message_right_tv);
		ImageView leftVoiceIv = holder.obtainView(convertView, R.id.voice_left_iv);
		ImageView rightVoiceIv = holder.obtainView(convertView, R.id.voice_right_iv);
		TextView leftLengthTv = holder.obtainView(convertView, R.id.voice_left_length_tv);
		TextView rightLengthTv = holder.obtainView(convertView, R.id.voice_right_length_tv);
		View unreadV = holder.obtainView(convertView, R.id.voice_unread_v);

		final UIMessage message = (UIMessage) data;
		// Only valid for voice content; any other content throws ClassCastException here.
		VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
		int duration = voiceMessage.getDuration();
		boolean playing = isPlaying(voiceMessage);

		if (bindSide(convertView, holder, message, position, datas)) {
			leftLengthTv.setText(duration + "\"");
			setBubbleWidth(leftBubble, duration);
			showVoiceIcon(leftVoiceIv, playing, "rc_receive_voice_anim");
			// A null received status counts as listened, so no red dot is shown.
			boolean unread = message.getReceivedStatus() != null && !message.getReceivedStatus().isListened();
			unreadV.setVisibility(unread ? View.VISIBLE : View.GONE);
			setContentClicks(leftBubble, leftVoiceIv, message);
		} else {
			// An own clip with zero or negative length shows no length text, while a received one
			// shows its number as is.
			rightLengthTv.setText(duration > 0 ? duration + "\"" : "");
			setBubbleWidth(rightBubble, duration);
			showVoiceIcon(rightVoiceIv, playing, "rc_send_voice_anim");
			setContentClicks(rightBubble, rightVoiceIv, message);
		}
		return convertView;
	}

	/** True when the voice handler is playing (or preparing) this clip. */
	private boolean isPlaying(VoiceMessage voiceMessage) {
		if (mMessageContext == null || mMessageContext.getVoiceHandler() == null) {
			return false;
		}
		IVoiceHandler handler = mMessageContext.getVoiceHandler();
		Uri current = handler.getCurrentPlayUri();
		String playPath = voiceMessage.getPlayPath();
		// Matched by Uri equality, so the handler's uri must have the same form as Uri.parse of
		// getPlayPath.
		return current != null && playPath != null && current.equals(Uri.parse(playPath));
	}

	/** The playing animation (a drawable named animName) while playing, else the speaker icon. */
	private void showVoiceIcon(ImageView iv, boolean playing, String animName) {
		if (playing && mContext != null) {
			Drawable anim = ResourceUtils.getDrawableById(mContext, animName);
			// A missing drawable, or one that is not an animation, falls back to the speaker icon.
			if (anim instanceof AnimationDrawable) {
				// Started here because an AnimationDrawable does not run on its own once set.
				iv.setImageDrawable(anim);
				((AnimationDrawable) anim).start();
				return;
			}
		}
		iv.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
	}

	private void setBubbleWidth(View bubble, int duration) {
		float density = bubble.getResources().getDisplayMetrics().density;
		// A negative duration counts as 0. For example, 10 s gives 70 + 30 = 100 dp, and 44 s or
		// more hits the 200 dp cap (70 + 132 = 202).
		int dp = Math.min(MIN_WIDTH_DP + STEP_DP * Math.max(duration, 0), MAX_WIDTH_DP);
		ViewGroup.LayoutParams lp = bubble.getLayoutParams();
		// Without layout params the bubble keeps its width from the layout.
		if (lp != null) {
			// Converts dp to pixels: at density 2.0, 100 dp becomes 200 px.
			lp.width = (int) (dp * density);
			bubble.setLayoutParams(lp);
		}
	}
}
