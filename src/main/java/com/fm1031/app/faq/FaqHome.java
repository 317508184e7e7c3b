/*
 * Hosts the question board as a three-page ViewPager: all posts (QuestionsPage), hot circles
 * (CirclesPage) and hosts (MyCompereFragment). Each list page overrides its base fragment's
 * setCurAdapter, loadData and initListener. loadData posts a paged request, and the response
 * listener appends the rows to the page's list, sets the footer state and notifies the adapter.
 * QuestionsPage reads and fills the static questions list and compares it by reference in onResume
 * to know when to reload. The new-reply bar and both nav buttons open their screens only for a
 * logged-in user.
 */
package com.fm1031.app.faq;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.vi.TitlePageIndicator;
import com.telbefen.app.view.vi.TitleProvider;
import com.fm1031.app.BaseApp;
import com.fm1031.app.adapter.QuestionListAdapter;
import com.fm1031.app.faq.circle.CircleDetailDataActivity;
import com.fm1031.app.faq.circle.MyCircles;
import com.fm1031.app.model.FaqCircleModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.BlackListHelper;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.UserUtil;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问吧首页（主界面的 faq 标签）：三页——"全部"车友帖子（Questions/questionsIndex，分页，点击看详情）、
 * "圈子"热门车友圈（Circle/HotCircle/，表头进入我的圈子）、"主持人"（MyCompereFragment）。
 * 左上"消息"进入新消息列表，有新回复时顶部提示条显示条数；右上"提问"发帖（PubQuestion）。
 * 帖子列表缓存在静态 questions 里；发帖、删帖后别处把它换成空列表，回到本页时据此重新加载。
 */
public class FaqHome extends FragmentActivity {
	/**
	 * Also the key under which the activity registers with the app manager in initBase, and the
	 * log tag of both list pages.
	 */
	public static final String TAG = "FaqHome";

	/**
	 * "全部"页的帖子列表。发帖/删帖成功的地方会赋一个新的空列表，页面恢复时发现列表换了就重新加载。
	 */
	public static ArrayList<Question> questions = new ArrayList<Question>();

	/**
	 * The order of the titles must match the three index constants below; getCount returns this
	 * array's length.
	 */
	private static final String[] TITLES = new String[] { "全部", "圈子", "主持人" };
	private static final int ALL_FG_INDEX = 0;
	private static final int CIRCLE_FG_INDEX = 1;
	private static final int COMPERE_FG_INDEX = 2;

	private TextView navLeftBtn, navRightBtn, navTitleTv;
	private TextView newMsgTv;
	private ViewPager mPager;
	private FaqFragmentAdapter mAdapter;

