/*
 * Shows a discover screen made of two parts: a grid of discover actions in the list header, and a
 * paged list of recommended items loaded from the server. The grid reads its entries from
 * DiscoverHelper through initHeadData, which copies them into actions and appends a fixed "更多"
 * entry. DiscoverHelper is given mHandler, so a LOAD_DATA_OVER message rebuilds actions and
 * redraws the grid. loadData posts one page request, and responseListenerSug appends the returned
 * rows to suggestInfos, which SuggestGoodAdapter renders. Taps on either part pick a target screen
 * or action from each item's type.
 */
package com.fm1031.app.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.v3.discover.shake.ShakeCheats;
import com.fm1031.app.v3.my.MipcaActivityCapture;
import com.fm1031.app.web.RecommendDetailWeb;
import com.fm1031.app.widget.BadgeView;
import com.fm1031.app.widget.ToastFactory;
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
 * The suppression covers the anonymous Handler subclass assigned to mHandler, which keeps a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class MerchantServerInternet extends AListActivity implements
		View.OnClickListener {
    public static final String TAG = MerchantServerInternet.class.getSimpleName();
    
	private GridView gridView;
	private DiscoverItemAdapter mAdapterds;
	/**
	 * Backs SuggestGoodAdapter. List view positions are one higher than indexes here, because the
	 * header takes position 0.
	 */
	private List<SuggestGoodModel> suggestInfos = new ArrayList<SuggestGoodModel>();
	/**
	 * The same list object DiscoverHelper returns. It is reassigned on every initHeadData call,
	 * and a grid click rewrites it in place before the helper saves.
	 */
	private List<DiscoverModel> discoverData;
	/**
	 * Holds discoverData plus the trailing "more" entry. The grid adapter wraps this exact
	 * instance, so it is only cleared and refilled, never replaced.
	 */
	private List<DiscoverModel> actions = new ArrayList<DiscoverModel>();
	private View headView;
	
    private MobileUser mobileUser = MobileUser.getInstance();

	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(1);
	public static final int CACHE_MERCHANT = 101;
	/**
	 * This is the only message code mHandler reacts to.
	 */
	public static final int LOAD_DATA_OVER = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v_internet);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initUi() {
		super.initUi();
	}

    @Override
    public void configListView() {
        // Adds 50dp of bottom padding to the list, converted to pixels for the screen density.
        mListView.setPadding(0, 0, 0, ScreenUtil.dip2px(this, 50));
    }

    @Override
    protected void setCurAdapter() {
        // SuggestGoodAdapter reads suggestInfos directly, so it sees rows added by
        // responseListenerSug once notifyDataSetChanged runs.
        mAdapter = new SuggestGoodAdapter();
    }

	@Override
	public void initData() {
		super.initData();

		navRightBtn.setText(R.string.ic_qcode);
		navTitleTv.setText("发现");

		navLeftBtn.setVisibility(View.GONE);
		// Re-reads the helper's data into actions, so the grid reflects whatever DiscoverHelper
		// holds at this point.
		initHeadData();

		// Registering mHandler lets the helper post LOAD_DATA_OVER later, which reloads actions
		// and redraws the grid.
		DiscoverHelper.getInstace().mHandler = mHandler;
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Intent it = new Intent(MerchantServerInternet.this, MipcaActivityCapture.class);
		startActivity(it);
	}

	@Override
	protected View initCurHeadView() {
		Log.i(TAG, "-----initHeadView-----");
		headView = getLayoutInflater().inflate(
				R.layout.tab_service_nojn_head_v_internet, null);
		gridView = (GridView) headView.findViewById(R.id.gridview);
		// Fills actions before the adapter is built around it. Later in-place changes then show up
		// after notifyDataSetChanged.
		initHeadData();
		mAdapterds = new DiscoverItemAdapter(this, R.layout.discover_item_v,
				actions);
		gridView.setAdapter(mAdapterds);
		return headView;

	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position < 1) {
					return;
				}
				// Shifts past the header. For example, tapping position 1 opens suggestInfos index
				// 0.
				SuggestGoodModel sgm = suggestInfos.get(position - 1);
				int orderId = sgm.id;
				String orderType = sgm.type;
				Intent intent = new Intent();
				
				// The string type picks the destination. Types 1 and 4 pass the id as a string
				// extra and types 2 and 3 as an int. Any other type returns without starting
				// anything.
				if (1 == StringUtil.toInt(orderType)) {
					intent.putExtra("suggestId", orderId + "");
					intent.setClass(MerchantServerInternet.this, ProductDetailsActivity.class);
				} else if (2 == StringUtil.toInt(orderType)) {
					intent.putExtra("id", orderId);
					intent.setClass(MerchantServerInternet.this, RadioActivityDetail.class);
				} else if (3 == StringUtil.toInt(orderType)) {
					intent.putExtra("id", orderId);
					intent.setClass(MerchantServerInternet.this, ShakeCheats.class);
				} else if (4 == StringUtil.toInt(orderType)) {
					intent.putExtra("businessId", orderId + "");
					intent.setClass(MerchantServerInternet.this, MerchantDetailsActivity.class);
				} else if (5 == StringUtil.toInt(orderType)) {
					intent.setClass(MerchantServerInternet.this, RecommendDetailWeb.class);
					intent.putExtra("cur_url", sgm.url);
					if (!StringUtil.empty(sgm.title)) {
						intent.putExtra("title", sgm.title);
					}
					
					ShareModel shareModel = new ShareModel();
					shareModel.title = sgm.title;
					
					// Builds the share link from sgm.shareUrl with the item id and the current
					// user's id as parameters.
					HashMap<String, String> urlParams = AHttpParams.getInstance();
					urlParams.put("id", sgm.id + "");
					urlParams.put("uid", MobileUser.getInstance().id + "");
					shareModel.url = UrlProduce.getUrl(sgm.shareUrl, urlParams);
					
					shareModel.content = shareModel.title;

					if (!StringUtil.empty(sgm.pic)) {
						shareModel.imgUrl = "http://media.service.example/get.php?id=" + sgm.pic;
					}

					// The share text is the title followed directly by the share URL.
					shareModel.shareStr = shareModel.content + shareModel.url;
					shareModel.type = ShareHelper.ShareType.SHARE_URL;
					
					intent.putExtra("shareModel", shareModel);
				} else {
					return;
				}
				
				startActivity(intent);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only entries that carry a newTag clear their badge and persist that change.
				// Every tap still runs the entry's action below.
				if (!StringUtil.empty(actions.get(position).newTag)) {
					actions.get(position).isNew = false;
					actions.get(position).newTag = null;
					mAdapterds.notifyDataSetChanged();
					
					discoverData.clear();
					// Copies the first seven actions back into discoverData. This leaves out the
					// "more" entry, which sits at index 7 when the helper supplies seven items.
					discoverData.addAll(actions.subList(0, 7));
					((MainActivity) getParent()).updateServiceRedHint();
					// Persists the cleared new-flag through the helper after discoverData has been
					// rewritten.
					DiscoverHelper.getInstace().saveData();
				}

				DiscoverActionHelper.doDiscoverAction(MerchantServerInternet.this,
						actions.get(position));
			}

		});
	}

	private void initHeadData() {
		// When the helper returns null, actions keeps its previous contents and no "more" entry is
		// added.
		discoverData = DiscoverHelper.getInstace().getDiscoverData();
		Log.e(TAG, "---initHeadData----discoverData:" + discoverData);
		if (discoverData != null) {
			actions.clear();
			actions.addAll(discoverData);
			// The "more" entry is type 2 with url "more". The grid draws it at index 7 with a
			// local icon instead of a loaded image.
			DiscoverModel infoModel = new DiscoverModel();
			infoModel.describe = "";
			infoModel.icon = "";
			infoModel.id = "";
			infoModel.name = "更多";
			infoModel.type = 2;
			infoModel.url = "more";
			
			actions.add(infoModel);
		}
	}

	class SuggestGoodAdapter extends BaseAdapter {
	    
	    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
        
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
            ViewHolder itemHolder = null;
            // Inflates a row and caches its views in a ViewHolder tag only when there is no
            // recycled view. Recycled rows reuse the cached holder.
            if (view == null)
            {
            	view = getLayoutInflater().inflate(R.layout.suggest_good_item_v, parent, false);
            	itemHolder = new ViewHolder();
            	view.setTag(itemHolder); 

            	itemHolder.imageCover = (ImageView) view.findViewById(R.id.cover_iv);
                itemHolder.txtTitle = (TextView) view.findViewById(R.id.title_tv);
                
                itemHolder.leftTagTv = (TextView) view.findViewById(R.id.left_tag_tv);
                itemHolder.arg1Tv = (TextView) view.findViewById(R.id.arg1_tv);
                itemHolder.arg2Tv = (TextView) view.findViewById(R.id.arg2_tv);
                
            }else{
            	itemHolder = (ViewHolder)view.getTag();
            }
            
			SuggestGoodModel sgm = suggestInfos.get(position);
			if (sgm != null) {
				itemHolder.txtTitle.setText(sgm.title);
				
				// The colour is set on every bind because recycled rows may carry state from an
				// earlier item.
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.v3_font_red));
				itemHolder.arg1Tv.setText(sgm.arg1);
				
				// Only type 1 shows both prices with the "车友价:" label. Types 2 to 5 show a source
				// label and hide both price fields.
				if (1 == StringUtil.toInt(sgm.type)) {
					itemHolder.arg1Tv.setVisibility(View.VISIBLE);
					itemHolder.arg2Tv.setVisibility(View.VISIBLE);
					itemHolder.arg1Tv.setText("￥" + sgm.arg1);
					itemHolder.leftTagTv.setText("车友价:");
					itemHolder.arg2Tv.setText("￥" + sgm.arg2);
				} else if (2 == StringUtil.toInt(sgm.type)) {
				    itemHolder.leftTagTv.setText("来源：电台活动");
				    itemHolder.arg1Tv.setVisibility(View.GONE);
				    itemHolder.arg2Tv.setVisibility(View.GONE);
				} else if (3 == StringUtil.toInt(sgm.type)) {
				    itemHolder.leftTagTv.setText("来源：摇一摇");
				    itemHolder.arg1Tv.setVisibility(View.GONE);
				    itemHolder.arg2Tv.setVisibility(View.GONE);
				} else if (4 == StringUtil.toInt(sgm.type)) {
				    itemHolder.leftTagTv.setText("来源：特约商户");
				    itemHolder.arg1Tv.setVisibility(View.GONE);
				    itemHolder.arg2Tv.setVisibility(View.GONE);
				} else if (5 == StringUtil.toInt(sgm.type)) {
				    itemHolder.leftTagTv.setText("来源：精彩推荐");
				    itemHolder.arg1Tv.setVisibility(View.GONE);
				    itemHolder.arg2Tv.setVisibility(View.GONE);
				}
				
				// setFlags replaces the paint's flags with exactly strike-through and anti-alias
				// whenever arg2Tv holds text.
				if (!TextUtils.isEmpty(itemHolder.arg2Tv.getText())) {
					itemHolder.arg2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG); 
				}
				
				// When there is no picture, null is passed so the loader replaces any image left
				// over from a recycled row.
				if (!StringUtil.empty(sgm.pic)) {
					imageLoader.displayImage(ImageHelper.getThumbImageUrl(sgm.pic), itemHolder.imageCover, options, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.imageCover, options);
				}

			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the model. The click handlers read suggestInfos
			// directly.
			return position;
		}

		@Override
		public int getCount() {
			return suggestInfos.size();
		}
		
		public class ViewHolder {
            
            ImageView imageCover;
            TextView txtTitle;
            
            TextView leftTagTv;
            TextView arg1Tv;
            TextView arg2Tv;
        }

	}

	@Override
	protected void loadData(int next) {
		// The pull-to-refresh spinner is forced on only for page 1 and only if it is not already
		// showing.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("page", next + "");
		
		Log.d(TAG, " 参数:" + params.toString());
		NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>> request = new NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>>(
				1, "http://api.service.example:81/v32/Index/Recommend",
				new TypeToken<JsonHolder<ArrayList<SuggestGoodModel>>>() {
				}, responseListenerSug(), errorListener, params);
		request.setShouldCache(false);
		request.setTag(1001);
		AHttp.getRequestQueue().add(request);

	}

	private Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>> responseListenerSug() {
		// Captured from mPage, not from next, when the request is built. A response to a page-1
		// request therefore clears the old rows before appending.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SuggestGoodModel>> response) {
			    
			    if (isRefreshFromTop) {
			        suggestInfos.clear();
			        mSwipeLayout.setRefreshing(false);
                }
				// mPage advances on every response, including empty or failed ones.
				mPage ++ ;
				
				Log.i(TAG, String.valueOf(response));
				// A null response, null data or an empty page ends paging. The toast shows the
				// server message, or a stock failure string when there is none.
				if (response == null || response.data == null || response.data.size() == 0) {
				    
				    mListView.setState(LoadingFooter.State.TheEnd);
				    String s = response == null || StringUtil.emptyAll(response.msg) 
				            ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory.toast(MerchantServerInternet.this, s, "failed", false);
				} else {
				    suggestInfos.addAll(response.data);
				    
				    // A page with fewer than 12 rows is treated as the last. For example, 12 rows
				    // leave the footer Idle so another page can load, while 5 rows set it to
				    // TheEnd.
				    if (response.data.size() < 12) {
                        mListView.setState(LoadingFooter.State.TheEnd);
				    } else {
				        mListView.setState(LoadingFooter.State.Idle);
				    }
				}
				
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onClick(View v) {
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_OVER:
				// Rebuilds actions from the helper before redrawing, so the grid adapter sees the
				// new entries.
				initHeadData();
				mAdapterds.notifyDataSetChanged();
				break;

			}
		};
	};

	public class DiscoverItemAdapter extends ArrayAdapter<DiscoverModel> {

		/**
		 * Layout id inflated for each new grid cell.
		 */
		private int resourceId;

		/**
		 * 用户载入时缓存 ViewHolder中的所有View的引用
		 * 
		 */
		public class ViewHolders {
			ImageView imageCover;
			TextView txtName;
			TextView mliTagTv;

			BadgeView badgeView;
		}

		public DiscoverItemAdapter(Context context, int resource,
				List<DiscoverModel> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolders itemHolder = null;

			if (view == null) {
				// Inflated without a parent, so the layout's root layout parameters are not
				// applied against the grid.
				view = getLayoutInflater().inflate(resourceId, null);

				itemHolder = new ViewHolders();
				view.setTag(itemHolder);
				itemHolder.imageCover = (ImageView) view
						.findViewById(R.id.action_cover_iv);
				itemHolder.txtName = (TextView) view
						.findViewById(R.id.action_name_tv);
				itemHolder.mliTagTv = (TextView) view.findViewById(R.id.mli_tag_tv);
				
			} else {
				itemHolder = (ViewHolders) view.getTag();
			}

			DiscoverModel action = getItem(position);
			// Index 7 is reserved for the "more" cell. Other cells load their icon, or pass null
			// to clear a recycled image.
			if (action != null && position != 7) {
				if (!StringUtil.empty(action.icon)) {
					imageLoader.displayImage(
							ImageHelper.getThumbImageUrl(action.icon), itemHolder.imageCover,
							carLogoOptions, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.imageCover, carLogoOptions);
				}

				itemHolder.txtName.setText(action.name);
			}
			
			// the last cell is the "more" entry
			if (action != null && position == 7) {
			    itemHolder.imageCover.setImageResource(R.drawable.merchant_more_ic);
				itemHolder.txtName.setText(action.name);
			}
			
			// Shows the new-tag drawable and highlight colour only when isNew is set and newTag is
			// non-empty. Otherwise both are reset, because the cell may be recycled from a tagged
			// entry.
			if (action.isNew && !StringUtil.empty(action.newTag)) {
			    itemHolder.txtName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.discover_tag_drawable, 0, 0, 0);
			    itemHolder.txtName.setTextColor(getResources().getColor(R.color.v3_font_jacinth));
			} else {
			    itemHolder.txtName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			    itemHolder.txtName.setTextColor(getResources().getColor(R.color.v3_font_w_content));
			}

			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list shared with the grid adapter once the activity is torn down.
		actions.clear();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isC = false;
		// A Back key-down goes to ExitDoubleClick's double-press handling and is consumed. Every
		// other key goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
			isC = true;
		} 

		if (isC) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
