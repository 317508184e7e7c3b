/*
 * Binds a list of ActivityModel items to rows inflated from activity_apply_item, one row per list
 * element. getView reuses a recycled row through a ViewHolder kept in its tag. It then reapplies
 * skin background and text colors when the app runs another theme, and fills the title, the time
 * and quota text and a status icon. A cover image is loaded asynchronously by the shared
 * ImageLoader. The skin package name is read once in the constructor, so a later theme change is
 * only picked up by a new adapter.
 */
package com.fm1031.app.v3.discover.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ActivityModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ActivityLvAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied: the owning screen clears or appends to this same list and
	 * then calls notifyDataSetChanged.
	 */
	private ArrayList<ActivityModel> activityList;
	public static final String TAG = "ActivityLvAdapter";
	private Context mContext;

	public ActivityLvAdapter(Context context, ArrayList<ActivityModel> actList) {
		mContext = context;
		activityList = actList;
		// 其他情况皮肤包
		skinPkgName = BaseApp.mApp.themePackageName;
		Log.i(TAG, "-----skinPkgName:" + skinPkgName);
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		View itemGroupV;
		TextView title;
		TextView timeCount;// 时间和个数
		ImageView coverIv;
		ImageView statusIv;
	}

	@Override
	public int getCount() {
		return activityList.size();
	}

	@Override
	public Object getItem(int position) {
		return activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id follows the slot, not the activity, when items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder = null;

		// A row is inflated only when there is no view to recycle; the holder is stored as the
		// view's tag so later calls can fetch it back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_apply_item, null);
			itemHolder = new ViewHolder();
			convertView.setTag(itemHolder);

			itemHolder.itemGroupV = convertView.findViewById(R.id.item_v);
			itemHolder.title = (TextView) convertView
					.findViewById(R.id.txt_title);
			itemHolder.timeCount = (TextView) convertView
					.findViewById(R.id.txt_timeCount);
			itemHolder.coverIv = (ImageView) convertView
					.findViewById(R.id.img_activity);
			itemHolder.statusIv = (ImageView) convertView
					.findViewById(R.id.img_begin);
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}

		// Runs on every bind; when isOtherTheme is false the row keeps the layout's own background
		// and colors.
		if (BaseApp.mApp.isOtherTheme) {
			Log.i(TAG, "-----isOtherTheme-----");
			itemHolder.itemGroupV.setBackgroundDrawable(ReflectionUtil
					.drawable(mContext, skinPkgName, "activity_item_selector"));
			ViewUtils.setTextColorWithSkin(mContext, "v3_font_w_content",
					skinPkgName, itemHolder.title);
			ViewUtils.setTextColorWithSkin(mContext, "v3_font_l_content",
					skinPkgName, itemHolder.timeCount);
		}

		ActivityModel data = activityList.get(position);
		// A null element leaves the row as it was recycled. Status 1, 0 and 2 select the doing,
		// over and stop icons; any other status leaves the icon the row already showed.
		if (data != null) {
			itemHolder.title.setText(new StringBuilder(String.valueOf(data.title)).toString());
			// Yields the date text followed by " | 30名额" when number is 30; String.valueOf turns a
			// null date into the text null.
			itemHolder.timeCount.setText(new StringBuilder(String.valueOf(data.date)).append(
					" | ").append(data.number).append("名额").toString());
			// 根据活动状态显示对应的状态图标
			if (data.status == 1) {
				itemHolder.statusIv
						.setImageResource(R.drawable.discover_activity_status_doing);
			} else if (data.status == 0) {
				itemHolder.statusIv
						.setImageResource(R.drawable.discover_activity_status_over);
			} else if (data.status == 2) {
				itemHolder.statusIv
						.setImageResource(R.drawable.discover_activity_status_stop);
			}
			// Only the first cover picture is used, and only when its pic_url is non-empty; that
			// id is appended to the media endpoint to build the image URL.
			if (data.pic_cover != null && data.pic_cover.size() > 0
					&& !StringUtil.empty(data.pic_cover.get(0).pic_url)) {
				String tmpImgUrl = "http://media.radio.example/get.php?id="
						+ data.pic_cover.get(0).pic_url;
				Log.i(TAG, "tmpImgUrl:" + tmpImgUrl);
				imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv,
						options, animateFirstListener);
			} else {
				// Cancelling the pending load keeps an image still downloading for this recycled
				// ImageView from landing on a row that has no cover.
				imageLoader.cancelDisplayTask(itemHolder.coverIv);
				itemHolder.coverIv.setImageDrawable(null);
			}
		}

		return convertView;
	}

	/**
	 * Field initializers run before the constructor body, so these are ready before the first
	 * getView call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	private String skinPkgName;

}