	/**
	 * Order matters: initBase creates mAdapter and initUI finds mPager, both before initViewPage
	 * joins them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_home_v);
		initBase();
		initUI();
		initViewPage();
		initListen();
	}

	/**
	 * Runs on every resume, so the count is read again after returning from NewMsgList or another
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initNewMsgHint();
	}

	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		mAdapter = new FaqFragmentAdapter(getSupportFragmentManager());
	}

	private void initUI() {
		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		newMsgTv = (TextView) findViewById(R.id.faq_new_msg_tv);
		mPager = (ViewPager) findViewById(R.id.pager);
		navTitleTv.setText("问吧");
		navLeftBtn.setText("消息");
		navRightBtn.setText("提问");
	}

	private void initViewPage() {
		mPager.setAdapter(mAdapter);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		// 三页都留在内存里，切换时不重新加载
		mPager.setOffscreenPageLimit(2);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
	}

	private void initListen() {
		// One listener serves both the nav button and the hint bar; when isUserLogin returns false
		// nothing is started here.
		View.OnClickListener toNewMsg = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserUtil.isUserLogin(FaqHome.this)) {
					startActivity(new Intent(FaqHome.this, NewMsgList.class));
				}
			}
		};
		navLeftBtn.setOnClickListener(toNewMsg);
		newMsgTv.setOnClickListener(toNewMsg);
		navRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserUtil.isUserLogin(FaqHome.this)) {
					startActivity(new Intent(FaqHome.this, PubQuestion.class));
				}
			}
		});
	}

	/**
	 * 新回复条数来自 RedHint（与主界面 faq 标签的红点同源）。
	 */
	private void initNewMsgHint() {
		// A count of 3 shows "你有3条新回复，点击查看"; 0 or less hides the bar with GONE so it takes no
		// space.
		int count = RedHint.getInstance().message;
		if (count > 0) {
			newMsgTv.setText("你有" + count + "条新回复，点击查看");
			newMsgTv.setVisibility(View.VISIBLE);
		} else {
			newMsgTv.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Returning true keeps the default back handling from running; whether the app exits
			// is left to ExitDoubleClick.
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class FaqFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {

		public FaqFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		public String getTitle(int position) {
			// The modulo only matters for positions past the last title; positions 0 to 2 map to
			// themselves.
			return TITLES[position % TITLES.length];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTitle(position);
		}

		@Override
		public Fragment getItem(int position) {
			// The pager asks for a page only when it holds no fragment for that position; any
			// position other than 1 and 2 gets the all-posts page.
			switch (position) {
			case CIRCLE_FG_INDEX:
				return new CirclesPage();
			case COMPERE_FG_INDEX:
				return MyCompereFragment.newInstance("compere");
			case ALL_FG_INDEX:
			default:
				return new QuestionsPage();
			}
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}

	/**
	 * "全部"页：所有车友的帖子，列表就是 FaqHome.questions。
	 */
	public static class QuestionsPage extends FaqAllFragment {
		private static final int PAGE_SIZE = 12;
		/** 适配器当前显示的列表；与 FaqHome.questions 不同说明别处清空过缓存。 */
		private ArrayList<Question> shownList;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
			initUi(view);
			return view;
		}

		@Override
		protected void setCurAdapter() {
			// Records which list object the adapter now wraps, so onResume can tell when questions
			// has been replaced by a different object.
			shownList = questions;
			mAdapter = new QuestionListAdapter(getActivity(), questions);
		}

		@Override
		protected void setPreLoadNum() {
			PRE_AUOT_LOAD_NUM = 3;
		}

		@Override
		public void initListener() {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// List positions include header views, so they are shifted to list indexes;
					// taps on the header or the loading footer fall outside the bounds and are
					// ignored.
					int index = position - mListView.getHeaderViewsCount();
					if (index >= 0 && index < questions.size()) {
						Question curQuestion = questions.get(index);
						// 被屏蔽的帖子不能打开
						if (!FaqHelper.isForbited(curQuestion.status)) {
							Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
							intent.putExtra("question", curQuestion);
							startActivity(intent);
						}
					}
				}
			});
		}

		@Override
		public void onResume() {
			super.onResume();
			// This is a reference comparison: a list cleared in place still matches, while a newly
			// assigned list rebuilds the adapter and reloads from the first page. The null check
			// skips pages whose views are not bound yet.
			if (mListView != null && shownList != questions) {
				Log.d(TAG, "帖子缓存已清空，重新加载");
				setCurAdapter();
				mListView.setAdapter(mAdapter);
				loadFirst();
			}
		}

