/*
 * Loads the signed-in user's prizes page by page into a list. loadData(page) posts userId, page
 * and pagesize. The listener made for page 1 clears the old items and stops the refresh spinner.
 * Each listener then appends the returned prizes, increments mPage and sets the footer to TheEnd
 * when the page is empty or short, and to Idle otherwise. GoodsAdapter reads goodsList directly,
 * so each change to the list is followed by notifyDataSetChanged. A tap shifts the position by one
 * and passes that prize's id to ShakeCheats.
 */
package com.fm1031.app.v3.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShakePrize;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.shake.ShakeCheats;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的奖品：the prizes the signed-in user has won (ShakeOff/My), paged. Opening the list clears
 * the "my prize" red dot of MyCenter; a tap opens the prize's detail (ShakeCheats).
 */
public class GoodsList extends AListActivity {
	public static final String TAG = "GoodsList";
	/**
	 * Sent as pagesize; a page with fewer items than this marks the end of the list.
	 */
	public static final int PAGE_SIZE = 12;

	/**
	 * Backing data of GoodsAdapter; only the response listener changes it.
	 */
	private ArrayList<ShakePrize> goodsList = new ArrayList<ShakePrize>();
	private MobileUser user = MobileUser.getInstance();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		UserUtil.initUser();
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new GoodsAdapter();
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("我的奖品");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the list's empty header.
				int index = position - 1;
				// Position 0, and any row past the last loaded prize, is ignored.
				if (index < 0 || index >= goodsList.size()) {
					return;
				}
				Intent it = new Intent(GoodsList.this, ShakeCheats.class);
				it.putExtra("id", goodsList.get(index).id);
				startActivity(it);
			}
		});
	}

	@Override
	protected void loadData(int page) {
		// Pull-to-refresh already shows the spinner. A page-1 load started any other way turns it
		// on here; later pages never do.
		if (!mSwipeLayout.isRefreshing() && 1 == page) {
			mSwipeLayout.setRefreshing(true);
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", user.id + "");
		params.put("page", page + "");
		params.put("pagesize", PAGE_SIZE + "");
		Log.d(TAG, " 我的奖品参数:" + params.toString());
		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ShakePrize>>>(1,
				"http://api.shake-radio.example:81/v32/ShakeOff/My",
				new TypeToken<JsonHolder<ArrayList<ShakePrize>>>() {
				}, responseListener(page == 1), errorListener, params);
		// Not cached, so a refresh always fetches the current prizes.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Builds one listener per request. With isRefreshFromTop, the old items are dropped only when
	 * the answer arrives, so they stay on screen while reloading. Example: page 1 returns 12
	 * items, so the list holds 12 and the footer is Idle. Page 2 then returns 5, so the list holds
	 * 17 and the footer is TheEnd.
	 */
	private Response.Listener<JsonHolder<ArrayList<ShakePrize>>> responseListener(final boolean isRefreshFromTop) {
		return new Response.Listener<JsonHolder<ArrayList<ShakePrize>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<ShakePrize>> response) {
				if (isRefreshFromTop) {
					goodsList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Any answer with state 200 clears the dot, even one with no prizes.
				if (response != null && response.state == 200) {
					// The prizes are seen now: the red dot goes.
					RedHint.getInstance().isMyGoodShow = false;
				}
				// A failed or empty answer ends paging. On a page-1 refresh the list was already
				// cleared above, so it then shows empty.
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					mPage++;
					goodsList.addAll(response.data);
					// 12 items keep the footer Idle so the next page can load; 11 or fewer set
					// TheEnd.
					mListView.setState(response.data.size() < PAGE_SIZE ? LoadingFooter.State.TheEnd
							: LoadingFooter.State.Idle);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	private class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused. The holder keeps the four views from the first inflation, and every
			// field is set on each call, so a reused row shows no old data.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.goods_list_item_v, null);
				holder = new ViewHolder();
				holder.coverIv = (ImageView) convertView.findViewById(R.id.gli_cover_iv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.gli_name_tv);
				holder.sponsorTv = (TextView) convertView.findViewById(R.id.gli_sponsor_tv);
				holder.countTv = (TextView) convertView.findViewById(R.id.gli_count_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShakePrize prize = goodsList.get(position);
			holder.nameTv.setText(prize.name);
			// A missing sponsor leaves only the "[赞助商]" prefix.
			holder.sponsorTv.setText("[赞助商]" + StringUtil.getRealStr(prize.sponsor, ""));
			holder.countTv.setText("数量：" + prize.number);
			// pic is an id appended to the media server's get.php address. Rows without one get
			// the gray placeholder, which also replaces any image left in a reused row.
			if (!StringUtil.empty(prize.pic)) {
				imageLoader.displayImage("http://media.appserver.example/get.php?id=" + prize.pic,
						holder.coverIv, ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_BUSINESS));
			} else {
				holder.coverIv.setImageResource(R.drawable.default_gray_img_drawable);
			}
			return convertView;
		}
	}

	/**
	 * Views of one prize row, stored as that row's tag.
	 */
	static class ViewHolder {
		ImageView coverIv;
		TextView nameTv;
		TextView sponsorTv;
		TextView countTv;
	}
}
