/*
 * Base activity for a paged list with pull-to-refresh. initUi looks up the SwipeRefreshLayout and
 * PageListView, then initListView asks subclass hooks for the adapter, pre-load count and header,
 * wires paging and refresh, and requests page 1. Subclasses implement loadData(page) and must
 * advance mPage themselves. loadFirst resets mPage to 1, while loadNext reuses its current value.
 */
package com.fm1031.app;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.fm1031.app.util.Log;
import com.miroren.app.R;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ListViewUtils;

public class AListActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "AListActivity";
    protected SwipeRefreshLayout mSwipeLayout;
    protected PageListView mListView;
    protected BaseAdapter mAdapter;
    /**
     * Next page to request, starting at 1. Nothing in this class increments it.
     */
    protected int mPage = 1;
    public static final int PAGE_SIZE = 12;
    /**
     * setPreLoadNum may change this before initListView passes it to setPreNum; the default is 0.
     */
    protected int PRE_AUOT_LOAD_NUM = 0;

    public void configListView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initUi() {
        super.initUi();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.telbefen_srl);
        mListView = (PageListView) findViewById(R.id.telbefen_lv);
        configListView();
        initListView();
    }

    public void initListView() {
        // setCurAdapter must assign mAdapter here, otherwise setAdapter receives null.
        setCurAdapter();
        setPreLoadNum();
        // The header is added before setAdapter; by default it is an empty View.
        mListView.addHeaderView(initCurHeadView());

        mListView.setAdapter(mAdapter);

        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }
        });
        mListView.setPreNum(PRE_AUOT_LOAD_NUM);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.telbefen_pcolor_one,
                R.color.telbefen_pcolor_two,
                R.color.telbefen_pcolor_three,
                R.color.telbefen_pcolor_foure);
        // The first page is requested from inside initUi, as soon as the list is wired.
        loadFirst();
    }

    protected void setCurAdapter() {

    }

    protected void setPreLoadNum() {

    }

    protected View initCurHeadView() {
        View head = new View(this);
        return head;
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    protected void loadNext() {
        loadData(mPage);
    }

    protected void loadFirst() {
        mPage = 1;
        loadData(mPage);
    }

    public void loadFirstAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        loadFirst();
    }

    protected void loadData(int page) {

    }

    /**
     * On a failed request the spinner stops and the footer is set to TheEnd, whereas the fragment
     * bases reset it to Idle; mAdapter must be non-null by then.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            Log.i(TAG, "------errorListener-------");
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.TheEnd);
            mAdapter.notifyDataSetChanged();
        }
    };
}
