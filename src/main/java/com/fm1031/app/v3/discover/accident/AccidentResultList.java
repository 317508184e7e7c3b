/*
 * Shows a paged list of accident audit records for the phone number saved under "accident_phone",
 * fetched as JSON by HTTP POST. Both initData and loadData call getAuditResults. Its callback
 * clears or extends auditList, moves mPage forward and sets the list footer state, and the inner
 * adapter then draws auditList row by row. Tapping a row opens AccidentDetail with that record's
 * Title. The request callback, the adapter and the click handler all share auditList, mPage and
 * the swipe spinner.
 */
package com.fm1031.app.v3.discover.accident;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.StringEntity;

import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AccidentResultList extends AListActivity {

	public static final String TAG = "AccidentResultList";
	/** 审核状态  */
	public static final String NO_SOLVE ="未审核";
	public static final String SOLVED ="已审核";
	private static final int PAGE_SIZE = 15;

	/**
	 * Backs the adapter. A first-page reply clears it and every other page appends to it. List
	 * position p shows element p - 1, because position 0 is skipped by the click handler.
	 */
	private List<AuditModel> auditList = new LinkedList<AuditModel>();

	LinearLayout bodyV;
	View headV;
	private KV kv;
	private String phoneStr;

	private boolean isVisibile = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.top_v);
		if (BaseApp.mApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
		}
	}

	@Override
	protected void setCurAdapter() {
		// The adapter reads auditList directly, so it only shows new data after
		// notifyDataSetChanged.
		mAdapter = new AccidentResultLvAdapter();
	}

	@Override
	public void doBeforSetView() {
		super.doBeforSetView();
		kv = new KV(this);
		phoneStr = kv.getString("", "");
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("审核结果");
		navRightBtn.setVisibility(View.GONE);
		getAuditResults();
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of auditList indexes. For example, position 3 reads
				// auditList.get(2) and needs a size of at least 3. Rows with an empty Title open
				// nothing.
				if (position > 0 && auditList.size() >= position && auditList.get(position - 1) != null && !StringUtil.empty(auditList.get(position - 1).Title)) {
					Intent it = new Intent(AccidentResultList.this, AccidentDetail.class);
					it.putExtra("lsh", auditList.get(position - 1).Title);
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected void loadData(int state) {

		// State 1 shows the pull-to-refresh spinner if it isn't already showing. The first-page
		// reply hides it again.
		if (!mSwipeLayout.isRefreshing() && 1 == state) {
			mSwipeLayout.setRefreshing(true);
		}
		getAuditResults();
	}

	public void getAuditResults() {
		if (NetUtil.isConnected(this, null)) {
			FinalHttp http = null;
			if (null == http) {
				http = new FinalHttp();
			}
			try {

				// Captured before the asynchronous call, so a later change to mPage cannot turn
				// this reply into a refresh or an append.
				boolean isRefreshFromTop = 1 == mPage ? true : false;
				final int page = mPage;

				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("RequestType", "HistoryList");
				// The server gets a JSON object with four string fields, and the page number and
				// page size are sent as text.
				paramsMap.put("Phone", kv.getString("accident_phone", ""));
				paramsMap.put("PageIndex", page + "");
				paramsMap.put("PageSize", PAGE_SIZE + "");
				String paramsJson = GsonUtil.objectToJson(paramsMap);
				HttpEntity entity = new StringEntity(paramsJson, "ISO-8859-1");
				http.post(AccidentServer.base() + "/Accident.ashx?Pn=Accident", entity, "Content-Type: application/json;charset=utf-8", new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Log.d(TAG, " http response :" + t);
						
						JsonHolder tmpHolder = (JsonHolder) GsonUtil.json2Object(t, JsonHolder.class);
						// The list is cleared only when the first-page reply arrives, so old rows
						// stay on screen until then.
						if (isRefreshFromTop) {
							auditList.clear();
							mSwipeLayout.setRefreshing(false);
						}
						if (tmpHolder != null) {
							// The page counter moves past the page this reply answers, on any parsed
							// response, including one with an empty list, so the next load asks for
							// the following page (the two first-page loads at start give page 2).
							mPage = page + 1;
							if (!StringUtil.empty(tmpHolder.Content)) {
								ToastFactory.toast(AccidentResultList.this, tmpHolder.Content+"", "info", true);
							}
							
							// An empty or missing list leaves the footer state as it was.
							if (tmpHolder.list != null && tmpHolder.list.size() > 0) {
								auditList.addAll(tmpHolder.list);
								// A short page marks the end. With PAGE_SIZE 15, a page of 7 rows
								// sets TheEnd, while exactly 15 rows set Idle and allow another
								// load.
								if (tmpHolder.list.size() < PAGE_SIZE) {
									mListView.setState(LoadingFooter.State.TheEnd);
								} else {
									mListView.setState(LoadingFooter.State.Idle);
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// A failed request hides the spinner and shows an error toast, and mPage
						// stays as it was, so the same page is asked for again.
						mSwipeLayout.setRefreshing(false);
						ToastFactory.toast(AccidentResultList.this, R.string.net_data_error, "error");
						super.onFailure(t, strMsg);
					}
				});
			} catch (Exception e) {
				// Failures raised while building the request (for example by GsonUtil or
				// StringEntity) get the same spinner reset and toast as a network failure.
				mSwipeLayout.setRefreshing(false);
				ToastFactory.toast(this, R.string.net_data_error, "error");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adapter over auditList, with one row per record and a position that maps straight to a list
	 * index.
	 */
	public class AccidentResultLvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return auditList.size();
		}

		@Override
		public Object getItem(int position) {
			return auditList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
			if (convertView == null) {
				// A new row caches its views in a ViewHolder tag and applies skin colors once.
				// Recycled rows reuse that tag.
				convertView = getLayoutInflater().inflate(R.layout.audit_list_item, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);
				itemHolder.itemRl = (RelativeLayout) convertView.findViewById(R.id.audit_list_item);
				itemHolder.noTv = (TextView) convertView.findViewById(R.id.ali_num_tv);
				itemHolder.placeTv = (TextView) convertView.findViewById(R.id.ali_place_tv);
				itemHolder.stateTv = (TextView) convertView.findViewById(R.id.ali_state_tv);
				if (BaseApp.mApp.isOtherTheme) {
					ViewUtils.setDrawableWithSkin(getApplicationContext(), "row_item_one_selector", skinPkgName, itemHolder.itemRl);
					ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_w_content", skinPkgName, itemHolder.noTv);
					ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_l_content", skinPkgName, itemHolder.placeTv, itemHolder.stateTv);
				}
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			AuditModel data = auditList.get(position);
			if (data != null) {
				itemHolder.noTv.setText(StringUtil.getRealStr(data.Title, "未知"));
				itemHolder.placeTv.setText(StringUtil.getRealStr(AddressHelper.getRealAddress(AccidentResultList.this, data.Address), "未知"));
				// The status colour is picked by substring match on the two constant labels. A
				// status with neither label keeps the row's current colour, and an empty status is
				// drawn in white.
				if (!StringUtil.empty(data.Auditstatus)) {
					if (data.Auditstatus.indexOf(NO_SOLVE) >= 0) {
						itemHolder.stateTv.setTextColor(Color.rgb(255, 0, 0));
					}
					if (data.Auditstatus.indexOf(SOLVED) >= 0) {
						itemHolder.stateTv.setTextColor(Color.rgb(0, 123, 253));
						itemHolder.stateTv.setTextColor(getResources().getColor(R.color.v3_audit_state_ok));
					}
				} else {
					itemHolder.stateTv.setTextColor(Color.rgb(255, 255, 255));
				}
				itemHolder.stateTv.setText(StringUtil.getRealStr(data.Auditstatus, "未知"));
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView noTv;
		TextView placeTv;
		TextView stateTv;
		RelativeLayout itemRl;
	}
	
	/**
	 * Gson target for the history reply. Content, when not empty, is shown as a toast, and list
	 * holds the records.
	 */
	class JsonHolder {
		
		@Expose
		public int Status;
		@Expose
		public String Content;
		@Expose
		public List<AuditModel> list;
		
		@Override
		public String toString() {
			return "JsonHolder [Status=" + Status + ", Content=" + Content
					+ "]";
		}
	}
}
