/*
 * Fragment base for a searchable paged list of SpeakThemeModel items. initUi finds the list views
 * plus a search box and button, then initListView wires the adapter, paging and refresh and
 * requests page 1. Only after that does initListener hook up the search controls. Tapping search
 * hides the keyboard, resets the footer, empties mData and reloads from page 1 through loadData,
 * which subclasses implement. The search button is visible only while the box holds text.
 */
package com.fm1031.app;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.v3.discover.lost.SpeakThemeModel;
import com.miroren.app.R;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ASearchListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout mSwipeLayout;
    protected PageListView mListView;
    protected BaseAdapter mAdapter;
    protected int mPage = 1;
    protected int PRE_AUOT_LOAD_NUM = 0;
    /**
     * Cleared on every search, so an adapter that reads from this list shows it empty until the
     * new page arrives.
     */
    public List<SpeakThemeModel> mData=new ArrayList<SpeakThemeModel>();
    public NewGsonRequest<?> getDataResponse;
    public LinearLayout searchContainerLl;
    public Button searchBtn;
    public EditText searchEt;

    public void configListView() {

    }

    /**
     * The root must contain the two list views and the three fgm_search views; initListener
     * dereferences searchBtn and searchEt.
     */
    public void initUi(View view) {
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.telbefen_srl);
        mListView = (PageListView) view.findViewById(R.id.telbefen_lv);
        searchContainerLl=(LinearLayout)view.findViewById(R.id.fgm_search_v);
        searchBtn = (Button) view.findViewById(R.id.fgm_search_btn);
        searchEt=(EditText) view.findViewById(R.id.fgm_search_et);
        configListView();
        initListView();
    }

    public void initListView() {
        // setCurAdapter must assign mAdapter before setAdapter; the default header needs the
        // fragment to be attached.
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
        // The search listeners are registered only after loadFirst has already requested the first
        // page.
        initListener();
    }

    public void initListener() {
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden, the footer is reset with a 10L argument, the data is
                // cleared and the adapter notified, and only then is page 1 requested.
                ViewUtils.setKeyboardVisible(searchEt, false);
                mListView.setState(LoadingFooter.State.Idle,10L);
                mData.clear();
                mAdapter.notifyDataSetChanged();
                loadFirst();
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The button is hidden when StringUtil.emptyAll reports the text empty and shown
                // otherwise. Visibility changes only on edits, so the initial state comes from the
                // layout.
                if (StringUtil.emptyAll(charSequence.toString())) {
                    searchBtn.setVisibility(View.GONE);
                } else {
                    searchBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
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

    /**
     * mPage is used as it stands; nothing in this class increments it after a page loads.
     */
    protected void loadNext() {
        loadData(mPage);
    }

    protected void loadFirst() {
        // Search taps, refresh and loadFirstAndScrollToTop all reset mPage to 1 before loadData.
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
     * On error the spinner stops, the footer returns to Idle and the adapter is notified; mAdapter
     * must already be set.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            mSwipeLayout.setRefreshing(false);
            mListView.setState(LoadingFooter.State.Idle);
            mAdapter.notifyDataSetChanged();
        }
    };
}
