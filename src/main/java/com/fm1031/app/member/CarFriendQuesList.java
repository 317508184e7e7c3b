/*
 * Shows a paged list of questions for the user id passed in the starting intent. Each loadData
 * call posts the page number, page size, type, user id and the id of the last question already
 * held. The listener built for that request clears the list if it was for the first page, appends
 * the filtered results, advances mPage and sets the footer to end or idle. Tapping an item whose
 * status FaqHelper does not flag opens the answer detail for that question. The question list is
 * static, so every instance of this screen shares it.
 */
package com.fm1031.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.adapter.QuestionListAdapter;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.BlackListHelper;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车友互动界面 　带分页加载更新
 */
public class CarFriendQuesList extends AListActivity {
	public static final String TAG = CarFriendQuesList.class.getSimpleName();
	/**
	 * Static, so its contents outlive the screen and are shared with the adapter made in
	 * setCurAdapter; only a first-page response clears it.
	 */
	public static ArrayList<Question> questions = new ArrayList<Question>();
	private String userId;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	public void doGetBundleData() {

		// Null if the intent has no "userId" extra; the value is passed into the request
		// parameters unchanged.
		userId=getIntent().getStringExtra("userId");

	}

	@Override
	public void initUi() {
		super.initUi();
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("最新动态");

	}

	/**
	 * 列表要用的adpater
	 */
	@Override
	protected void setCurAdapter() {
		mAdapter = new QuestionListAdapter(this, questions);
	}

	/**
	 * 设置开始提前自动加载的项数
	 */
	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 3;
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views take the first list positions, so their count is subtracted to
				// index into questions; with one header, position 0 gives -1 and the range check
				// ignores the tap.
				int itemIndex = position - mListView.getHeaderViewsCount();
				if (itemIndex < questions.size() && itemIndex >= 0) {
					// Questions whose status FaqHelper flags stay in the list but do not open.
					if (!(FaqHelper.isForbited(questions.get(itemIndex).status))) {
						Question curQuestion = questions.get(itemIndex);
						Intent intent = new Intent(CarFriendQuesList.this, NewAnswerDetail.class);
						intent.putExtra("question", curQuestion);
						startActivity(intent);
					}
				}
			}

		});
	}

	/**
	 * 请求加载列表
	 * 
	 * @param page
	 *            页码
	 */
	protected void loadData(int page) {
		// 如果是下拉刷新，SwipeRefreshLayout没有被触发下拉刷新的，又没有正在刷新，就显式调用刷新
		if (!mSwipeLayout.isRefreshing() && 1 == page) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + page);
		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent is mPage, which the response listener advances; the page argument only
		// decides the spinner and the log line.
		params.put("page", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(12));
		params.put("type", "2");
		params.put("userId", userId);
		// lastid is the id of the last question held, or 0 when the list is empty, as on first
		// start.
		if (questions != null && questions.size() > 0) {
			int lastId = questions.get(questions.size() - 1).id;
			params.put("lastid", lastId + "");

		} else {
			params.put("lastid", "0");
		}
		Log.d(TAG, " 内容列表请求参数:" + params.toString());
		// responseListener() is called while the request is built, so it records whether mPage was
		// 1 at that moment.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Question>>>(1,
				"http://api.service.example:81/v32/Questions/questionsIndex", new TypeToken<JsonHolder<ArrayList<Question>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	/**
	 * 数据加载成功 回调 定制界面,更新的界面不同，要自己实现
	 */
	private Response.Listener<JsonHolder<ArrayList<Question>>> responseListener() {
		// Captured at request time rather than on reply, so the reply handler knows whether to
		// clear the list.
		final boolean isRefreshFromTop = (1 == mPage);

		return new Response.Listener<JsonHolder<ArrayList<Question>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<Question>> response) {

				if (null != response) {

					Log.i(TAG, "互动--onResponse--response:" + response);
					if (isRefreshFromTop) {
						// 先清空原来的数据
						questions.clear();
						// 取消下拉刷新的正在刷新状态
						mSwipeLayout.setRefreshing(false);
					}
					// 数据分页递增
					mPage++;

					// mPage has already been advanced here; a missing or empty data list marks the
					// footer as the end.
					if (response == null || response.data == null || response.data.size() == 0) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						// Items are filtered by BlackListHelper before being added, but the size
						// check below counts the unfiltered reply.
						questions.addAll(BlackListHelper.questionFilter(response.data));
						Log.e(TAG, "size:" + response.data.size());
						// Fewer than 10 items is taken as the last page; for example, 7 items sets
						// TheEnd and 12 sets Idle so scrolling can load more.
						if (response.data.size() < 10) {
							Log.e(TAG, "互动返回数据---" + "加载完毕");
							mListView.setState(LoadingFooter.State.TheEnd);
						} else {
							Log.e(TAG, "互动返回数据--- " + "继续加载");
							mListView.setState(LoadingFooter.State.Idle);
						}
					}
					// This also runs after a clear with no new data, so an empty first page
					// empties the visible list.
					mAdapter.notifyDataSetChanged();

				}
			}
		};
	}

}
