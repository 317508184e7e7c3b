/*
 * Shows the circles the signed-in user has joined, one page at a time, and lets the user open,
 * leave or create a circle. loadData refreshes mobileUser and requests a page, and
 * responseListener appends the result to circles, which CircleAdapter draws. A tap opens
 * CirclePosts. A long press asks for confirmation, then quitCircle removes the circle once the
 * server agrees. The right-hand button starts NewCircle for a logged-in user. onRestart reloads
 * from the first page. CircleAdapter is static and is given its activity and list, so it needs no
 * MyCircles instance.
 */
package com.fm1031.app.faq.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.model.FaqCircleModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的圈子：我加入的车友圈（Circle/CircleLists/，分页）。点击进入圈子的帖子（CirclePosts），长按可
 * 退出圈子（Circle/Cancel/），右上"创建"新建圈子（NewCircle）。从消息页的圈子消息、加入圈子成功后
 * 和问吧首页的圈子页打开。
 */
public class MyCircles extends AListActivity {
	public static final String TAG = "MyCircles";
	/**
	 * A reply with fewer than 15 entries marks the last page.
	 */
	private static final int PAGE_SIZE = 15;

	private ArrayList<FaqCircleModel> circles = new ArrayList<FaqCircleModel>();
	/**
	 * Set in loadData and read by quitCircle, so leaving a circle depends on at least one load
	 * having run first.
	 */
	private MobileUser mobileUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_circles_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("我的圈子");
		navRightBtn.setText("创建");
	}

	@Override
	protected void setCurAdapter() {
		// The adapter is handed the circles list itself, so additions and removals made here
		// appear after notifyDataSetChanged.
		mAdapter = new CircleAdapter(this, circles);
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 3;
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0 && index < circles.size()) {
					FaqCircleModel circle = circles.get(index);
					Intent intent = new Intent(MyCircles.this, CirclePosts.class);
					intent.putExtra("name", circle.name);
					intent.putExtra("circleId", circle.id);
					intent.putExtra("msg_icon", CircleHelper.CIRCLE_ICON);
					startActivity(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true for a real row consumes the long press, so the ordinary click
				// does not also fire. Header or out-of-range positions return false.
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0 && index < circles.size()) {
					quitCircleDialog(circles.get(index));
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// Only a logged-in user reaches NewCircle.
		if (UserUtil.isUserLogin(this)) {
			Intent intent = new Intent(this, NewCircle.class);
			intent.putExtra("msg_icon", CircleHelper.CIRCLE_ICON);
			startActivity(intent);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从新建圈子或圈子里回来时，列表可能变了
		loadFirst();
	}

	@Override
	protected void loadData(int page) {
		if (!mSwipeLayout.isRefreshing() && 1 == page) {
			mSwipeLayout.setRefreshing(true);
		}
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("page", mPage + "");
		params.put("pagesize", PAGE_SIZE + "");
		Log.d(TAG, " 我的圈子参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<FaqCircleModel>>>(1,
				"http://api.circle.example:81/v32/Circle/CircleLists/",
				new TypeToken<JsonHolder<ArrayList<FaqCircleModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<FaqCircleModel>>> responseListener() {
		// For page 1 this flag clears circles and stops the spinner. It also tells an empty reply
		// that means the user has joined nothing apart from one that only ends paging.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<FaqCircleModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<FaqCircleModel>> response) {
				Log.i(TAG, "我的圈子返回:" + response);
				if (isRefreshFromTop) {
					circles.clear();
					mSwipeLayout.setRefreshing(false);
				}
				mPage++;
				// No state code is checked here, so any non-empty data list is shown. A null or
				// empty reply ends paging, and on page 1 a toast also says that no circle has been
				// joined.
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
					if (isRefreshFromTop) {
						ToastFactory.toast(MyCircles.this, "还没有加入圈子", "info");
					}
				} else {
					circles.addAll(response.data);
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Only the positive button calls quitCircle; the negative button just closes the dialog.
	 */
	private void quitCircleDialog(final FaqCircleModel circle) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_tag)
				.setMessage("确定退出圈子“" + StringUtil.getRealStr(circle.name, "") + "”吗？")
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						quitCircle(circle);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
	}

	/**
	 * 退出圈子，成功后从列表移除。
	 */
	private void quitCircle(final FaqCircleModel circle) {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("circleId", circle.id);
		Log.d(TAG, " 退出圈子参数:" + params.toString());
		NewGsonRequest<JsonHolder<String>> quitRequest = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.circle.example:81/v32/Circle/Cancel/",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						// On state 200, circles.remove(Object) drops the first element equal to
						// this model and the list is redrawn without a reload. Any other outcome
						// leaves the list unchanged.
						if (response != null && response.state == 200) {
							circles.remove(circle);
							mAdapter.notifyDataSetChanged();
							ToastFactory.toast(MyCircles.this, StringUtil.getRealStr(response.msg, "已退出圈子"), "success");
						} else {
							// A null reply carries no msg, so the fallback failure text is shown.
							String msg = response == null ? null : response.msg;
							ToastFactory.toast(MyCircles.this, StringUtil.getRealStr(msg, "退出失败"), "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(MyCircles.this, R.string.net_error, "error");
					}
				}, params);
		quitRequest.setShouldCache(false);
		AHttp.getRequestQueue().add(quitRequest);
	}

	/** Rows of car circles (name, member count, latest post); the faq home's circle page shows them too. */
	public static class CircleAdapter extends BaseAdapter {
		private final Activity activity;
		/**
		 * Held by reference, so the owner of the list changes its entries and then calls
		 * notifyDataSetChanged.
		 */
		private final List<FaqCircleModel> circles;

		public CircleAdapter(Activity activity, List<FaqCircleModel> circles) {
			this.activity = activity;
			this.circles = circles;
		}

		@Override
		public int getCount() {
			return circles.size();
		}

		@Override
		public Object getItem(int position) {
			return circles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Each new row gets a holder stored in its tag; recycled rows get it back from the
				// tag.
				convertView = activity.getLayoutInflater().inflate(R.layout.faq_circle_item_v, null);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView.findViewById(R.id.fci_name_tv);
				holder.numberTv = (TextView) convertView.findViewById(R.id.fci_number_tv);
				holder.contentTv = (TextView) convertView.findViewById(R.id.fci_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FaqCircleModel circle = circles.get(position);
			holder.nameTv.setText(StringUtil.getRealStr(circle.name, "未命名圈子"));
			// A missing member count is shown as "0人".
			holder.numberTv.setText(StringUtil.getRealStr(circle.number, "0") + "人");
			// A circle without a latest post hides the content line. Because rows are recycled,
			// the line is made visible again for the next circle that has one.
			if (StringUtil.emptyAll(circle.lastContent)) {
				holder.contentTv.setVisibility(View.GONE);
			} else {
				holder.contentTv.setVisibility(View.VISIBLE);
				holder.contentTv.setText(circle.lastContent);
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of one CircleAdapter row.
	 */
	static class ViewHolder {
		TextView nameTv, numberTv, contentTv;
	}
}
