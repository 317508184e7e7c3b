/*
 * Shows a paged list of the current user's consumer vouchers and opens a product detail screen
 * when one is tapped. The base list activity drives the flow: setCurAdapter binds the adapter to
 * consumerList, loadData posts a request for one page of 12 items, and the listener from
 * responseListener fills the list, advances mPage and sets the footer state. consumerList is
 * shared by the adapter, the click handler and the response listener, and only the response
 * callback changes it, right before the adapter is notified.
 */
package com.fm1031.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.adapter.ConsumListAdapter;
import com.fm1031.app.model.ConsumerVoucherModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsumListActivity extends AListActivity {
	public final static String TAG = ConsumListActivity.class.getSimpleName();
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Handed to the adapter by reference, so it is cleared and appended in place rather than
	 * replaced.
	 */
	private List<ConsumerVoucherModel> consumerList = new ArrayList<ConsumerVoucherModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new ConsumListAdapter(this, consumerList);
		((ConsumListAdapter) mAdapter).setImageLoadOption(ImageDisplayOptionFactory.getInstance(2));
	}
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(getString(R.string.nav_left_my_consum));
		navRightBtn.setVisibility(View.GONE);
		mListView.setDivider(null);
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position includes list header views
				int index = position - mListView.getHeaderViewsCount();
				// A tap on a header gives a negative index and a tap on the loading footer gives
				// an index at or past the end; both are ignored.
				if (index >= 0 && consumerList.size() > index) {
					if (!StringUtil.emptyAll(consumerList.get(index).id)){
						Log.i(TAG, "position:" + index);
						UserUtil.initUser();
						String status = consumerList.get(index).status;
						String idCord = consumerList.get(index).id;
						String suggestId = consumerList.get(index).goodsId;
						Intent intent = new Intent(ConsumListActivity.this, ProductDetailsActivity.class);
						intent.putExtra("idCord", idCord);
						intent.putExtra("suggestId", suggestId);
						intent.putExtra("buyStatus", status);
						intent.putExtra("fromWhere", "ConsumFragment");
						startActivity(intent);
					}
				}
			}
		});

	}


	@Override
	protected void loadData(final int next) {
		// The spinner is forced on only for a first-page load that a pull gesture has not already
		// started.
		if (!mSwipeLayout.isRefreshing() && 1 == next){
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG,"当前页码："+next);
		String url = "http://api.carservice.example:81/v32/CarWelfare/cardLists/";
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("numPerPage", "12");
		// The page sent comes from mPage; the next argument only decides the spinner check above.
		params.put("page", mPage+"");
		params.put("userId", mobileUser.id + "");
		Log.d(TAG, " 获取消费券列表参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ConsumerVoucherModel>>>(1, url,
				new TypeToken<JsonHolder<ArrayList<ConsumerVoucherModel>>>() {
				}, responseListener(),errorListener,params);
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<ConsumerVoucherModel>>> responseListener(){
		// Captured when the request is built, because mPage is incremented inside the callback;
		// with mPage 1 the response replaces the list and mPage becomes 2.
		final boolean isRefreshFromTop = 1==mPage;
		return new Response.Listener<JsonHolder<ArrayList<ConsumerVoucherModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<ConsumerVoucherModel>> response) {
				if (isRefreshFromTop){
					consumerList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				mPage++;
				if (response!= null&&response.data != null && response.data.size() != 0) {
					consumerList.addAll(response.data);
					// A short page marks the end: 5 items sets TheEnd, while exactly 12 sets Idle
					// so scrolling can load the next page.
					if (response.data.size() < 12){
						mListView.setState(LoadingFooter.State.TheEnd);
					}else{
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					// A null response, null data or an empty page also ends paging, although mPage
					// was still advanced.
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

}
