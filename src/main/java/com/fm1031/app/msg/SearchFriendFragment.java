/*
 * Shows a list of the user's car friends and, while the search box holds text, replaces it with a
 * list of user names matching that text. Every text change cancels any pending request and calls
 * loadFirst(), and loadData then picks the endpoint by whether the field is empty. Friend-list
 * responses append pages to mCarFriendList behind CarFriendAdapter and advance mPage. Search
 * responses fill selectData and install a fresh SelectionAdapter. The text watcher swaps the
 * adapter back when the field is emptied.
 */
package com.fm1031.app.msg;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.ASearchListFragment;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SearchFriendFragment extends ASearchListFragment {
    public static final String TAG = "SearchFriendFragment";

    /**
     * Null until the first search response or SelectionAdapter. It is shared with
     * SelectionAdapter, whose constructor overwrites it, and a non-null value tells the text
     * watcher that a suggestion adapter may be showing.
     */
    private String[] selectData;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions carLogoOptions;
    private DisplayImageOptions coverOptions;
    public static final int OVER_THIS_INFO_TAG = 1;

    private MobileUser mobileUser=MobileUser.getInstance();
    /**
     * Sent as numPerPage and compared with each response's size: a page shorter than 15 means the
     * list has ended.
     */
    private final int PAGE_SIZE = 15;

    public SearchFriendFragment() {
        carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
        coverOptions = ImageDisplayOptionFactory.getInstance(2);
    }


    /**
     * Reads mCarFriendList directly, so any change to that list must be followed by
     * notifyDataSetChanged, as responseListener does.
     */
    public class CarFriendAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

        @Override
        public int getCount() {
            return mCarFriendList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCarFriendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder itemHolder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.car_friend_item_v, null);
                itemHolder = new ViewHolder();
                convertView.setTag(itemHolder);
                itemHolder.carLogoIv = (ImageView) convertView.findViewById(R.id.cfli_thum_iv);
                itemHolder.midTv = (TextView) convertView.findViewById(R.id.cfli_mid_tv);
                itemHolder.rightTv = (TextView) convertView.findViewById(R.id.cfli_right_tv);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }

            // The null check skips filling a row for a null entry, leaving a recycled row with its
            // earlier text.
            CarFriendModel data = mCarFriendList.get(position);
            if (data != null) {
                itemHolder.midTv.setText(StringUtil.getRealStr(data.userName, "未知用户"));
                itemHolder.rightTv.setText(StringUtil.getRealStr(data.series, "未知"));
                // When the avatar is empty, the recycled ImageView is cleared so it does not keep
                // the earlier user's picture.
                if (!StringUtil.empty(data.avatar)) {
                    imageLoader.displayImage(ImageHelper.getFrdHeadUrl(data.avatar), itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
                } else {
                    imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
                }
                // Any value other than 1 gets the female icon, including an unset default.
                if (1 == data.sex) {
                    itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
                } else {
                    itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
                }
            }
            return convertView;
        }

    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        ImageView carLogoIv;
        TextView midTv;
        TextView rightTv;
    }

    //此用户所有的车友信息
    private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The background colour is looked up by the name v3_main_bg in the current theme package
        // before initUi sets up the views.
        View view = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);
        String skinPkgName = BaseApp.mApp.themePackageName;
        view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));
        initUi(view);
        return view;
    }


    @Override
    public void initListener() {
        searchEt.addTextChangedListener(new TextWatcher() {// 即时改变

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button is hidden once the field is emptied, but nothing here shows it
                // again.
                if (StringUtil.emptyAll(s.toString())) {
                    searchBtn.setVisibility(View.GONE);
                }

                // A non-null selectData means the suggestion adapter was installed by an earlier
                // search. It is swapped for an empty one before reloading, or for the friend
                // adapter when the field is empty, so stale names are not shown while the new
                // request runs.
                if (selectData != null) {
                    selectData = new String[0];
                    // isSearchRequest reads the new text. Non-empty text gets an empty
                    // SelectionAdapter, which also resets selectData to the empty array. Empty
                    // text restores the friend adapter.
                    mListView.setAdapter(isSearchRequest() ? new SelectionAdapter(getActivity(), 0, selectData) : mAdapter);
                }

                // Cancelling the request for the previous text keeps its late response from
                // overwriting the results for the current text.
                if (getDataResponse != null) {
                    getDataResponse.cancel();
                }
                loadFirst();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - 1;
            }
        });
    }


    @Override
    protected void setCurAdapter() {
        // This is the adapter the text watcher restores when the search field is cleared.
        mAdapter = new CarFriendAdapter();
    }

    @Override
    public void configListView() {
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

    }

    @Override
    protected void setPreLoadNum() {
        PRE_AUOT_LOAD_NUM = 4;

    }

    @Override
    protected void loadData(int pageNo) {
        // The pull-to-refresh spinner is started only for the first page, and only if it is not
        // already running. Responses for the first page stop it.
        if (!mSwipeLayout.isRefreshing() && 1 == pageNo) {
            mSwipeLayout.setRefreshing(true);
        }

        HashMap<String, String> params;
        Log.e(TAG, "当前页码：" + pageNo);
        params = AHttpParams.getInstance();
        // The page number is read from mPage, not from the pageNo argument. Each response
        // increments mPage by one.
        params.put("page", new StringBuilder(String.valueOf(mPage)).toString());

        // Empty text loads the paged friend list. Any text sends it as keyword to the name lookup
        // instead.
        if (!isSearchRequest()) {
            params.put("numPerPage", String.valueOf(PAGE_SIZE));
            getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(1, "http://api.example:81/v32/User/AuthUser", new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {
            }, responseListener(), errorListener, params);
        } else {
            String uNameStr = searchEt.getText().toString();
            params.put("keyword", uNameStr);
            getDataResponse = new NewGsonRequest<JsonHolder<LinkedList<UserNameTagModel>>>(1, "http://api.example:81/v32/Questions/GetUserName", new TypeToken<JsonHolder<LinkedList<UserNameTagModel>>>() {
            }, new Response.Listener<JsonHolder<LinkedList<UserNameTagModel>>>() {
                // Captured when the request is built, so a response to a first-page request clears
                // the list even if mPage has changed since.
                final boolean isRefreshFromTop = 1 == mPage;

                @Override
                public void onResponse(JsonHolder<LinkedList<UserNameTagModel>> response) {
                    if (isRefreshFromTop) {
                        // The search path clears the friend list too, so the friend rows are gone
                        // when the field is cleared and the friend list reloads.
                        mCarFriendList.clear();
                        mSwipeLayout.setRefreshing(false);
                    }
                    mPage++;
                    Log.i(TAG, "----------response:" + response);
                    if (response != null && response.data != null) {
                        int length = response.data.size();
                        // The array is rebuilt for every response with one name per entry. A null
                        // userName is copied as null.
                        selectData = new String[length];
                        for (int i = 0; i < selectData.length; i++) {
                            String tmpStr = response.data.get(i).userName;
                            selectData[i] = tmpStr;
                        }
                        // A new adapter is installed instead of notifying the old one, because the
                        // array is replaced rather than changed.
                        mListView.setAdapter(new SelectionAdapter(getActivity(), 0, selectData));

                    }
                }
            }, errorListener, params);
        }
        Log.i(TAG, "---参数---:" + params);
        getDataResponse.setTag(1001);
        // With caching off, a repeated keyword or page always goes to the network.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }


    private boolean isSearchRequest() {
        // Any character counts, whitespace included, since TextUtils.isEmpty checks only for null
        // or zero length.
        return !TextUtils.isEmpty(searchEt.getText()) ? true : false;
    }

    private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
        // Evaluated when responseListener() is called inside loadData. It therefore reflects the
        // page being requested, not the page current when the response arrives.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
                Log.i(TAG, "----onResponse------response:" + response);
                if (isRefreshFromTop) {
                    mCarFriendList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                mPage++;
                // With PAGE_SIZE 15, a page of 15 leaves the footer Idle so more can load. A page
                // of 12 sets TheEnd. A null or empty page also sets TheEnd and adds nothing.
                if (response != null && response.data != null && response.data.size() != 0) {
                    mCarFriendList.addAll(response.data);
                    if (response.data.size() < PAGE_SIZE) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                } else {
                    mListView.setState(LoadingFooter.State.TheEnd);

                }
                mAdapter.notifyDataSetChanged();
            }

        };
    }

    /**
     * Caches one suggestion row's views. txtTag is found but never written.
     */
    public final class SViewHolder {
        TextView txtContent;
        TextView txtTag;
    }

    /**
     * Shows the names in selectData rather than the adapter's own items. This works because the
     * constructor makes both the same array.
     */
    class SelectionAdapter extends ArrayAdapter<String> {
        public SelectionAdapter(Context context, int singleSelectionItemV, String[] objects) {
            // The resource id 0 is passed on, but getView below inflates its own layout.
            super(context, singleSelectionItemV, objects);
            // Makes the array passed to this adapter the one the text watcher and getView read.
            selectData = objects;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SViewHolder holder;
            Log.i(TAG, "------position------:" + position);
            if (convertView == null) {
                holder = new SViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.single_selection_item_v, null);
                holder.txtContent = (TextView) convertView.findViewById(R.id.single_content);
                holder.txtTag = (TextView) convertView.findViewById(R.id.ok_btn);
                convertView.setTag(holder);
            } else {
                holder = (SViewHolder) convertView.getTag();
            }
            // Only the name text is set. Rows come from single_selection_item_v and are recycled
            // through SViewHolder.
            holder.txtContent.setText(selectData[position]);
            return convertView;
        }
    }

    /**
     * Gson target for one entry of the name lookup. Only userName is used.
     */
    class UserNameTagModel {
        @Expose
        public int userId;
        @Expose
        public String userName;
    }


}
