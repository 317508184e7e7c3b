/*
 * Shows a paged grid of used-car listings fetched by POST, either the general exhibition or, when
 * a brand/series code is selected, search results for it. Pulling from the top reloads page 1.
 * Pulling from the bottom asks for the next page until totalPage is reached. The page counters,
 * the active code, postUrl and one shared list (read live by the adapter) tie the request,
 * response and UI handlers together. initData relies on doBeforSetUI having created the list and
 * URL, and on initUi having fetched the grid. Tapping a car opens a web detail page with share
 * data. The back and left buttons first leave search mode before closing the screen.
 */
package com.fm1031.app.v3.discover.usedcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.v3.discover.activity.ActivityWeb;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.widget.autopage.PullToRefreshBase;
import com.fm1031.widget.autopage.PullToRefreshGridView;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UsedCarGalleryActivity extends MyActivity {
	public static final String TAG = "UsedCarGalleryActivity";
	
	@ViewInject(id = R.id.usedcar_gallery_lv)
	PullToRefreshGridView mPullRefreshListView;
	
	@ViewInject(id = R.id.more_layout)
	View moreLayout;

	@ViewInject(id = R.id.usedcarItem_loading_pb)
	ProgressBar proBar;
	
	@ViewInject(click = "btnClick", id = R.id.clickhere)
	TextView clickTv;
	
	/**
	 * Taken once at construction; the item click handler re-reads it after UserUtil.initUser so
	 * the ids sent use the current user.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private View footView;
	/**
	 * Singleton holding the brand/series picked on another screen; onResume reads its code and
	 * exitCurActivity clears it.
	 */
	private CarSearchSelect carSearchSelect = CarSearchSelect.getInstance();
	
	private List<UsedCarShow> usedcarList;
	private TextView tv_ClickHere;
	private boolean isFromPush = false;
	private boolean isVisibile = true;
	private boolean hasFootView = false;
	/**
	 * Non-null means search mode: it is sent as the "code" parameter, changes the empty-result
	 * toast and makes back return to the exhibition instead of closing.
	 */
	private String code;
	private String postUrl;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(4);
	private UsedCarLvAdapter usedCarAdapter;
	
	private GridView usedcarShowGv;
	/**
	 * totalPage comes from the last successful response; curPage is 1-based and is sent with
	 * pageSize as "page"/"pagesize".
	 */
	private int totalPage = 0;
	private int curPage = 1; // 初始为第一页
	private int pageSize = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usedcar_gallery_v);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// A top pull restarts at page 1 and hides the grid behind the progress bar; the
				// response then clears the list because curPage is 1.
				if (mPullRefreshListView.hasPullFromTop()) {
					curPage = 1;
					Log.i("test", "top");
					mPullRefreshListView.setVisibility(View.GONE);        //刷新时显示loading提示
					proBar.setVisibility(View.VISIBLE);
				} else {
					Log.i("test", "bottom");
					// Stops at the last page without a request: with totalPage 3, curPage 3 just
					// ends the refresh, while curPage 2 becomes 3 and is fetched.
					if(curPage >= totalPage) {
						mPullRefreshListView.onRefreshComplete();
				         return ;
					}
					curPage++;
				}
				
				getCurTypeData(UsedCarGalleryActivity.this.code, postUrl);
			}
		});
		
		usedcarShowGv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("UsedCarGalleryActivity", "-------onItemClick-------position:"+position);
				// Ignores positions past the list, such as a position not backed by list data.
				if(usedcarList.size() > position){
					final UsedCarShow ucs = usedcarList.get(position);
					if(ucs == null || ucs.brand == null) {
						return;
					}
					
					// Reloads the user so the uid, userId and mobile below reflect the current
					// login.
					UserUtil.initUser();
					mobileUser = MobileUser.getInstance();
					
					Intent it = new Intent(UsedCarGalleryActivity.this, ActivityWeb.class);
					ShareModel shareInfo = new ShareModel();
					shareInfo.dialogTitle = getString(R.string.dialogTitle);
					shareInfo.content = ucs.brand;
					HashMap<String, String> shareParams = AHttpParams.getInstance();
					shareParams.put("id", ucs.id + "");
					shareParams.put("uid",mobileUser.id + "");
					shareInfo.url = UrlProduce.getUrl("http://api.autohub.example:81/v32/SecondHandCar/SecondCarOnSellShare", shareParams);
					
					// For brand "X", prime_cost 12 and price 8 this gives "X原价12万，现8万出售，有要的么？【使用"
					// followed by the app name and the closing text.
					shareInfo.title = new StringBuilder().append(shareInfo.content).
									  append("原价").append(ucs.prime_cost).
									  append("万，现").append(ucs.price).
									  append("万出售，有要的么？【使用").
									  append(getResources().getString(R.string.app_name)).
									  append("，免费评估、买卖二手车】").toString();
					
					shareInfo.shareStr = new StringBuilder().append(shareInfo.title).append(shareInfo.url).toString();
					shareInfo.imgUrl = "http://media.autohub.example/get.php?id=" + ucs.pic;
					Log.i(TAG, "---url---:"+"http://www.autohub.example:81/public/upload//second_hand_car/c/"+ucs.pic);
					shareInfo.type = ShareHelper.ShareType.SHARE_URL;
					it.putExtra("shareInfo", shareInfo);
					
					it.putExtra("title", ucs.brand);
					HashMap<String, String> params = AHttpParams.getInstance();
					params.put("id", ucs.id + "");
					params.put("type", "1");
					params.put("userId", mobileUser.id + "");
					params.put("mobile", mobileUser.mobile);
					it.putExtra("cur_url", UrlProduce.getUrl("http://api.autohub.example:81/v32/SecondHandCar/SecondCarOnSell", params));
					it.putExtra("todo", 6);
					it.putExtra("userId", mobileUser.id);
					startActivity(it);
				}
			}
		});
		
		tv_ClickHere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the footer's clickhere view opens the purchase-intention screen.
				if(v.getId()==tv_ClickHere.getId()){
					Intent intent = new Intent(UsedCarGalleryActivity.this, PurchaseIntentionActivity.class);
					startActivity(intent);
				}
			}
		});
		
	}
	
	@Override
	public void initData() {
		super.initData();
		// The request goes out before the adapter exists; when exitCurActivity calls this again a
		// new adapter is bound over the same list object.
		getCurTypeData(code,postUrl);
		usedCarAdapter = new UsedCarLvAdapter(this, usedcarList);
		usedcarShowGv.setAdapter(usedCarAdapter);
	}
	
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			ToastFactory.toast(UsedCarGalleryActivity.this, R.string.net_data_error, "error");
			// Network errors share the rollback used when offline.
			resetAfterFailedLoad();
		}
	};
	
	/**
	 * Restores the grid, ends any pull, and steps curPage back so the next bottom pull retries the
	 * failed page: a failed page 3 leaves curPage at 2, and the next pull asks for 3 again. Page 1
	 * never drops below 1.
	 */
	private void resetAfterFailedLoad() {
		ViewUtils.setGone(true, proBar);
		mPullRefreshListView.setVisibility(View.VISIBLE);
		mPullRefreshListView.onRefreshComplete();
		if (curPage > 1) {
			curPage--;
		}
	}
	
	private void getCurTypeData(String carCode, String url) {
		// When offline no request is made and the page counter is rolled back as on an error.
		if(NetUtil.isConnected(this, null)){
			HashMap<String, String> params = AHttpParams.getInstance();
			
			params.put("page", curPage + "");
			params.put("pagesize", pageSize + "");
			// The code is added only in search mode; the exhibition request carries just paging.
			if(carCode != null){
				params.put("code", carCode);
			}
			
			Log.i(TAG, "获取二手车展厅-params:" + params);
			Log.i(TAG, "url:" + url);
			// 1 = POST
			getDataResponse = new NewGsonRequest<JsonHolder<List<UsedCarShow>>>(1, 
					url, new TypeToken<JsonHolder<List<UsedCarShow>>>() {}, responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(UsedCarGalleryActivity.this.getDataResponse);
			// The "more" layout is hidden while loading and shown again only when a search finds
			// nothing.
			moreLayout.setVisibility(View.GONE);
		} else {
			resetAfterFailedLoad();
		}
	}
	
	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("二手车展厅");
		navRightBtn.setText(R.string.ic_search);
		footView = getLayoutInflater().inflate(R.layout.load_complete_usedcar_hedge_ranking_search, null);
		// The footer view is inflated here only to reach its clickhere TextView.
		tv_ClickHere = (TextView) footView.findViewById(R.id.clickhere);
		// The grid inside the pull-to-refresh widget gets the adapter and the item click listener.
		usedcarShowGv = mPullRefreshListView.getRefreshableView();
	}
	
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		postUrl = "http://api.autohub.example:81/v32/SecondHandCar/Exhibition";
		// This one list instance is handed to the adapter, so responses must clear and append to
		// it rather than replace it.
		usedcarList = new LinkedList<UsedCarShow>();
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Intent intent = new Intent(UsedCarGalleryActivity.this, UsedCarBrandActivity.class);
		intent.putExtra("requestId", 2);
		startActivity(intent);
	}
	
	@Override
	public void btnClick(View v) {
		if(v == clickTv){
			Intent intent = new Intent(this, PurchaseIntentionActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen drops the code; onResume takes it again from CarSearchSelect, which
		// keeps the selection.
		isVisibile = false;
		if(code != null){
			hasFootView = true;
		}
		code = null;
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		isVisibile = true;
		MobclickAgent.onResume(this);
		super.onResume();
		// Each resume with a stored selection restarts at page 1 against the search URL, so
		// returning from the brand picker loads the new results.
		code = carSearchSelect.Brand_Series_code;
			Log.i(TAG,"---code---------------:"+code);
			if(carSearchSelect != null && code!=null && usedcarList!=null) {
				curPage=1;
				navTitleTv.setText(carSearchSelect.Brand_Series);
				postUrl = "http://api.autohub.example:81/v32/SecondHandCar/SearchSecondCar";
				mPullRefreshListView.setPullToRefreshEnabled(true);
		        getCurTypeData(code,postUrl);
			}
	}
	
	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}
	
	public void exitCurActivity() {
		// In search mode this clears the selection, restores the exhibition URL and title, and
		// reloads; otherwise the activity is closed through BaseApp.
		if(code!= null){
			code=null;
			carSearchSelect.clear();
			curPage = 1;
			postUrl = "http://api.autohub.example:81/v32/SecondHandCar/Exhibition";
			navTitleTv.setText("二手车展厅");
			initData();
		}else{
			BaseApp.exitActivity(TAG);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Read before exitCurActivity nulls the code: the key is consumed only when a search
			// was cleared; otherwise it still reaches super after the exit call.
			boolean searching = code != null;
			exitCurActivity();
			if (searching) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Response.Listener<JsonHolder<List<UsedCarShow>>> responseListener = new Response.Listener<JsonHolder<List<UsedCarShow>>>() {
		@Override
		public void onResponse(JsonHolder<List<UsedCarShow>> response) {
			Log.i(TAG, "response:" + response);
			ViewUtils.setGone(true, proBar);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			// Only state 200 counts as success; any other state or a null response leaves the list
			// and curPage unchanged.
			if(response != null && response.state == 200) {
				totalPage = response.totalPage;
				Log.i(TAG, "总页数：" + totalPage);
				// totalPage 0 means no results, with a different message in search mode; reaching
				// the last page shows a "loaded all" notice.
				if (totalPage == 0) {
					if (code == null) {
						ToastFactory.toast(UsedCarGalleryActivity.this, "暂无数据", "info");
					} else {
						ToastFactory.toast(UsedCarGalleryActivity.this, "没有你要的车型", "info");
						moreLayout.setVisibility(View.VISIBLE);
					}
				} else if (totalPage == curPage) {
					ToastFactory.toast(UsedCarGalleryActivity.this, "加载完毕", "info");
				}
				
				// Page 1 replaces the contents and later pages append: after pages 1 and 2 of size
				// 8 the grid holds up to 16 cars.
				if(curPage == 1) {
					usedcarList.clear();
				}
				
				if(response.data != null && response.data.size() > 0){
					usedcarList.addAll(response.data);
				}
				
				usedcarShowGv.setVisibility(View.VISIBLE);
				usedCarAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				mPullRefreshListView.onRefreshComplete();
				ToastFactory.toast(UsedCarGalleryActivity.this, "访问失败", "error");
			}
		}
	};
	
	/**
	 * Reads the activity's list directly, so notifyDataSetChanged is enough after the list
	 * changes.
	 */
	public class UsedCarLvAdapter extends BaseAdapter {
		private List<UsedCarShow> adapterList;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		public UsedCarLvAdapter(Context context, List<UsedCarShow> list) {
			this.adapterList = list;
		}

		@Override
		public int getCount() {
			return adapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions, not car ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("UsedCarGalleryActivity", "position:" + position);
			ViewHolder itemHolder;
			View view = convertView;
			// Recycled rows reuse the ViewHolder stored in the tag instead of inflating again.
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.usedcar_gallery_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.usedCarTitle = (TextView) view.findViewById(R.id.usedcar_name_tv);
				itemHolder.marketPrice = (TextView) view.findViewById(R.id.usedcar_price_tv);
				itemHolder.coverIv = (ImageView) view.findViewById(R.id.usedcar_iv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			
			UsedCarShow usedCar = adapterList.get(position);
			if(usedCar != null){
				itemHolder.usedCarTitle.setText(usedCar.brand + "");
				itemHolder.marketPrice.setText(usedCar.price + "");
				
				// With no picture, a null URI is displayed so a recycled row does not keep another
				// car's image.
				if(!StringUtil.empty(usedCar.pic)){
					String tmpImgUrl = "http://media.autohub.example/get.php?id=" + usedCar.pic;
					imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv, options, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.coverIv, options);
				}
			}
			
			return view;
		}
		
		private class ViewHolder {
			TextView usedCarTitle;
			TextView marketPrice;
			ImageView coverIv;
		}
	}
}
