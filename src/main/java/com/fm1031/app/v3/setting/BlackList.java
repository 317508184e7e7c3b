/*
 * Shows the current user's blocked users as a paged list and lets a tapped entry be removed.
 * loadData posts userId, page and pagesize. responseListener clears the list on the first page,
 * appends rows, advances mPage and sets the footer to Idle or TheEnd. A tapped row opens a
 * confirmation dialog, whose confirm button calls removeBlackList. removeListener then drops that
 * row from blackList on success. The adapter reads blackList directly, so every change is followed
 * by notifyDataSetChanged.
 */
package com.fm1031.app.v3.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.fm1031.app.model.BlackListUser;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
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
import com.zm.telbefen.http.my.AjaxParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description  我屏蔽的人列表
 */
public class BlackList extends AListActivity {

	public static final String TAG = "BlackList";
	/* 处理中的提示框 */
	private LoadingDialog probar;

	/**
	 * Backing list for BlackListUser rows. It is emptied by a first-page response, extended by
	 * later pages and shortened by successful deletes.
	 */
	private List<BlackListUser> blackList = new LinkedList<BlackListUser>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

	View bodyV, topV;
	MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Sent as pagesize and also used to detect the last page when a response returns fewer rows.
	 */
	private static final int PAGE_SIZE = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);

	}

	@Override
	public void initUi() {
		super.initUi();

		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		// 皮肤换肤
		if (!StringUtil.empty(skinPkgName) && !this.getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}

	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new BlackListLvAdapter();
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("我屏蔽的人");
		navRightBtn.setVisibility(View.GONE);

		probar = new LoadingDialog(this);

	}

	@Override
	public void initListener() {
		super.initListener();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// List position 0 is not treated as a row, so position p maps to blackList index
				// p-1. For example, position 3 needs at least 3 entries and reads index 2. Entries
				// whose blackId is 0 open no dialog.
				if (position > 0 && blackList.size() >= position) {
					if (blackList.get(position-1).blackId != 0) {
						final int blackId = blackList.get(position-1).blackId;
						showDelDialog(position-1, blackId);
					}
				}
			}
		});

	}

	@Override
	protected void loadData(int next) {
		// 设置为正在刷新
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();

		params.put("userId", "" + mobileUser.id);
		// 页码
		params.put("page", "" + mPage);
		// 每页读取个数
		params.put("pagesize", PAGE_SIZE + "");

		Log.d(TAG, "获取黑名单参数:" + params.toString());

		getDataResponse = new NewGsonRequest<JsonHolder<List<BlackListUser>>>(1,
				"http://api.server.example:81/v32/BlackList/Lists",
				new TypeToken<JsonHolder<List<BlackListUser>>>() {
				}, responseListener(), errorListener, params);

		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	private Response.Listener<JsonHolder<List<BlackListUser>>> responseListener() {
		// Captured when the request is built, so the response still knows it belongs to page 1
		// after mPage has been incremented.
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<List<BlackListUser>>>() {
			@Override
			public void onResponse(JsonHolder<List<BlackListUser>> response) {

				// 如果是下拉刷新，数据源要先清理干净
				if (isRefreshFromTop) {
					blackList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// 下次读取页码++
				mPage++;

				// A null response, null data or an empty page all end paging.
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					blackList.addAll(response.data);
					// With PAGE_SIZE 15, a full page of 15 leaves the footer Idle so more can
					// load, while 7 rows mark TheEnd.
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

	private void showDelDialog(final int position, final int blackId) {
		// The positive button carries the "取消" label and only closes the dialog. The negative
		// button "确定" starts the delete. Because the dialog is not cancelable, it can only be
		// closed through these buttons.
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage("你确定要将该车友从我屏蔽的人中移除吗？").setTitle("提示").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 执行删除操作
				probar.setLoadText("正在处理");
				AjaxParams params = new AjaxParams();
				params.put("userId", mobileUser.id + "");
				params.put("blackId", blackId + "");
				Log.d(TAG, "params is :" + params.toString());

				// The request that is actually sent is built inside removeBlackList from its own
				// parameter map.
				removeBlackList(position, blackId);

			}
		}).setCancelable(false).create();

		dialog.show();

	}

	private void removeBlackList(int position, int blackId) {

		HashMap<String, String> params = AHttpParams.getInstance();

		params.put("userId", "" + mobileUser.id);
		params.put("blackId", "" + blackId);

		Log.d(TAG, "删除黑名单参数 :" + params.toString());

		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.server.example:81/v32/BlackList/Delete",
				new TypeToken<JsonHolder<String>>() {
				}, removeListener(position, blackId), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	/**
	 * position is the blackList index chosen in the item click, captured for use when the delete
	 * response arrives.
	 */
	private Response.Listener<JsonHolder<String>> removeListener(final int position, final int blackId) {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				probar.dismiss();
				if (response != null && response.state == 200) {
					ToastFactory.toast(BlackList.this, "删除成功", "success");
					// 删除数据
					if (blackList != null && blackList.size() > position) {
						blackList.remove(position);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// A failure shows the server's data text when there is one, and otherwise a
					// fixed retry message.
					if (response != null && !StringUtil.empty(response.data)) {
						ToastFactory.toast(BlackList.this, response.data, "error");
					} else {
						ToastFactory.toast(BlackList.this, "删除失败，稍后再试", "error");
					}
				}
			}
		};
	}

	/**
	 * Adapter over the activity's blackList. Counts and items come straight from that list, and
	 * getItemId returns the position.
	 */
	public class BlackListLvAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getCount() {
			return blackList.size();
		}

		@Override
		public Object getItem(int position) {
			return blackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;
			if (view == null) {
				// Inflated without a parent. The ViewHolder is stored in the view's tag so
				// recycled views skip the findViewById lookups.
				view = getLayoutInflater().inflate(R.layout.black_list_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.name = (TextView) view.findViewById(R.id.black_list_name);
				itemHolder.time = (TextView) view.findViewById(R.id.black_list_time);
				// 皮肤换肤处理
				if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
					view.setBackgroundDrawable(ReflectionUtil.drawable(getApplicationContext(), skinPkgName, "default_list_item_selector"));
					itemHolder.name.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_w_content"));
					itemHolder.time.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_l_content"));
				}
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			// Each row shows the user name and creation time of the matching blackList entry.
			BlackListUser data = blackList.get(position);
			if (data != null) {
				itemHolder.name.setText(data.userName + "");
				itemHolder.time.setText(data.createtime + "");
			}

			return view;
		}

		private class ViewHolder {
			TextView name;
			TextView time;
		}
	}
}
