/*
 * Binds a list of Comment objects to rows showing avatar, sex icon, source name, origin, time and
 * text. When a comment names a target user, its text is rewritten with a prefix naming that user,
 * and the prefix is coloured with a span. Avatars load through the shared ImageLoader with memory
 * and disk caching. A static listener fades an avatar in only the first time its URI finishes
 * loading. Each row's child views are found once on inflation and kept in a holder on the view
 * tag.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.model.Comment;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private ArrayList<Comment> comment;
	private Context context;
	private static String TAG = "CommentListAdapter";
	/**
	 * Holds whichever row holder was bound last; it is reassigned on every getView call.
	 */
	private CommentListItemHolder holder;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CommentListAdapter(ArrayList<Comment> comment, Context context) {
		this.comment = comment;
		this.context = context;
		initImgLoading();
	}

	private void initImgLoading() {
		// Caches decoded avatars in memory and on disk so scrolling back does not fetch them
		// again.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return comment.size();
	}

	@Override
	public Object getItem(int position) {
		return comment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_list_item, null);
			holder = new CommentListItemHolder();
			convertView.setTag(holder);
			holder.content = (TextView) convertView
					.findViewById(R.id.cli_content_tv);
			holder.cSource = (TextView) convertView
					.findViewById(R.id.cli_source_tv);
			holder.cAvatar = (ImageView) convertView
					.findViewById(R.id.cli_avatar_iv);
			holder.cSex = (ImageView) convertView.findViewById(R.id.cli_sex_iv);
			holder.cPurpose = (TextView) convertView
					.findViewById(R.id.cli_purpose_tv);
			holder.time = (TextView) convertView.findViewById(R.id.cli_time_tv);
			holder.cFrom = (TextView) convertView.findViewById(R.id.cli_from_tv);
		} else {
			holder = (CommentListItemHolder) convertView.getTag();
		}
		Comment curComment = comment.get(position);
		if (curComment != null) {
			// The avatar id is turned into a thumbnail request; comments without one show the
			// bundled default image.
			if (!StringUtil.empty(curComment.source_avatar)) {
				imageLoader.displayImage(
						"http://media.app.example/get.php?id=" + curComment.source_avatar + "thumb",
						holder.cAvatar, options, animateFirstListener);
			} else {
				holder.cAvatar.setImageResource(R.drawable.default_car);
			}
			// Only the string "1" selects the male icon; any other value, including null, shows
			// the female icon.
			if ("1".equals(curComment.source_sex)) {
				holder.cSex.setImageResource(R.drawable.comment_male);
			} else {
				holder.cSex.setImageResource(R.drawable.comment_femal);
			}
			holder.cFrom.setText(curComment.origin);
			holder.time.setText(curComment.createtime);
			holder.cSource.setText(curComment.source_pet_name);
			String content = curComment.Business_comment_content ;
			// emptyAll is used for the target name, so the prefix is added only when the name has
			// usable content.
			if (!StringUtil.emptyAll(curComment.purpose_pet_name)) {
				// The span covers the first length characters. Example: for the name "Tom", length
				// is 6 and the text becomes "对@Tom说:...". Indices 0 to 6 then colour "对@Tom说",
				// leaving the colon in the normal colour.
				int length = curComment.purpose_pet_name.length() + 3;
				Log.d(TAG, "pet_name length: " + length);
				content = "对@" + curComment.purpose_pet_name + "说:" + content;
				Log.d(TAG, "content: " + content);
				SpannableStringBuilder style = new SpannableStringBuilder(
						content);
				style.setSpan(new ForegroundColorSpan(0xff6fa5d6), 0, length,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.content.setText(style);
			} else {
				holder.content.setText(content);
			}
		}
		return convertView;
	}

	/**
	 * A static synchronized list shared by every adapter instance records the URIs already shown.
	 * The 500 ms fade therefore runs once per URI for the life of the process, and the list only
	 * grows.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so there is no animation and nothing is
			// recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private static class CommentListItemHolder {
		public TextView type;
		public TextView cSource;
		public TextView content;
		public TextView pName;
		public TextView time;
		public ImageView cAvatar;
		public ImageView cSex;
		public TextView cPurpose;
		public TextView spName;
		public TextView cFrom;
	}
}
