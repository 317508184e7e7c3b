/*
 * Shows a paged list of merchants near the device, loading further pages as the list asks for
 * them. loadData posts the page counter and the current coordinates. The listener from
 * responseListener adds the returned items to the list shown by ServiceBusinessShopAdapter,
 * advances mPage, and sets the footer to show whether more may follow. Tapping a row opens
 * MerchantDetailsActivity with that merchant's id.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.adapter.ServiceBusinessShopAdapter;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ServiceBusinessInfoModel;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MerchantMoreList extends AListActivity {

	public static final String TAG = "MerchantMoreList";
   	private static final int PAGE_SIZE=15;

	/**
	 * Backing list shared with the adapter; the response listener changes it and then notifies the
	 * adapter.
	 */
	private List<ServiceBusinessInfoModel> serviceBusinessInfo = new LinkedList<ServiceBusinessInfoModel>();

	MobileUser mobileUser =MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v); 
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
	}

	@Override
	public void initUi() {
		super.initUi();	
		
	}
	
	@Override
	protected void setCurAdapter() {
		mAdapter = new ServiceBusinessShopAdapter(this, serviceBusinessInfo);
  	    ((ServiceBusinessShopAdapter)mAdapter).setImageLoadOption(ImageDisplayOptionFactory.getInstance(2));		
	}
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("认证商户");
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

				// List positions run one ahead of indices into serviceBusinessInfo, so position 0
				// is ignored and position 3 opens item 2.
				if (position < 1) {
					return;
				}
				 Intent it = new Intent(MerchantMoreList.this, MerchantDetailsActivity.class);
			 	 it.putExtra("businessId", serviceBusinessInfo.get(position-1).id);
			 	 startActivity(it);
				
			}
		});
		
		
	}
	@Override
	protected void loadData(int pageNum) {

		// 当下拉刷新默认刷新的时候不需要设置刷新状态
		if (!mSwipeLayout.isRefreshing()) {
			// 如果上滑加载更多不需要设置刷新状态,只显示底部
			if (1 == pageNum) {
				mSwipeLayout.setRefreshing(true);
			}
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent is mPage, not pageNum; pageNum only decides whether the spinner is turned
		// on.
		params.put("page", mPage + "");
		params.put("longitude", LocationUtil.getLongitude(this)+"");
		params.put("latitude", LocationUtil.getLatitude(this)+"");

		
		Log.d(TAG," 列表参数:"+params.toString());
		
		getDataResponse = new NewGsonRequest<>(1,
				"http://api.carservice.example:81/v32/Service/Business", new TypeToken<JsonHolder<ArrayList<ServiceBusinessInfoModel>>>(){},
	    		responseListener(), errorListener,params);	
		
    	getDataResponse.setShouldCache(false);
    	getDataResponse.setTag(1001);
    	
		
		AHttp.getRequestQueue().add(getDataResponse);

	}
 
	public void initGetDate() {
		
	}
 
	
		
 
 	
 	private Response.Listener<JsonHolder<ArrayList<ServiceBusinessInfoModel>>> responseListener(){
		// Captured when the listener is built alongside the request, so the response is handled
		// according to the page that was requested, even after mPage changes.
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<ArrayList<ServiceBusinessInfoModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<ServiceBusinessInfoModel>> response) {
    			//隐藏刷新
    		 	if(isRefreshFromTop){
 	    			// A first-page response replaces the list rather than appending to it, so a
 	    			// refresh drops earlier rows.
 	    			serviceBusinessInfo.clear();
 	    			mSwipeLayout.setRefreshing(false);
 	    		}
     		 	
     		 	Log.i(TAG,String.valueOf(response));

    		 	// mPage advances on every response, empty ones included, so the next loadData
    		 	// requests the following page.
    		 	mPage++;
 	    		// A null response, null data or an empty page marks the end without adding any
 	    		// items.
 	    		if(null==response||null==response.data||response.data.size()==0){
 	    			mListView.setState(LoadingFooter.State.TheEnd);
     		 	}else{
     		 		serviceBusinessInfo.addAll(response.data);
 	    			// A short page ends the list. With PAGE_SIZE 15, a reply of 7 items sets
 	    			// TheEnd, while 15 items leave the footer idle for another load.
 	    			if (response.data.size() < PAGE_SIZE) {// 不够15条数据
 	    				mListView.setState(LoadingFooter.State.TheEnd);
 	    			} else {// 够15条
 	    				mListView.setState(LoadingFooter.State.Idle);
 	    			}
 	    		}
	    		
	    		mAdapter.notifyDataSetChanged();
				
			}
			
		};
		
	}
}
