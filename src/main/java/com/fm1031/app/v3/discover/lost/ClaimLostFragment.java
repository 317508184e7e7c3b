/*
 * Shows a paged list of lost-property posts fetched from a remote list endpoint, and lets the user
 * open a post, view its author, call the poster, enlarge the attached image or delete their own
 * post. loadData sends the page size, the current page and a fixed type, and the listener from
 * responseListener adds the returned SpeakThemeModel items to mLostList, which FindLostAdapter
 * renders and the item click handler reads. mPage is the shared paging cursor: every response
 * advances it, and a response to a page-1 request replaces the list instead of appending to it.
 * The list footer is set to its end state when a page comes back short or empty.
 */
package com.fm1031.app.v3.discover.lost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.UrlPicBrowser;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListFragment;
import com.fm1031.app.BaseApp;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现周边,寻找失物
 */
public class ClaimLostFragment extends AListFragment  {
	public static final String TAG = "ClaimLostFragment";
    public static final int OVER_THIS_INFO_TAG = 1;
    /**
     * Used both as the requested page size and as the threshold for detecting the last page, so
     * the two always agree.
     */
    private final int PAGE_SIZE = 15;
    /**
     * Single backing list shared by the adapter, the item click handler, the response listener and
     * the delete action; changes to it must be followed by notifyDataSetChanged.
     */
    private List<SpeakThemeModel> mLostList = new ArrayList<SpeakThemeModel>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory
			.getInstance(2);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG,"--------------onCreateView--------------");
		// Inflated without a parent; the background colour is then looked up by name from the
		// current theme package before initUi wires the inherited list views.
		View v = inflater.inflate(
				R.layout.v3_list_fg_usual_v, null);
		String themePackageName = BaseApp.mApp.themePackageName;
		v.setBackgroundColor(
				ReflectionUtil.color(getActivity(), themePackageName,
						"v3_main_bg"));
		initUi(v);
		return v;
	}
    @Override
    protected void setCurAdapter() {
        mAdapter = new FindLostAdapter();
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
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is shifted down by one before indexing mLostList, and any
				// position that falls outside the list after the shift, including -1, is ignored.
				position--;
				if(position >= 0 && position < mLostList.size()){
					SpeakThemeModel carFriendModel = mLostList.get(position);
					if(carFriendModel!= null){				

							Intent intent_detail = new Intent(getActivity(),NewAnswerDetail.class);
							intent_detail.putExtra("question", new Question(carFriendModel.questionId));
							startActivity(intent_detail);

					}
				}
			}
		});

	}
	@Override
	protected void loadData(int next) {
		// The spinner is only switched on for a first-page load that is not already refreshing;
		// next is otherwise used only for logging, since the page sent comes from mPage.
		if(!mSwipeLayout.isRefreshing() && 1 == next ) mSwipeLayout.setRefreshing(true);
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
        params.put("pagesize", PAGE_SIZE + "");
        params.put("page", mPage + "");
        params.put("type", "2");
		Log.d(TAG, " 获取找到了-寻物参数:" + params.toString());
        // The list type is captured in the TypeToken so the response is parsed straight into a
        // JsonHolder wrapping SpeakThemeModel items.
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(
                1, "http://api.appservice.example:81/v32/LostProperty/Lists",
                new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() { },
				responseListener(), errorListener, params);
        getDataResponse.setTag(1002);
        // Caching is turned off so each page, including a pull-to-refresh of page 1, is fetched
        // from the server.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
	}
    private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener(){
        // Captured when the request is built, not when the reply arrives, so a page-1 reply still
        // clears the list even after mPage has moved on.
        final boolean isRefreshFromTop = 1 == mPage;
    	return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {

    		@Override
    		public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {
                if( isRefreshFromTop ){
                    mLostList.clear();
                    // The refresh spinner is only stopped here, for page-1 replies; later pages
                    // report progress through the list footer instead.
                    mSwipeLayout.setRefreshing(false);
                }
            	// Incremented on every reply, even an empty one. For example, page 1 returning 15
            	// items leaves the footer Idle with mPage at 2; page 2 returning 7 items sets
            	// TheEnd with mPage at 3.
            	mPage++;
    			if (response != null && response.data != null && response.data.size() != 0 ) {
	                mLostList.addAll(response.data);
                    //是否已到最后一条信息
                    if( response.data.size() < PAGE_SIZE){
                        mListView.setState(LoadingFooter.State.TheEnd);
                    }else {
                        mListView.setState(LoadingFooter.State.Idle);
                    }
	            }else{
		            // A null reply, null data or an empty page all mark the end of the list.
		            mListView.setState(LoadingFooter.State.TheEnd);
	            }
	            mAdapter.notifyDataSetChanged();
    		}
    	};
    }
	public class FindLostAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);
		public FindLostAdapter() {
		}

		@Override
		public int getCount() {
			return mLostList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLostList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * One holder field is shared by all getView calls and reassigned on every call, so it only
		 * points at the row currently being bound.
		 */
		private ViewHolder itemHolder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View curVize = convertView;
			// A new row is inflated and its child views are looked up once and stored in a
			// ViewHolder on the view's tag; a recycled row takes its holder back from the tag.
			if (null == curVize) {
				curVize = getActivity().getLayoutInflater()
						.inflate(R.layout.find_lost_fg_list_item_v, null);
                itemHolder = new ViewHolder();
                curVize.setTag(itemHolder);
                itemHolder.groupView = curVize.findViewById(R.id.selector_v);
                itemHolder.carLogoIv = (ImageView)curVize.findViewById(R.id.ffiv_avatar_iv);
                itemHolder.uName = (TextView)curVize.findViewById(R.id.ffiv_uname_tv);
				itemHolder.createTime = (TextView)curVize.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button)curVize.findViewById(R.id.ffiv_tel_btn);
                itemHolder.contentTv = (EmoticonsTextView) curVize.findViewById(R.id.ffiv_content_tv);
                itemHolder.icover = (ImageView)curVize.findViewById(R.id.ffiv_cover_iv);
                itemHolder.delTv = (TextView)curVize.findViewById(R.id.new_del_tv);
			}else{
                itemHolder = (ViewHolder) curVize.getTag();
			}
			// Every listener below is set again on each bind, because a recycled row still holds
			// the listeners and data of the row it last showed.
			final SpeakThemeModel data = mLostList.get(position);
            if(data != null){
                //头像
                itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),CarFriendDetail.class);
                        intent.putExtra("car_friend_id",data.userId);
                        intent.putExtra("address",data.street);
                        startActivity(intent);
                    }
                });
                // With no avatar id, the image view is cleared, so a recycled row does not still
                // show the avatar of an earlier row.
                if(!StringUtil.empty(data.avatar)){
                    imageLoader.displayImage("http://media.appservice.example/get.php?id="
                                    + data.avatar, itemHolder.carLogoIv,
							carLogoOptions, animateFirstListener);
                }else{
                    imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
                }
                  //用户名称
                  itemHolder.uName.setText(StringUtil.getRealStr(data.userName,"未知用户"));
                  // A sex value of 1 gets the male icon; any other value, including 0, gets the
                  // female icon.
                  if (1 == data.sex) {
                      itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
                  } else {
                      itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
                  }

				//创建时间
				itemHolder.createTime.setText(data.createtime);
				// Any status other than 1 enables the button to dial the post's mobile number;
				// status 1 disables it and marks the item as claimed.
				if(1!=data.status){
					itemHolder.telBtn.setEnabled(true);
					itemHolder.telBtn.setText("联系我");
					itemHolder.telBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = IntentFactory.getDialIntent(data.mobile);
							startActivity(it);
						}
					});
		        }else{
			        itemHolder.telBtn.setEnabled(false);
			        itemHolder.telBtn.setText("已认领");
		        }
                // Padding of 8dp horizontally and 4dp vertically is converted to pixels and
                // reapplied on every bind.
                itemHolder.telBtn.setPadding(ScreenUtil.dip2px(getActivity(),8),ScreenUtil.dip2px(getActivity(),4),
                        ScreenUtil.dip2px(getActivity(),8),ScreenUtil.dip2px(getActivity(),4));
                //帖子内容
                itemHolder.contentTv.setText(data.content+"");
                //若帖子中有附图则显示否则隐藏
                if (FaqHelper.isSingleImageExist(data.pic)) {
                    itemHolder.icover.setVisibility(View.VISIBLE);
                    // The suffix "thumb" is appended to the single image id so the row loads a
                    // smaller version, while a tap opens the full picture list in the browser
                    // starting at index 0.
                    String curImg = FaqHelper.getSingleImageUrl(data.pic) + "thumb";
                    imageLoader.displayImage("http://media.appservice.example/get.php?id=" + curImg, itemHolder.icover, coverOptions, animateFirstListener);
                    itemHolder.icover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击附图查看大图
                            Intent intent = new Intent(getActivity(), UrlPicBrowser.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ImageInfoModelList", data.pic);
                            bundle.putInt("position", 0);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                } else {
                    // Hidden when there is no single image, so a recycled row does not keep
                    // showing an earlier row's cover.
                    itemHolder.icover.setVisibility(View.GONE);
                }
                //若发帖人为当前用户则显示删除帖按钮否则隐藏
                final int curPosition = position;
                // The delete control is only shown for posts whose user id is the current user's.
                if (!UserUtil.isMyself(data.userId)) {
                    itemHolder.delTv.setVisibility(View.GONE);
                } else {
                    itemHolder.delTv.setVisibility(View.VISIBLE);
                    itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After confirmation, LostHelper.del is called with the post id, then
                            // the same model object is removed from mLostList and the adapter is
                            // refreshed, so the row disappears at once.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("确认")
                                    .setMessage("确定删除本条信息吗？")
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //1,删除主表
                                            LostHelper.del(getActivity(), data.id);
                                            //2.从列表中移除
                                            mLostList.remove(data);
                                            // 3.刷新
                                            mAdapter.notifyDataSetChanged();
                                        }

                                    })
                                    .setNegativeButton("否", null)
                                    .show();
                        }
                    });
                }
            }
			return curVize;
		}
	}
    /**
     * Caches a row's child views on its tag so getView does not look them up again for recycled
     * rows.
     */
    static class ViewHolder {
        View groupView;
        ImageView carLogoIv;//头像
        TextView uName;//用户名称
        TextView createTime;//创建时间
        Button telBtn;
        EmoticonsTextView contentTv;//帖子内容
        ImageView icover;//帖子附图
        TextView delTv;//删除帖按钮
    }

}
