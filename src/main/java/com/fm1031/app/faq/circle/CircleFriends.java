/*
 * Lists a circle's members page by page. loadData posts the page and circle id; responseListener
 * clears the list when answering page one, appends each page's rows to mCarFriendList, advances
 * mPage and sets the footer state that the adapter reflects. A page with fewer than PAGE_SIZE
 * rows, or none, marks the end, and a full page leaves the footer idle for the next load. Tapping
 * a row opens that member's detail screen. When the myUp extra is "1", each row shows a remove
 * button that asks for confirmation and then posts a delete request for that member.
 */
package com.fm1031.app.faq.circle;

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
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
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

/**
 * 圈子成员列表页
 * 
 */
public class CircleFriends extends AListActivity {
	public static final String TAG = "CircleFriends";
	/**
	 * Compared with each page's row count: 15 rows leave the footer Idle, and 14 or fewer mark
	 * TheEnd.
	 */
	private static final int PAGE_SIZE = 15;

	/**
	 * Backing list for the adapter, filled only by responseListener.
	 */
	private List<CircleFriendModel> mCarFriendList = new LinkedList<CircleFriendModel>();

	MobileUser mobileUser = MobileUser.getInstance();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(1);

	private String circleId;
	/**
	 * Extra from CircleDetailDataActivity; "1" switches rows into remove-button mode.
	 */
	private String myUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		circleId = getIntent().getStringExtra("circleId");
		myUp = getIntent().getStringExtra("myUp");
	}

	@Override
	public void initUi() {
		super.initUi();
	}

	@Override
	protected void setCurAdapter() {
		// Supplies the adapter through mAdapter, which responseListener notifies after each page.
		mAdapter = new CarFriendAdapter();
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("圈子成员");
		navRightBtn.setVisibility(View.GONE);
		mListView.setDivider(null);
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int curPosition = position - 1;// 减去最前面的hader view
				// Taps on the header, the footer or beyond the end of the data are ignored.
				if (curPosition >= 0 && curPosition < mCarFriendList.size()) {
					CircleFriendModel carFriend = mCarFriendList
							.get(curPosition);
					if (carFriend != null) {
						Intent it = new Intent(CircleFriends.this,
								CarFriendDetail.class);
						it.putExtra("car_friend_id", carFriend.id);
						startActivity(it);
					}
				}
			}
		});
	}

	@Override
	protected void loadData(int pageNum) {
		// The spinner is forced on only for the first page, and only if a pull-to-refresh has not
		// already started it.
		if (!mSwipeLayout.isRefreshing() && 1 == pageNum) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + pageNum);
		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent comes from mPage, which responseListener increments, not from the pageNum
		// argument.
		params.put("page", mPage + "");
		// circleId is left out of the request when it is empty.
		if (!StringUtil.empty(circleId)) {
			params.put("circleId", circleId);
		}
		Log.d(TAG, " 获取活跃车友参数:" + params.toString());

		// responseListener() is called here, so its first-page flag reflects mPage at the time the
		// request is built.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CircleFriendModel>>>(
				1,
				"http://api.circle.example:81/v32/Circle/User/",
				new TypeToken<JsonHolder<ArrayList<CircleFriendModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<CircleFriendModel>>> responseListener() {
		// Captured when the request is built: with mPage 1, the old rows are kept until the reply
		// arrives and are then cleared and replaced.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<CircleFriendModel>>>() {
			@Override
			public void onResponse(
					JsonHolder<ArrayList<CircleFriendModel>> response) {
				if (isRefreshFromTop) {
					mCarFriendList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Advances on every reply, even an empty one, so the next load asks for the
				// following page.
				mPage++;
				// A null reply, null data or zero rows all end paging.
				if (null == response || null == response.data
						|| response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					mCarFriendList.addAll(response.data);
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				// The adapter is notified once, after the list has been cleared and extended.
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Binds each member row: name with a sex icon, optional signature, logo, and a remove button
	 * in owner mode.
	 */
	public class CarFriendAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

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
			View view = convertView;
			ViewHolder itemHolder;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.circle_friend_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.carLogoIv = (ImageView) view
						.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView) view
						.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView) view
						.findViewById(R.id.cfli_right_tv);
				itemHolder.rightBt = (Button) view
						.findViewById(R.id.cfli_right_bt);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			final CircleFriendModel carFriend = mCarFriendList.get(position);
			if (carFriend != null) {
				itemHolder.midTv.setText(StringUtil.getRealStr(
						carFriend.userName, "未知用户"));
				// Provisional signature visibility; the myUp block below decides the final state.
				if (StringUtil.empty(carFriend.signature)) {
					itemHolder.rightTv.setVisibility(View.GONE);
				} else {
					itemHolder.rightTv.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setText(StringUtil.getRealStr(
							carFriend.signature, ""));
				}
				if (!StringUtil.empty(carFriend.Brand_logo_name)) {
					imageLoader.displayImage(
							ImageHelper.getFrdHeadUrl(carFriend.Brand_logo_name),
							itemHolder.carLogoIv, carLogoOptions,
							animateFirstListener);
				} else {
					// Passing null still goes through the loader, so a recycled row does not keep
					// an earlier member's logo.
					imageLoader.displayImage(null, itemHolder.carLogoIv,
							carLogoOptions);
				}

				// Only sex 1 gets the male icon; every other value, including 0, gets the other
				// icon.
				if (1 == carFriend.sex) {
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.comment_male, 0);
				} else {
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.comment_femal, 0);
				}

				// In "1" mode the remove button replaces the signature even when one exists;
				// otherwise the signature shows only when non-empty.
				if (myUp.equals("1")) {
					itemHolder.rightBt.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setVisibility(View.GONE);
				} else {
					itemHolder.rightBt.setVisibility(View.GONE);
					itemHolder.rightTv.setVisibility(StringUtil
							.empty(carFriend.signature) ? View.GONE : View.VISIBLE);
				}

				// A new listener is attached on each bind and captures this row's carFriend, so
				// the removal targets the member shown in this row.
				itemHolder.rightBt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(
								CircleFriends.this)
								.setTitle("确定将此人从圈子中移除")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Only the positive button sends the delete request;
												// the negative button just closes the dialog.
												deletPeople();
											}

										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}

					// Posts the current user's id as uid, the member's id as userId, and the
					// circle id.
					public void deletPeople() {
						HashMap<String, String> params = AHttpParams
								.getInstance();
						params.put("uid", mobileUser.id + "");
						params.put("userId", carFriend.id + "");
						params.put("circleId", circleId + "");
						Log.e(TAG, "-------------------------参数---------------"
								+ params);
						getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(
								1,
								"http://api.circle.example:81/v32/Circle/DeleteUser",

								new TypeToken<JsonHolder<OrderDetail>>() {
								},
								new Response.Listener<JsonHolder<OrderDetail>>() {
									@Override
									public void onResponse(
											JsonHolder<OrderDetail> response) {
										Log.i(TAG, "----onResponse---:"
												+ response);
										// The success toast needs state 200 and non-null data; any
										// other reply shows nothing.
										if ((response != null)
												&& (response.data != null)
												&& (response.state == 200)) {
											String success = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success) : response.msg;
											ToastFactory
													.toast(CircleFriends.this,
															success, "success", false);
										}

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										ToastFactory.toast(CircleFriends.this,
												"移除失败", "error");
									}
								}, params);

						getDataResponse.setTag(1001);
						getDataResponse.setShouldCache(false);
						AHttp.getRequestQueue().add(getDataResponse);
					}

				});

			}
			return view;
		}

		private class ViewHolder {
			ImageView carLogoIv;
			TextView midTv;
			TextView rightTv;
			Button rightBt;
		}
	}
}
