/*
 * Shows ride-share posts of type 1 in a paged list that can be searched, loading each page with a
 * POST. The request goes to the search endpoint when the search box has text and to the plain list
 * endpoint when it is empty. responseListener records, at the moment the request is built, whether
 * it asks for page 1. A first-page reply therefore replaces mData and stops the refresh spinner,
 * while later pages are appended. CarOwnerAdapter draws each SpeakThemeModel with avatar, plate,
 * name, a call button that depends on status, an optional cover image, and a delete link shown
 * only on the user's own posts. Tapping a row opens the answer detail for its questionId.
 */
package com.fm1031.app.v3.discover.cityfreecar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.fm1031.app.ASearchListFragment;
import com.fm1031.app.BaseApp;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ScreenUtil;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车主Fragment
 * 找顺风车-车主
 */
public class CarOwnerFragment extends ASearchListFragment {
	public static final int OVER_THIS_INFO_TAG = 1;
	public static final String TAG = "CarOwnerFragment";

	/**
	 * A reply with fewer items than this marks the last page. loadData sends the literal "15" as
	 * pagesize, so the two values must be changed together.
	 */
	private final int PAGE_SIZE = 15;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);
	/**
	 * Read once when the fragment is created; its id is what the delete request sends as the
	 * acting user.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);

		String skinPkgName = BaseApp.mApp.themePackageName;
		view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, 
				"v3_main_bg")); 

		initUi(view);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new CarOwnerAdapter();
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
		super.initListener();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is shifted down by one, so position 1 maps to mData[0].
				// Positions that fall outside the data, such as 0, are ignored.
				int i = position - 1;
				if(i >= 0 && i < mData.size()) {
					SpeakThemeModel carFriendModel = mData.get(i);
					if (carFriendModel != null) {
						Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
						intent.putExtra("question", new Question(carFriendModel.questionId));
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void loadData(int next) {
		// Only a first-page load turns on the pull-to-refresh spinner, and only if it is not
		// already showing.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "15");
		// The page number sent comes from mPage, not from next; next only decides whether the
		// spinner is shown.
		params.put("page", mPage + "");
		params.put("type", "1");// 1 车主

		// Any text in the search box sends a search request with that keyword; an empty box loads
		// the plain list.
		if (isSearchRequest()) {
			params.put("keyword", searchEt.getText().toString() + "");
			Log.i(TAG, " 获取找顺风车-车主-搜索 参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(
					1, "http://api.drivehub.example:81/v32/AvToStop/Search",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener,
					params);
		} else {
			Log.i(TAG, " 获取找顺风车-车主参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(
					1, "http://api.drivehub.example:81/v32/AvToStop/Lists",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener,
					params);
		}
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	public class CarOwnerAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		/**
		 * Shared by all rows: each getView call sets it, either from a new inflate or from the
		 * recycled view's tag, before using it.
		 */
		private ViewHolder itemHolder;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the view's tag is reused.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.free_car_fg_list_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.groupV = (View) view.findViewById(R.id.group_v); // 背景view
				itemHolder.carLogoIv = (ImageView) view
						.findViewById(R.id.ffiv_avatar_iv);
				itemHolder.carNo = (TextView) view
						.findViewById(R.id.ffiv_uname_tv);
				itemHolder.uName = (TextView) view
						.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button) view
						.findViewById(R.id.ffiv_tel_btn);
				itemHolder.contentTv = (EmoticonsTextView) view
						.findViewById(R.id.ffiv_content_tv);
				itemHolder.icover = (ImageView) view
						.findViewById(R.id.ffiv_cover_iv);
				itemHolder.createTime = (TextView) view
						.findViewById(R.id.ffiv_address_tv);
				itemHolder.delTv = (TextView) view.findViewById(R.id.new_del_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			final SpeakThemeModel data = mData.get(position);
			if (data != null) {
				itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), CarFriendDetail.class);
						intent.putExtra("car_friend_id", data.userId);
						intent.putExtra("address", data.street);
						startActivity(intent);
					}
				});
				// With no avatar, null is passed so that the recycled ImageView does not keep the
				// previous row's picture; the display options decide what is shown in its place.
				if (!StringUtil.empty(data.avatar)) {
					String imgUrl = FreeCarHelper.getHeadImgUrl(data.avatar);
					imageLoader.displayImage(imgUrl, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				}
				itemHolder.carNo.setText(StringUtil.getRealStr(data.carNo, "未知车牌"));
				itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));
				// Sex 1 gets the male icon; every other value, including unset, gets the female
				// icon.
				if (1 == data.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				itemHolder.createTime.setText(new StringBuilder().append(data.createtime).append(" ").append(data.street).toString());
				// Status 1 marks the post as full: the button is disabled and says so. Any other
				// status enables it to dial the post's mobile number.
				if (data.status != 1) {
					itemHolder.telBtn.setEnabled(true);
					itemHolder.telBtn.setText("联系我");
					itemHolder.telBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = IntentFactory.getDialIntent(data.mobile);
							startActivity(it);
						}
					});
				} else {
					itemHolder.telBtn.setText("已满载");
					itemHolder.telBtn.setEnabled(false);
				}
				itemHolder.telBtn.setPadding(ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4), ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4));
				itemHolder.contentTv.setText(new StringBuilder().append(data.content).toString());
				// The cover uses the first image's id with a "thumb" suffix. Tapping it opens the
				// browser with the whole picture list, starting at index 0.
				if (FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);
					String curImg = "http://media.drivehub.example/get.php?id=" + FaqHelper.getSingleImageUrl(data.pic) + "thumb";
					imageLoader.displayImage(curImg, itemHolder.icover, coverOptions, animateFirstListener);
					itemHolder.icover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 图片浏览
							Intent intent = new Intent(getActivity(), UrlPicBrowser.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ImageInfoModelList", data.pic);
							bundle.putInt("position", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					itemHolder.icover.setVisibility(View.GONE);
				}
				final int curPosition = position;
				itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After the user confirms, the delete request is sent and the row is
						// removed from the list at once, without waiting for the server.
						new AlertDialog.Builder(getActivity()).setTitle("确认").setMessage("确定删除本条信息吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								 // 点击“是”后的操作
								FreeCarHelper.del(getActivity(), data.id, mobileUser.id); 
								mData.remove(data);
								mAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton("否", null).show();
					}
				});
				// The delete link is visible only when the post's userId belongs to the current
				// user. Because rows are recycled, it is set both ways on every bind.
				if (!UserUtil.isMyself(data.userId)) {
						itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}

	}

	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
		// Captured when the request is built, not when the reply arrives, so a reply for page 1
		// still clears the list even if mPage has changed since.
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {
			@Override
			public void onResponse(
					JsonHolder<ArrayList<SpeakThemeModel>> response) {
				if(isRefreshFromTop){
					mData.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every reply, even an empty one, so the next load asks for the
				// following page.
				mPage ++ ;
				
				// For example, a reply with 15 items sets the footer to Idle so more can load, a
				// reply with 9 sets it to TheEnd, and a null or empty reply also sets TheEnd.
				if (response != null && response.data != null
						&& response.data.size() != 0) {
					mData.addAll(response.data);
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
	 * The search box's current text decides both the endpoint and whether a keyword is sent, on
	 * every page load.
	 */
	private boolean isSearchRequest() {
		return !TextUtils.isEmpty(searchEt.getText()) ? true : false;
	}

	/**
	 * Caches each row's child views so a recycled row needs no repeated findViewById lookups.
	 */
	static class ViewHolder {
		View groupV;
		ImageView carLogoIv;
		TextView carNo;
		TextView uName;
		Button telBtn;
		EmoticonsTextView contentTv;
		ImageView icover;
		TextView createTime;
		TextView delTv;
	}

}