		@Override
		protected void loadData(int page) {
			if (!mSwipeLayout.isRefreshing() && 1 == page) {
				mSwipeLayout.setRefreshing(true);
			}
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("page", mPage + "");
			params.put("pagesize", PAGE_SIZE + "");
			params.put("type", "1");
			// Later pages also send the id of the last loaded post; after a first page of 12
			// posts, page 2 sends the 12th post's id, while page 1 sends 0. The request page comes
			// from mPage; the page argument only decides whether to show the refresh spinner.
			if (mPage > 1 && questions.size() > 0) {
				params.put("lastid", questions.get(questions.size() - 1).id + "");
			} else {
				params.put("lastid", "0");
			}
			Log.d(TAG, " 帖子列表参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Question>>>(1,
					"http://api.app.example:81/v32/Questions/questionsIndex",
					new TypeToken<JsonHolder<ArrayList<Question>>>() {
					}, responseListener(), errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}

		private Response.Listener<JsonHolder<ArrayList<Question>>> responseListener() {
			// Captured when the request is built, so the response clears the list only if it
			// answers a page-1 request, even if mPage has moved on since.
			final boolean isRefreshFromTop = 1 == mPage;
			return new Response.Listener<JsonHolder<ArrayList<Question>>>() {
				@Override
				public void onResponse(JsonHolder<ArrayList<Question>> response) {
					if (isRefreshFromTop) {
						questions.clear();
						mSwipeLayout.setRefreshing(false);
					}
					// mPage advances on every response, empty ones included, so the next load asks
					// for the following page.
					mPage++;
					if (response == null || response.data == null || response.data.size() == 0) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						// Posts filtered out by BlackListHelper are never added to the list, so it
						// can grow by fewer rows than the server sent.
						questions.addAll(BlackListHelper.questionFilter(response.data));
						// Paging stops on a short page: 7 rows against PAGE_SIZE 12 sets TheEnd.
						// The raw server count is used, so rows removed by the filter do not end
						// paging early.
						if (response.data.size() < PAGE_SIZE) {
							mListView.setState(LoadingFooter.State.TheEnd);
						} else {
							mListView.setState(LoadingFooter.State.Idle);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			};
		}
	}

	/**
	 * "圈子"页：热门车友圈，点击看圈子资料（可加入）；表头进入我的圈子。
	 */
	public static class CirclesPage extends FaqCircleFragment {
		private static final int PAGE_SIZE = 15;
		private ArrayList<FaqCircleModel> circles = new ArrayList<FaqCircleModel>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
			initUi(view);
			return view;
		}

		@Override
		protected View initCurHeadView() {
			TextView head = new TextView(getActivity());
			int pad = ScreenUtil.dip2px(getActivity(), 12);
			head.setPadding(pad, pad, pad, pad);
			head.setTextSize(16);
			head.setTextColor(Color.parseColor("#333333"));
			head.setText("我的圈子 >");
			return head;
		}

		@Override
		protected void setCurAdapter() {
			mAdapter = new MyCircles.CircleAdapter(getActivity(), circles);
		}

		@Override
		public void initListener() {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A negative index means the "我的圈子" header was tapped; it opens MyCircles only
					// for a logged-in user.
					int index = position - mListView.getHeaderViewsCount();
					if (index < 0) {
						if (UserUtil.isUserLogin(getActivity())) {
							startActivity(new Intent(getActivity(), MyCircles.class));
						}
					} else if (index < circles.size()) {
						Intent intent = new Intent(getActivity(), CircleDetailDataActivity.class);
						intent.putExtra("circleId", circles.get(index).id);
						startActivity(intent);
					}
				}
			});
		}

		@Override
		protected void loadData(int page) {
			if (!mSwipeLayout.isRefreshing() && 1 == page) {
				mSwipeLayout.setRefreshing(true);
			}
			// Same paging as the posts page but without lastid, so the server locates each page by
			// its number alone.
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("page", mPage + "");
			params.put("pagesize", PAGE_SIZE + "");
			Log.d(TAG, " 热门圈子参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<FaqCircleModel>>>(1,
					"http://api.circle.example:81/v32/Circle/HotCircle/",
					new TypeToken<JsonHolder<ArrayList<FaqCircleModel>>>() {
					}, responseListener(), errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}

		private Response.Listener<JsonHolder<ArrayList<FaqCircleModel>>> responseListener() {
			final boolean isRefreshFromTop = 1 == mPage;
			return new Response.Listener<JsonHolder<ArrayList<FaqCircleModel>>>() {
				@Override
				public void onResponse(JsonHolder<ArrayList<FaqCircleModel>> response) {
					// Same scheme as the posts page: a page-1 response replaces the circles, while
					// later pages are appended.
					if (isRefreshFromTop) {
						circles.clear();
						mSwipeLayout.setRefreshing(false);
					}
					mPage++;
					if (response == null || response.data == null || response.data.size() == 0) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						circles.addAll(response.data);
						// With PAGE_SIZE 15, a page of fewer than 15 circles is taken as the last
						// one and sets TheEnd.
						if (response.data.size() < PAGE_SIZE) {
							mListView.setState(LoadingFooter.State.TheEnd);
						} else {
							mListView.setState(LoadingFooter.State.Idle);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			};
		}
	}
}
