/*
 * Lists meetups fetched page by page with POST requests that carry the page, page size, user id
 * and location, appending each page to partyList and drawing rows through MeetingListAdapter. Each
 * row's button deletes the user's own meetup after confirmation, or signs the user up for another.
 * The click stores the operation, row position and meetup in shared fields that operationParty and
 * signResponseListener read later, so only one such operation is tracked at a time. Tapping a row
 * opens NewAnswerDetail for the meetup's linked question, and the right nav button opens
 * SponsorMetting with the extras this screen received.
 */
package com.fm1031.app.v3.discover.metting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.FriendPatry;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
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
import java.util.LinkedList;
import java.util.List;

/***
 * 车友聚会列表
 */
public class MeetingList extends AListActivity {

	public static final String TAG = MeetingList.class.getSimpleName();
	/**
	 * Its id is sent with every request and compared with each meetup's userId to choose between
	 * the delete and sign-up buttons.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Backs the adapter; index i matches adapter position i but list-view position i+1, as the
	 * item click handler shows.
	 */
	private List<FriendPatry> partyList = new LinkedList<FriendPatry>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions logoOptions = ImageDisplayOptionFactory.getInstance(1);// logo图标加载选项;
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);// 正常View样式加载选项
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);// ImageLoadingListener图片渐出加载监听器
	private LinearLayout bodyV;
	private View headV;
	private static final int PAGE_SIZE = 15;
	public LoadingDialog postDataPgb;
	
	private String  actId,actName, actIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// These extras are used only to be passed on to SponsorMetting in rightBtnClick.
		actName = getIntent().getStringExtra("act_name");
		actId = getIntent().getStringExtra("act_id");
		actIcon = getIntent().getStringExtra("msg_icon");
	}
	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.top_v);
		// With a non-default theme, colours are looked up by name in the skin package instead of
		// coming from the layout.
		if (BaseApp.mApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
		}
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new MeetingListAdapter();
	}
	
	@Override
	public void initData() {
		super.initData();
		
		navTitleTv.setText("车友聚会");
		navRightBtn.setText(getString(R.string.ic_plus));
		
		mListView.setDivider(null); // 去掉分割线
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Intent it = new Intent(this, SponsorMetting.class);
		it.putExtra("act_id", ""+actId);
		it.putExtra("act_name", actName);
		it.putExtra("msg_icon", actIcon);
		startActivity(it);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is not a meetup, so position-1 indexes partyList, and the size check
				// keeps that index in range; rows whose id trims to "0" open nothing. For example,
				// position 3 opens partyList.get(2) when the list holds at least 3 items.
				if (position>0&&partyList.size()>=position&&!partyList.get(position-1).id.trim().equals("0")) {
					FriendPatry curParty = partyList.get(position-1);
					Log.i(TAG, "-----FriendPatry-----:"+curParty);
					
					Intent intent = new Intent(MeetingList.this,NewAnswerDetail.class);
					int questionId = StringUtil.toInt(curParty.questionId);
					// When the parsed questionId is 0, a fixed fallback id is used instead.
					if (questionId == 0) {
						questionId = 10764895;
					}
					Question curQuestion = new Question(questionId);
					intent.putExtra("question", curQuestion);
					startActivity(intent);					
				}
			}
		});
		
	}
	
	@Override
	protected void loadData(int next) {
		// 1: 从顶部刷新
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码："+next);
		// The request always sends mPage; next only decides whether the refresh spinner is shown.
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("numPerPage", PAGE_SIZE + "");
		params.put("page", mPage + "");
		params.put("userId", mobileUser.id+"");// 用户id
		params.put("longitude", LocationUtil.getLongitude(this)+"");
		params.put("latitude", LocationUtil.getLatitude(this)+"");
		
		Log.d(TAG," 获取车友聚会列表参数:"+params.toString());
		
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<FriendPatry>>>(
				1, "http://api.host.example:81/v32/Party/Lists/",// POST
				new TypeToken<JsonHolder<ArrayList<FriendPatry>>>() {}, 
				responseListener(), 
				errorListener, params);

		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);// 设置请求Tag
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<FriendPatry>>> responseListener() {
		// mPage is read when the listener is created, before the request is sent, so a page-1 load
		// clears the old rows only when its response arrives, keeping them on screen meanwhile.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<FriendPatry>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<FriendPatry>> response) {
				if (isRefreshFromTop) {
					partyList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every response, even an empty one, so the next loadData asks
				// for the following page.
				mPage++;
				if (null != response && null != response.data && response.data.size() != 0) {
					partyList.addAll(response.data);
					Log.i(TAG, "----partyList----:" + partyList);
					// With PAGE_SIZE 15, a full page of 15 leaves the footer Idle for another
					// load, while a page of 7, or an empty or null response, sets TheEnd.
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
	
	public class MeetingListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Counts come straight from partyList, so every change to the list must be followed by
			// notifyDataSetChanged, as the response listeners do.
			return partyList.size();
		}
		@Override
		public Object getItem(int position) {
			return partyList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder = null;
			// A new row is inflated and its views looked up once; recycled rows reuse the holder
			// kept in the tag, and the themed background is applied only at inflation.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.friend_metting_item_v, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);
				itemHolder.bodyV = (RelativeLayout) convertView.findViewById(R.id.body_item_v);
				itemHolder.avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
				itemHolder.themeTv = (TextView) convertView.findViewById(R.id.theme_tv);
				itemHolder.sponsorTv = (TextView) convertView.findViewById(R.id.sponsor_tv);
				itemHolder.reportBtn = (Button) convertView.findViewById(R.id.report_btn);
				
				itemHolder.countTypeTv = (TextView) convertView.findViewById(R.id.meet_count_type_tv);
				itemHolder.payTypeTv = (TextView) convertView.findViewById(R.id.meet_pay_type_tv);
				itemHolder.timeTv = (TextView) convertView.findViewById(R.id.meet_time_tv);
				itemHolder.addressTv = (TextView) convertView.findViewById(R.id.meet_address_tv);
				itemHolder.contentTv = (TextView) convertView.findViewById(R.id.meet_content_tv);
				itemHolder.distanceTv = (TextView) convertView.findViewById(R.id.distance_tv);
				itemHolder.signUpCountTv = (TextView) convertView.findViewById(R.id.sign_up_count_tv);
				itemHolder.picIv = (ImageView) convertView.findViewById(R.id.pic_iv);
				if (BaseApp.mApp.isOtherTheme) {
					itemHolder.bodyV.setBackgroundDrawable(ReflectionUtil.drawable(MeetingList.this, skinPkgName, "default_list_item_selector"));
				}
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			final FriendPatry friendPatry = partyList.get(position);
			if (null == friendPatry) {
				return convertView;
			}
			
			itemHolder.themeTv.setText(friendPatry.title);
			itemHolder.sponsorTv.setText(friendPatry.userName);
			if (!StringUtil.empty(friendPatry.Brand_logo_name)) {
				imageLoader.displayImage(ImageHelper.getBrandLogoPath(friendPatry.Brand_logo_name), itemHolder.avatarIv, logoOptions, animateFirstListener);
			} else {
				itemHolder.avatarIv.setImageResource(R.drawable.default_car);
			}
			// A sex value of "1" shows the male icon after the sponsor name; any other value shows
			// the female one.
			if (friendPatry.sex.equals("1")) {
				itemHolder.sponsorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
			}else{
				itemHolder.sponsorTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
			}
			
			if (!StringUtil.empty(friendPatry.pic)) {
				imageLoader.displayImage("http://media.host.example/get.php?id="+friendPatry.pic, itemHolder.picIv, options, animateFirstListener);
			}else{
				// Clearing the bitmap keeps a recycled row from showing the previous meetup's
				// picture.
				itemHolder.picIv.setImageBitmap(null);
			}
			
			itemHolder.countTypeTv.setText(friendPatry.type);
			itemHolder.payTypeTv.setText(friendPatry.cost);
			itemHolder.timeTv.setText(friendPatry.time);
			itemHolder.addressTv.setText(friendPatry.address);
			itemHolder.contentTv.setText(friendPatry.content);
			itemHolder.distanceTv.setText(friendPatry.distance+"km");
			itemHolder.signUpCountTv.setText(friendPatry.number+"人已报名");
			
			// Three cases set the button: the user's own meetup can be deleted, an already joined
			// one is disabled, and any other can be joined.
			if (friendPatry.userId.equals(mobileUser.id+"")) {// 该活动是自己举办的
				itemHolder.reportBtn.setEnabled(true);
				itemHolder.reportBtn.setText("删除");
			} else {
				if (friendPatry.is_join.equals("1")) {// 1已报名
					itemHolder.reportBtn.setEnabled(false);
					itemHolder.reportBtn.setText("已报名");
				} else {
					itemHolder.reportBtn.setEnabled(true);
					itemHolder.reportBtn.setText("报名");
				}
			}
			
			final ViewHolder holder = itemHolder;
			// Only enabled buttons get a new listener bound to this row's meetup and position.
			if (itemHolder.reportBtn.isEnabled()) {
				itemHolder.reportBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i(TAG, "itemHolder.reportBtn:"+holder.reportBtn);
						if (friendPatry.userId.equals(mobileUser.id+"")) {// 该活动是自己举办的
							operation = OPERATION_DEL;
						}else{
							operation = OPERATION_SIGN;
						}
						// These assignments fill the activity-wide fields that operationParty and
						// signResponseListener read later, so the last clicked row decides what is
						// posted and updated.
						operationBtn = holder.reportBtn;
						MeetingList.this.position = position;
						fp = friendPatry;
						// A delete waits for confirmation in delSure; a sign-up posts immediately.
						if (operation==OPERATION_DEL) {
							delSure(position);
						}else{
							operationParty(position);
						}
					}
				});
			}
			
			return convertView;
		}
		private class ViewHolder{
			RelativeLayout bodyV;
			ImageView avatarIv;
			TextView themeTv;
			TextView sponsorTv;
			Button reportBtn;
			
			TextView countTypeTv;
			TextView payTypeTv;
			TextView timeTv;
			TextView addressTv;
			TextView contentTv;
			TextView distanceTv;
			TextView signUpCountTv;
			ImageView picIv;
		}
	}
	
	public static final int SIGN_SUCCED = 101;
	public static final int OPERATION_SIGN = 0;
	public static final int OPERATION_DEL = 1;
	/**
	 * Shared state for the one pending row operation: operation picks delete or sign-up, position
	 * is the partyList index to remove, and fp is the meetup whose id is posted and whose is_join
	 * is updated.
	 */
	private int operation = OPERATION_SIGN;
	private Button operationBtn;
	private int position;
	private FriendPatry fp;
	
	protected void delSure(final int position) {
		new AlertDialog.Builder(this)
		.setMessage("确定删除吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button posts the delete; cancel just closes the dialog.
				operationParty(position);
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
	private void operationParty(int position) {
		String postApi = null;
		// Picks the endpoint and dialog text from operation, and the dialog stays up until a
		// response or error arrives; both endpoints get the same userId and partyId parameters.
		if (operation==OPERATION_DEL) {
			postDataPgb.setLoadText("正在删除");
			postApi = "http://api.host.example:81/v32/Party/Delete/";// 删除
		}else if (operation==OPERATION_SIGN) {
			postDataPgb.setLoadText("正在报名");
			postApi = "http://api.host.example:81/v32/Party/Sign/";// 报名
		}
		postDataPgb.show();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id+"");// 用户id
		params.put("partyId", fp.id);
		
		Log.i(TAG, "---api---:"+postApi+"\n---params:"+params);
		
		NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, postApi,// POST
				new TypeToken<JsonHolder<String>>() {}, 
				signResponseListener(),
				signErrorListener, 
				params);

		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<String>> signResponseListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				postDataPgb.dismiss();
				String msg = null;
				// A non-empty server msg is preferred; on failure without one, a default text for
				// the current operation is shown instead.
				if (null != response && !StringUtil.empty(response.msg)) {
					msg = response.msg;
				}
				if (null != response && response.state == 200) {
					// On success, a delete removes the row at the stored position, and a sign-up
					// sets is_join to "1" so the redraw shows the disabled joined button.
					if (operation==OPERATION_DEL) {// 删除
						partyList.remove(position);
						mAdapter.notifyDataSetChanged();
					}else if (operation==OPERATION_SIGN) {// 报名
						fp.is_join="1";
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (null == response || StringUtil.empty(response.msg)) {
						switch (operation) {
						case OPERATION_DEL:
							msg = "删除失败";
							break;
						case OPERATION_SIGN:
							msg = "报名失败";
							break;
						default:
							break;
						}
					}
					ToastFactory.toast(MeetingList.this, msg, "error");
				}
			}
		};
	}
	
	private Response.ErrorListener signErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network errors only close the progress dialog; no message is shown and the list
			// stays as it was.
			postDataPgb.dismiss();
		}
	};
	
}
