/*
 * Base for paged, pull-to-refresh list screens. initUi finds the swipe layout and list, lets
 * subclasses configure the list, then wires the adapter, header, position and load-next listeners
 * and loads the first page. Subclasses supply the adapter in setCurAdapter and the request in
 * loadData(page). They may use errorListener to stop the refresh spinner and set the footer when a
 * request fails.
 */
package com.fm1031.app;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.telbefen.app.view.ExtendedPageListView;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.util.Log;
import com.miroren.app.R;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ListViewUtils;

public class CustomListActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener,
		ExtendedPageListView.OnPositionChangedListener {
	public static final String TAG = "AListActivity";
	public static final int PAGE_SIZE = 12;
	protected ExtendedPageListView mListView;
	protected int mPage = 1;
	/**
	 * Passed to setPreNum; stays 0 unless setPreLoadNum assigns it.
	 */
	protected int PRE_AUOT_LOAD_NUM = 0;
	protected SwipeRefreshLayout mSwipeLayout;
	protected BaseAdapter mAdapter;

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i(TAG, "------errorListener-------");
			// Assumes mSwipeLayout, mListView and mAdapter are already set.
			mSwipeLayout.setRefreshing(false);
			mListView.setState(LoadingFooter.State.TheEnd);
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUi() {
		super.initUi();
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.telbefen_srl);
		mListView = (ExtendedPageListView) findViewById(R.id.telbefen_lv);
		configListView();
		initListView();

	}

	/**
	 * 在该函数中对listview进行配置和定制.
	 */
	public void configListView() {

	}

	public void initListView() {
		// setCurAdapter must assign mAdapter, and setPreLoadNum must set PRE_AUOT_LOAD_NUM, before
		// they are used below. The header is added before setAdapter, as ListView requires on
		// older platforms.
		setCurAdapter();
		setPreLoadNum();
		mListView.addHeaderView(initCurHeadView());
		mListView.setAdapter(mAdapter);
		mListView.setOnPositionChangedListener(this);
		mListView.setLoadNextListener(new ExtendedPageListView.OnLoadNextListener() {
			@Override
			public void onLoadNext() {
				loadNext();
			}
		});
		mListView.setPreNum(PRE_AUOT_LOAD_NUM);
		mSwipeLayout.setOnRefreshListener(this);

		mSwipeLayout.setColorSchemeResources(R.color.telbefen_pcolor_one, R.color.telbefen_pcolor_two,
				R.color.telbefen_pcolor_three, R.color.telbefen_pcolor_foure);

		loadFirst();
	}

	protected void setCurAdapter() {
	}

	protected void setPreLoadNum() {

	}

	protected View initCurHeadView() {
		View header = new View(this);
		return header;
	}

	@Override
	public void onRefresh() {
		loadFirst();
	}

	protected void loadNext() {
		// mPage is not advanced here, so loadData is responsible for incrementing it after a page
		// arrives, or the same page is requested again.
		loadData(mPage);
	}

	protected void loadFirst() {
		// Refresh always restarts at page 1.
		mPage = 1;
		loadData(mPage);
	}

	protected void loadData(int page) {

	}

	public void loadFirstAndScrollToTop() {
		ListViewUtils.smoothScrollListViewToTop(mListView);
		loadFirst();
	}

	@Override
	public void onPositionChanged(ExtendedPageListView listview, int position, View scrollbar) {

	}
}
