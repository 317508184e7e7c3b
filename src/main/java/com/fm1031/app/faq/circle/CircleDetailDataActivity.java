/*
 * Shows one circle's profile. initData posts the current user id and circle id, and on a 200 state
 * with data it stores the reply in cdm, shows the scroll view and bottom bar, and fills the header
 * views and a grid of member avatars. Tapping the bottom bar posts a join request; on success it
 * passes this class's tag to BaseApp's exitActivity and opens MyCircles. Tapping the member row
 * opens CircleFriends with the circle id and the myUp flag. cdm is shared by initCircleInfo and
 * the adapter, and the adapter is only attached after a successful load.
 */
package com.fm1031.app.faq.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.Avatar;
import com.fm1031.app.model.CircleDetailsModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CircleDetailDataActivity extends MyActivity implements
		View.OnClickListener {
	public final static String TAG = CircleDetailDataActivity.class
			.getSimpleName();
	private LinearLayout bottomLl;
	private HoverScrollView mHoverScrollView;
	private TextView circleNameTv;
	private TextView circlePostCountTv;
	private TextView circleUserCountTv;
	private TextView circleUserNameTv;
	private ImageView circlePicIv;
	private ProgressBar loadingPb;
	private GridView gridView;
	private LoadingDialog dialog;
	private String circleId;
	MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Starts as an empty model so fields can be read before loading, and is replaced by
	 * response.data on a successful reply.
	 */
	CircleDetailsModel cdm = new CircleDetailsModel();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<CircleDetailsModel> list = new LinkedList<CircleDetailsModel>();
	List<Avatar> listAvatar = new LinkedList<Avatar>();
	private CircleListAdapter myAdapter;
	private RelativeLayout gridviewRl;
	private LinearLayout headListLl;
	/**
	 * 1 when the circle's owner name matches the logged-in user's name, 2 otherwise; it stays 2
	 * until a load succeeds and is sent to CircleFriends as a string.
	 */
	private int myUp = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_details_activity);
	}

	@Override
	public void initUi() {
		super.initUi();
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("圈子资料");
		circleNameTv = (TextView) findViewById(R.id.circle_name_tv);
		circlePostCountTv = (TextView) findViewById(R.id.circle_post_count_tv);
		circleUserCountTv = (TextView) findViewById(R.id.circle_user_count_tv);
		circleUserNameTv = (TextView) findViewById(R.id.circle_userName_tv);
		circlePicIv = (ImageView) findViewById(R.id.circle_pic_iv);
		gridView = (GridView) findViewById(R.id.grid);
		bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
		mHoverScrollView = (HoverScrollView) findViewById(R.id.md_scroll_v);
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
		// Shown only while a join request is pending; outside touches are disabled so the waiting
		// state cannot be dismissed by tapping around it.
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLoadText("正在请求");
		gridviewRl = (RelativeLayout) findViewById(R.id.gridview_rl);
		headListLl = (LinearLayout) findViewById(R.id.head_list_ll);

	}

	@Override
	public void initListener() {
		super.initListener();
		bottomLl.setOnClickListener(this);
		// onClick has no case for the grid container's id, so its taps reach the default branch
		// and do nothing.
		gridviewRl.setOnClickListener(this);
		headListLl.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// If the extra is absent, circleId is null, and the concatenation below sends the text
		// "null" as the id.
		circleId = getIntent().getStringExtra("circleId");
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("circleId", circleId + "");
		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<CircleDetailsModel>>(
				1,
				"http://api.circle.example:81/v32/Circle/CircleInfo",

				new TypeToken<JsonHolder<CircleDetailsModel>>() {
				}, new Response.Listener<JsonHolder<CircleDetailsModel>>() {
					@Override
					public void onResponse(
							JsonHolder<CircleDetailsModel> response) {
						Log.i(TAG, "----onResponse---:" + response);
						// Hidden on every reply, so a reply without state 200 or data leaves the
						// content hidden and shows no message.
						loadingPb.setVisibility(View.GONE);
						if (response != null && response.data != null
								&& response.state == 200) {
							cdm = response.data;
							mHoverScrollView.setVisibility(View.VISIBLE);
							bottomLl.setVisibility(View.VISIBLE);
							initCircleInfo();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingPb.setVisibility(View.GONE);
						ToastFactory
								.toast(CircleDetailDataActivity.this, "加载出错", "error");
					}
				}, params);

		getDataResponse.setTag(1001);
		// Caching is off, so each screen open fetches current counts and members.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	private void initCircleInfo() {

		circleNameTv.setText(cdm.circleName + "");
		circlePostCountTv.setText("已生成" + cdm.circlePostCount + "条内容");
		circleUserCountTv.setText(cdm.circleUserCount + "");
		circleUserNameTv.setText(cdm.circleUserName + "");
		// emptyAll is checked first, so equals is only reached for a non-empty owner name; for
		// example, owner "abc" with user "abc" gives 1, and an empty or different owner gives 2.
		if (StringUtil.emptyAll(cdm.circleUserName)
				|| !cdm.circleUserName.equals(mobileUser.userName)) {
			myUp = 2;
		} else {
			myUp = 1;
		}

		// Without a picture URL nothing is loaded, and the view keeps what the layout sets.
		if (!StringUtil.empty(cdm.circlePic)) {
			imageLoader.displayImage(
					ImageHelper.getCompereHeadThumb(cdm.circlePic), circlePicIv);
		}
		// A new adapter is built for each successful load; it reads cdm.userLists directly.
		myAdapter = new CircleListAdapter();
		gridView.setAdapter(myAdapter);

	}

	@Override
	public void onClick(View v) {
		// Created for every click but only filled and started in the member-list case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bottom_ll:
			joinCircle();
			break;
		case R.id.head_list_ll:
			intent.putExtra("circleId", circleId);
			intent.putExtra("myUp", myUp + "");
			intent.setClass(this, CircleFriends.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Re-reads circleId from the intent and shows the blocking dialog until the join reply or
	 * error arrives.
	 */
	public void joinCircle() {
		super.initData();
		dialog.show();
		circleId = getIntent().getStringExtra("circleId");
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("circleId", circleId + "");
		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<CircleDetailsModel>>(
				1,
				"http://api.circle.example:81/v32/Circle/Join",

				new TypeToken<JsonHolder<CircleDetailsModel>>() {
				}, new Response.Listener<JsonHolder<CircleDetailsModel>>() {
					@Override
					public void onResponse(
							JsonHolder<CircleDetailsModel> response) {
						Log.i(TAG, "----onResponse---:" + response);
						// Dismissed before branching so the dialog closes on both success and
						// failure states.
						dialog.dismiss();
						if (response != null
								&& response.state == 200) {
							// Falls back to a string resource when the server sends no message.
							String success = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success)
									: response.msg;
							ToastFactory.toast(CircleDetailDataActivity.this,
									success, "success", false);
							// Called before MyCircles starts, with this class's tag as the
							// argument.
							BaseApp.mApp.exitActivity(TAG);
							Intent intent = new Intent();
							intent.setClass(CircleDetailDataActivity.this,
									MyCircles.class);
							startActivity(intent);

						} else {
							// This branch is also reached when response is null, in which case
							// the default string resource is shown.
							String failed = response == null || StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success)
									: response.msg;
							ToastFactory.toast(CircleDetailDataActivity.this,
									failed, "failed", false);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						ToastFactory
								.toast(CircleDetailDataActivity.this, "无法加入", "error");
					}
				}, params);

		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	/**
	 * Feeds the avatar grid from cdm.userLists, showing at most the first five members.
	 */
	class CircleListAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = ImageDisplayOptionFactory
				.getInstance(1);

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the Avatar; nothing shown calls it.
			return position;
		}

		@Override
		public int getCount() {
			// Caps the grid at five cells: 8 members give 5, and 3 members give 3. userLists must
			// be non-null at this point.
			return cdm.userLists.size() <= 5 ? cdm.userLists.size() : 5;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;
			// Inflates and binds the holder only when there is no recycled view; recycled views
			// reuse the stored ImageView.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.circle_details_gritview_item, parent, false);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.imageCover = (ImageView) view
						.findViewById(R.id.circle_user_iv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			Avatar avatar = cdm.userLists.get(position);
			if (avatar != null) {
				// Starts a load only for a non-empty avatar URL, using the shared options and
				// first-display animation listener.
				if (!StringUtil.empty(avatar.avatar)) {
					imageLoader.displayImage(
							ImageHelper.getThumbImageUrl(avatar.avatar),
							itemHolder.imageCover, options,
							animateFirstListener);
				}
			}
			return view;
		}

		class ViewHolder {
			ImageView imageCover;
		}

	}

}
