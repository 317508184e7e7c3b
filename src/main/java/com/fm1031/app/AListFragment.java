/*
 * Fragment counterpart of the paged-list base. The owner calls initUi with the inflated root,
 * which finds the SwipeRefreshLayout and PageListView, runs the subclass hooks and requests page
 * 1. Paging calls loadData(mPage) and refresh resets mPage to 1; subclasses implement loadData and
 * advance mPage. initListener runs only after the first request has been made.
 */
package com.fm1031.app;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.miroren.app.R;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ListViewUtils;

public class AListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout mSwipeLayout;
    protected PageListView mListView;
    protected BaseAdapter mAdapter;
    protected int mPage = 1;
    protected int PRE_AUOT_LOAD_NUM = 0;
    public NewGsonRequest<?> getDataResponse;

    public void configListView() {

    }

    /**
     * Views are looked up inside the root passed in, which must contain telbefen_srl and
     * telbefen_lv.
     */
    public void initUi(View view) {
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.telbefen_srl);
        mListView = (PageListView) view.findViewById(R.id.telbefen_lv);
        configListView();
        initListView();
    }

    public void initListView() {
        // setCurAdapter must set mAdapter before setAdapter. The default header is built with
        // getActivity(), so the fragment must be attached.
        setCurAdapter();
        setPreLoadNum();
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
        mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one,
                R.color.telbefen_pcolor_two,
                R.color.telbefen_pcolor_three,
                R.color.telbefen_pcolor_foure);
        loadFirst();
        // This runs after loadFirst, so anything registered here is not yet in place when the
        // first page is requested.
        initListener();
    }

    public void initListener() {

    }

    protected void setCurAdapter() {

    }

    protected void setPreLoadNum() {

    }

    protected View initCurHeadView() {
        View head = new View(getActivity());
        return head;
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    protected void loadNext() {
        loadData(mPage);
    }

    /**
     * Refresh and loadFirstAndScrollToTop both come here, putting mPage back to 1 before loadData.
     */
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
     * On error the spinner stops, the footer returns to Idle and the adapter is refreshed;
     * mAdapter must already be set.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.Idle);
            mAdapter.notifyDataSetChanged();
        }
    };

}
