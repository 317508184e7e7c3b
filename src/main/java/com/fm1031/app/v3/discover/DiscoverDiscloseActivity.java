/*
 * Shows a paged, pull-to-refresh list of tip-off posts from a remote endpoint, and lets the user
 * open a post's detail, the poster's profile or a single picture, publish a new post, and delete
 * their own posts. loadData sends a request carrying the field mPage, and responseListener clears
 * the shared mLostList on the first page, appends each page, advances mPage and sets the footer to
 * TheEnd once a short or empty page arrives. FindLostAdapter reads mLostList directly, so every
 * change to that list is followed by notifyDataSetChanged on mAdapter. An OK result from any
 * started activity triggers loadFirst.
 */
package com.fm1031.app.v3.discover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.UrlPicBrowser;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.faq.FaqPubTheme;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.lost.SpeakThemeModel;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoverDiscloseActivity extends AListActivity {

    public final static String TAG = "DiscoverDiscloseActivity";

    /**
     * rightBtnClick passes this code to startActivityForResult; onActivityResult itself looks only
     * at resultCode.
     */
    public final static int REQUEST_DISCOVER = 101;// 发布话题
    /**
     * A page with fewer rows than this marks the end of the list; loadData sends the literal "15"
     * rather than reading this field, so the two must be kept equal by hand.
     */
    private final int PAGE_SIZE = 15;
    public static final int OVER_THIS_INFO_TAG = 1;

    /**
     * Shared backing list: filled by responseListener, read by the adapter and the item click
     * listener, shrunk by the delete dialog.
     */
    private List<SpeakThemeModel> mLostList = new ArrayList<SpeakThemeModel>();

    // 图片加载器
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Display options for the poster avatar in each row.
     */
    private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
    /**
     * Display options for the single cover thumbnail in each row.
     */
    private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    /**
     * Provides mAdapter, which responseListener and the delete dialog notify after changing
     * mLostList.
     */
    protected void setCurAdapter() {
        mAdapter = new FindLostAdapter();
    }

    @Override
    public void initUi() {
        super.initUi();
        navTitleTv.setText("\u5544\u6728\u9e1f\u5728\u884c\u52a8");
        // The right nav button shows a glyph from a string resource; tapping it runs
        // rightBtnClick.
        navRightBtn.setText(getString(R.string.ic_plus));
        mListView.setDivider(null);
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);

        Intent intent = new Intent(this, FaqPubTheme.class);
        // Fixed theme value handed to the publish screen.
        intent.putExtra("theme", 1001);
        startActivityForResult(intent, REQUEST_DISCOVER);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Runs for any requestCode, so an OK result from any started activity reloads the
            // list.
            loadFirst();
        }
    }

    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions are one ahead of mLostList: position 1 maps to index 0, and
                // position 0 or any position past the data fails the bounds check and is ignored.
                int location = position - 1;
                if (location >= 0 && location < mLostList.size()) {
                    SpeakThemeModel carFriendModel = mLostList.get(location);

                    if (carFriendModel != null) {
                        Intent intent = new Intent(DiscoverDiscloseActivity.this, NewAnswerDetail.class);

                        // The detail screen gets a Question built only from the post's questionId.
                        intent.putExtra("question", new Question(carFriendModel.questionId));
                        startActivity(intent);
                    }
                }
            }
        });
    }


    @Override
    protected void loadData(final int page) {

        // The spinner is forced on only for page 1, and only if a pull gesture has not already
        // started it.
        if (!mSwipeLayout.isRefreshing() && 1 == page) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + page);

        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("pagesize", "15");
        // The page sent comes from the field mPage, not the page argument, which affects only the
        // spinner check and the log line.
        params.put("page", mPage + "");
        params.put("type", "1");

        Log.d(TAG, " 获取找到了-寻物参数:" + params.toString());
        // Gson parses the body into a JsonHolder whose data is one page of models;
        // responseListener() is called here, so it captures mPage as it is when the request is
        // built.
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, "http://api.app.example:81/v32/TipOff/Lists", new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
        }, responseListener(), errorListener, params);
        getDataResponse.setTag(1002);
        // Caching is off so each page is fetched fresh from the server.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
        // Captured at request time, before the response increments mPage; e.g. with mPage 1 the
        // list is cleared on arrival even though mPage is already 2 afterwards.
        final boolean isRefreshFromTop = (1 == mPage);
        return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {
            @Override
            public void onResponse(final JsonHolder<ArrayList<SpeakThemeModel>> response) {

                //加载第一页的时候要讲所有数据清除，并结束刷新
                if (isRefreshFromTop) {
                    // Clearing waits for the response, so old rows stay visible until new data
                    // replaces them.
                    mLostList.clear();
                    mSwipeLayout.setRefreshing(false);
                }

                //返回数据后自增页数
                mPage++;

                // A null response, null data or an empty list all stop paging with TheEnd.
                if (response != null && response.data != null && response.data.size() != 0) {
                    mLostList.addAll(response.data);
                    // E.g. 15 rows leave the footer Idle so another page can load; 9 rows mark
                    // TheEnd.
                    if (response.data.size() < PAGE_SIZE) {
                        //没有更多数据了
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
     * Binds each SpeakThemeModel in mLostList to a recycled row; getItemId returns the position
     * itself.
     */
    public class FindLostAdapter extends BaseAdapter {

        /**
         * Holds the holder of the row being bound in the current getView call; nothing in it
         * carries over between calls.
         */
        private ViewHolder itemHolder;

        private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);


        public int getCount() {
            return mLostList.size();
        }


        public Object getItem(int position) {
            return mLostList.get(position);

        }


        public long getItemId(int position) {
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.faq_disclose_item_v, null);
                itemHolder = new ViewHolder();
                // The holder rides on the view tag so recycled rows skip the findViewById lookups.
                view.setTag(itemHolder);
                itemHolder.carLogoIv = (ImageView) view.findViewById(R.id.ffiv_avatar_iv);
                itemHolder.uName = (TextView) view.findViewById(R.id.ffiv_uname_tv);
                itemHolder.createTime = (TextView) view.findViewById(R.id.ffiv_time_tv);
                itemHolder.contentTv = (EmoticonsTextView) view.findViewById(R.id.ffiv_content_tv);
                itemHolder.icover = (ImageView) view.findViewById(R.id.ffiv_cover_iv);
                itemHolder.delTv = (TextView) view.findViewById(R.id.new_del_tv);


            } else {
                itemHolder = (ViewHolder) view.getTag();
            }
            // A null entry leaves the view as it came in, including anything a recycled row still
            // shows.
            final SpeakThemeModel data = mLostList.get(position);
            if (data != null) {

                // Listeners are reattached on every bind so a recycled row never keeps an earlier
                // row's data.
                itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DiscoverDiscloseActivity.this, CarFriendDetail.class);
                        intent.putExtra("car_friend_id", data.userId);
                        intent.putExtra("address", data.street);
                        startActivity(intent);
                    }
                });

                // An empty avatar passes a null URI, which makes the loader replace any image left
                // from a recycled row with the options' empty-URI image.
                if (!StringUtil.empty(data.avatar))
                    imageLoader.displayImage("http://media.app.example/get.php?id=" + data.avatar, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
                else
                    imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);

                // Falls back to a fixed placeholder name when userName is missing.
                itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));

                // sex 1 gets the male icon; any other value, including 0, gets the female icon.
                if (1 == data.sex) {
                    itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
                } else {
                    itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
                }

                itemHolder.createTime.setText(data.createtime);
                // Concatenation keeps null from reaching setText; a null content shows as the text
                // null.
                itemHolder.contentTv.setText(data.content + "");

                // The cover appears only when FaqHelper reports exactly one image in pic.
                boolean isSinglePic = FaqHelper.isSingleImageExist(data.pic);
                if (isSinglePic) {
                    itemHolder.icover.setVisibility(View.VISIBLE);
                    // The thumbnail id is the single image id with "thumb" appended.
                    String curImg = "http://media.app.example/get.php?id=" + FaqHelper.getSingleImageUrl(data.pic) + "thumb";
                    imageLoader.displayImage(curImg, itemHolder.icover, coverOptions, animateFirstListener);

                    itemHolder.icover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DiscoverDiscloseActivity.this, UrlPicBrowser.class);

                            Bundle bundle = new Bundle();
                            // The full pic value goes to the browser, which opens at index 0.
                            bundle.putSerializable("ImageInfoModelList", data.pic);
                            bundle.putInt("position", 0);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                } else {
                    // Hidden rather than left alone so a recycled row does not show another post's
                    // cover.
                    itemHolder.icover.setVisibility(View.GONE);
                }

                // 自己的信息才有删除按钮
                final int curPosition = position;
                // Visibility is set in both branches because a recycled row may have shown the
                // button for another post.
                if (!UserUtil.isMyself(data.userId)) {
                    itemHolder.delTv.setVisibility(View.GONE);
                } else {
                    itemHolder.delTv.setVisibility(View.VISIBLE);
                    itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(DiscoverDiscloseActivity.this).setTitle("确认")
                                    .setMessage("确定删除本条信息吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The server call and the local removal happen
                                            // together; the row disappears at once whatever the
                                            // server answers, and remove matches the entry by
                                            // object equality.
                                            del(DiscoverDiscloseActivity.this, data.id);
                                            mLostList.remove(data);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("否", null).show();
                        }
                    });
                }

            }
            return view;
        }
    }


    static class ViewHolder {
        ImageView carLogoIv;// 头像
        TextView uName;// 用户的名字
        TextView createTime;// 创建时间
        EmoticonsTextView contentTv;// 车友圈内容
        ImageView icover;// 车友圈封面
        TextView delTv;// 删除
    }

    // 删除本条丢失信息

    public void del(Context context, int id) {

        // Offline, nothing is sent, while the dialog still drops the row from the list.
        if (NetUtil.isConnected(context, null)) {
            // 网络连接正常
            HashMap<String, String> params = AHttpParams.getInstance();
            // UserUtil.initUser runs before MobileUser.getInstance is read, and that instance's id
            // is sent as userId.
            UserUtil.initUser();
            MobileUser mobileUser = MobileUser.getInstance();

            params.put("userId", mobileUser.id + "");
            params.put("id", id + "");

            NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.app.example:81/v32/TipOff/Delete", new TypeToken<JsonHolder<String>>() {
            }, new Response.Listener<JsonHolder<String>>() {
                @Override
                public void onResponse(final JsonHolder<String> response) {
                    // State 200 is treated as success and needs no further action; any other
                    // answer is only logged, and network errors are dropped.
                    if (null != response && (200 == response.state)) {

                    } else {
                        Log.d(TAG, "del --response：" + response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }, params);
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }

}
