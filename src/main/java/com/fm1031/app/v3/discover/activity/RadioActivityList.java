/*
 * Shows the paged list of radio activities with pull-to-refresh and a loading footer, using
 * ActivityLvAdapter over activityList. loadData posts a page request for mPage. The listener built
 * by responseListener clears the list when that request was for page 1, appends the returned items
 * and advances mPage. It then sets the footer to TheEnd or Idle by comparing the batch size with
 * PAGE_SIZE. Tapping a row needs a logged-in user and opens either the detail screen or, for ended
 * activities, ActivityWeb with a share model and the album page.
 */
package com.fm1031.app.v3.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.model.ActivityModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class RadioActivityList extends AListActivity {

	/**
	 * Shared by reference with the adapter; changes appear only after
	 * mAdapter.notifyDataSetChanged.
	 */
	private ArrayList<ActivityModel> activityList = new ArrayList<ActivityModel>();
	private View bodyV;
	private View topV;

	public static final String TAG = "RadioActivityList";

	private boolean isVisibile = true;

	/**
	 * Sent as the page size and used as the last-page threshold: a batch with fewer items ends
	 * paging.
	 */
	private int PAGE_SIZE = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);

		// Skin colors apply only when a skin package is set and it differs from this app's own
		// package.
		if (!StringUtil.empty(skinPkgName)
				&& !getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_nav_bg"));
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg"));
		}
	}

	@Override
	protected void setCurAdapter() {
		// Hands the adapter the same list instance that the response listener fills.
		mAdapter = new ActivityLvAdapter(this, activityList);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("电台活动");
		navRightBtn.setVisibility(View.GONE);
		mListView.setDivider(null);
	}

	@Override
	public void initListener() {
		super.initListener();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG, "onItemClick");
				UserUtil.initUser();
				MobileUser mobileUser = MobileUser.getInstance();
				// When the user is not logged in, this tap opens no screen.
				if (!UserUtil.isUserLogin(RadioActivityList.this)) {
					return;
				}
				// Positions are offset by one from list indexes: position 1 shows index 0.
				// Position 0 and positions past the list size are ignored; with 8 items, position
				// 8 opens index 7 and position 9 returns.
				if (position < 1 || activityList.size() < position) {
					return;
				}
				ActivityModel activity = activityList.get(position - 1);
				if (activity != null && activity.id != 0) {
					Intent it = new Intent();
					Log.i(TAG, "----id:" + activity.id);
					// 根据活动状态打开不同页面
					if (activity.status == 1 || activity.status == 2) {
						// Status 1 and 2 open RadioActivityDetail with the id, passing the status
						// as actStatus.
						it.setClass(RadioActivityList.this,
								RadioActivityDetail.class);
						it.putExtra("id", activity.id);
						it.putExtra("actStatus", activity.status);
					} else if (activity.status == 0) {// 已截止，打开活动剪影页面
						// The share URL carries the activity id and the current user id, while the
						// album page URL carries only the activity id.
						it.setClass(RadioActivityList.this, ActivityWeb.class);
						ShareModel shareModel = new ShareModel();
						shareModel.content = activity.title;
						HashMap<String, String> shareParams = AHttpParams
								.getInstance();
						shareParams.put("id", new StringBuilder(String.valueOf(
								activity.id)).toString());
						shareParams.put("uid",
								new StringBuilder(String
										.valueOf(mobileUser.id)).toString());
						shareModel.dialogTitle = getResources().getString(
								R.string.dialogTitle);
						shareModel.title = activity.title;
						if (activity.pic_cover != null
								&& activity.pic_cover.size() > 0
								&& !StringUtil
										.empty(activity.pic_cover.get(0).pic_url)) {
							shareModel.imgUrl = "http://media.radio.example/get.php?id="
									+ activity.pic_cover.get(0).pic_url;
						}
						shareModel.type = ShareHelper.ShareType.SHARE_URL;

						Log.i(TAG, shareModel.toString());

						shareModel.url = UrlProduce.getUrl(
								"http://api.radio.example:81/v32/Activity/AlbumShare/",
								shareParams);

						HashMap<String, String> params = AHttpParams
								.getInstance();
						params.put("id", new StringBuilder(String.valueOf(
								activity.id)).toString());
						String tmpUrl = UrlProduce.getUrl(
								"http://api.radio.example:81/v32/Activity/Album/",
								params);

						// The title text is directly followed by the share URL, with no separator.
						shareModel.shareStr = new StringBuilder(
								String.valueOf(shareModel.content)).append(shareModel.url)
								.toString();
						it.putExtra("title", "活动剪影");
						it.putExtra("shareInfo", shareModel);
						// ACTIVITY_DETAILS makes ActivityWeb register its bridge and use the
						// enrollment endpoint.
						it.putExtra("todo", ActivityWeb.ACTIVITY_DETAILS);
						Log.e(TAG, "url is :" + tmpUrl);
						it.putExtra("cur_url", tmpUrl);

					}
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		isVisibile = true;

		// Paired with MobclickAgent.onPause so the analytics agent can record time spent on this
		// screen.
		MobclickAgent.onResume(this);

		super.onResume();
	}

	@Override
	protected void onPause() {
		isVisibile = false;

		MobclickAgent.onPause(this);

		super.onPause();
	}

	@Override
	protected void loadData(int next) {
		// 非下拉刷新
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			// For page 1 outside a pull gesture the spinner is started here, so the listener,
			// which stops it for page 1, has a spinner to stop.
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent is mPage; next only decides whether the spinner is started.
		params.put("pagesize", new StringBuilder(String.valueOf(PAGE_SIZE))
				.toString());
		params.put("page",
				new StringBuilder(String.valueOf(mPage)).toString());

		Log.d(TAG, " 获取电台活动列表参数:" + params.toString());

		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ActivityModel>>>(
				1,
				"http://api.radio.example:81/v32/Activity/ListsWithUnit",
				new TypeToken<JsonHolder<ArrayList<ActivityModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false); // 不使用缓存
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<ActivityModel>>> responseListener() {
		// Captured when the request is built, so a page-1 request still clears the list even
		// though the listener later advances mPage.
		final boolean isRefreshFromTop = 1 == mPage ? true : false;
		return new Response.Listener<JsonHolder<ArrayList<ActivityModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<ActivityModel>> response) {
				if (isRefreshFromTop) {
					activityList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				Log.i(TAG, "---------mPage:" + mPage);
				// Reads mPage before the increment, so the activity red hint is marked read only
				// on a first-page response while the hint is showing.
				if (mPage == 1
						&& RedHint.getInstance().isActivityShow) {
					Log.i(TAG, "---------markActivityRead");
					RedHintHelper.markActivityRead();
				}
				mPage++;
				// A missing or empty batch ends paging. With PAGE_SIZE 8, a full batch of 8 leaves
				// the footer Idle for the next page, while a batch of 5 is appended and ends
				// paging.
				if (response == null || response.data == null
						|| response.data.size() == 0) {
					mListView
							.setState(com.telbefen.app.view.LoadingFooter.State.TheEnd);
				} else {
					activityList.addAll(response.data);
					if (response.data.size() <  PAGE_SIZE) {
						mListView
								.setState(com.telbefen.app.view.LoadingFooter.State.TheEnd);
					} else {
						mListView
								.setState(com.telbefen.app.view.LoadingFooter.State.Idle);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

}
