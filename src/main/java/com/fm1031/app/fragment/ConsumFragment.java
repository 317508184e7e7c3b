/*
 * Shows the current user's consumption vouchers in a paged list and opens a product detail screen
 * when a row is tapped. loadData posts a request for page mPage. The listener it creates then adds
 * the results to consumerList, moves mPage on and sets the footer to the end state or the idle
 * state. PrizeLvAdapter draws each row from consumerList, and setConsumeNo formats the voucher
 * numbers in each row.
 */
package com.fm1031.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListFragment;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.model.ConsumerVoucherModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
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

public class ConsumFragment extends AListFragment {
	public final String TAG = "ConsumFragment";
	public static final String STATUS_OK = "1";
	public static final String STATUS_NO = "0";
	/**
	 * Each request asks for this many rows, and a reply shorter than this is taken as the last
	 * page.
	 */
	private final int PAGE_SIZE = 15;
	private MobileUser mobileUser = MobileUser.getInstance();
	private List<ConsumerVoucherModel> consumerList = new ArrayList<ConsumerVoucherModel>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(view);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		this.mAdapter = new PrizeLvAdapter();
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "position:" + position);
				UserUtil.initUser();
				// positions are shifted by one header row; ignore header and footer taps
				if (position < 1 || position > consumerList.size()) {
					return;
				}
				ConsumerVoucherModel model = null;
				if (consumerList.size() >= position) {
					// The list index is the list position minus one, for the header row. The
					// model's status, id and goods id go to the detail screen as extras, tagged
					// with this fragment as the source.
					model = consumerList.get(position - 1);
				}
				String status = consumerList.get(position - 1).status;
				String idCord = consumerList.get(position - 1).id;
				String suggestId = consumerList.get(position - 1).goodsId;

				Intent intent = new Intent();
				intent.putExtra("idCord", idCord);
				intent.putExtra("suggestId", suggestId);
				intent.putExtra("buyStatus", status);
				intent.putExtra("fromWhere", "ConsumFragment");
				intent.setClass(getActivity(), ProductDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void loadData(int next) {
		// next only decides whether the top refresh spinner is shown. The page actually asked for
		// is mPage, which the response listener moves forward.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("numPerPage", PAGE_SIZE + "");
		params.put("page", mPage + "");
		params.put("userId", mobileUser.id + "");
		Log.d(TAG, " 获取活跃车友参数:" + params.toString());
		this.getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ConsumerVoucherModel>>>(
				1, "http://api.app.example:81/v32/CarWelfare/cardLists/",
				new TypeToken<JsonHolder<ArrayList<ConsumerVoucherModel>>>() {
				}, responseListener(), errorListener, params);
		this.getDataResponse.setTag(1002);
		this.getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<ConsumerVoucherModel>>> responseListener() {
		// This is read when the request is built, not when the reply comes in, so only a reply to
		// a page-1 request clears the list and stops the spinner.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<ConsumerVoucherModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<ConsumerVoucherModel>> response) {
				if (isRefreshFromTop) {
					consumerList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage goes up even for an empty or null reply, and the footer is then set to the
				// end state, which marks the list as finished.
				mPage++;
				if (response == null || null == response.data || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					consumerList.addAll(response.data);
					// For example, with 15 rows per page, a reply of 15 rows leaves the footer
					// idle so more can load, while a reply of 9 rows ends the list.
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
	 * Splits the string on commas and breaks each number into groups of four characters, with
	 * spaces between groups and ", " between numbers. For example, "123456789,ab" becomes "券号:1234
	 * 5678 9, ab".
	 */
	public void setConsumeNo(TextView consumerNo, String card_no) {
		String[] cardNos = card_no.split(",");
		StringBuilder sb = new StringBuilder();
		if (cardNos.length > 0) {
			for (int i = 0; i < cardNos.length; i++) {
				// (length + 3) / 4 rounds the group count up, so 9 characters give 3 groups, and
				// the last group is cut at the end of the string.
				for (int j = 0; j < (cardNos[i].length() + 3) / 4; j++) {
					sb.append(cardNos[i].substring(j * 4, Math.min(j * 4 + 4, cardNos[i].length())));
					// A space is added only when more characters follow, so no number ends with a
					// trailing space.
					if ((j * 4 + 4) < cardNos[i].length()) {
						sb.append(" ");
					}
				}
				if (i < cardNos.length - 1) {
					sb.append(", ");
				}
			}
			consumerNo.setText("券号:" + sb.toString());
		}
	}

	/**
	 * Rows are indexed directly into consumerList here, with no header offset, and a ViewHolder is
	 * stored in the view's tag so that recycled rows skip findViewById.
	 */
	public class PrizeLvAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getCount() {
			return consumerList.size();
		}

		@Override
		public Object getItem(int position) {
			return consumerList.get(position);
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
				view = getActivity().getLayoutInflater().inflate(R.layout.consumer_voucher_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.coverIv = (ImageView) view.findViewById(R.id.pic_iv);
				itemHolder.titleTv = (TextView) view.findViewById(R.id.title_tv);
				itemHolder.numberTv = (TextView) view.findViewById(R.id.number_tv);
				itemHolder.statusTv = (TextView) view.findViewById(R.id.status_tv);
				itemHolder.dateTv = (TextView) view.findViewById(R.id.date_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			ConsumerVoucherModel consumerVM = consumerList.get(position);
			// A null entry returns the view as it is, so a recycled row keeps whatever it showed
			// before.
			if (null == consumerVM) {
				return view;
			}
			Log.i(TAG, "prize:" + consumerVM.toString());
			itemHolder.titleTv.setText(consumerVM.title + "");
			setConsumeNo(itemHolder.numberTv, consumerVM.cardNo);
			// Only status "1" shows as consumed; "0", null and any other value show as not
			// consumed, in the red color.
			if (STATUS_OK.equals(consumerVM.status)) {
				itemHolder.statusTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				itemHolder.statusTv.setText("已消费");
			} else {
				itemHolder.statusTv.setTextColor(getResources().getColor(R.color.v3_font_red));
				itemHolder.statusTv.setText("未消费");
			}
			itemHolder.dateTv.setText("有效期至" + consumerVM.endTime);

			// A non-empty pic is used as an id in the image URL; an empty one passes null to the
			// loader together with the same display options.
			if (!StringUtil.empty(consumerVM.pic)) {
				String tmpImgUrl = "http://media.app.example/get.php?id=" + consumerVM.pic;
				imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv, options, animateFirstListener);
			} else {
				imageLoader.displayImage(null, itemHolder.coverIv, options);
			}
			return view;
		}

		private class ViewHolder {
			ImageView coverIv;
			TextView titleTv;
			TextView numberTv;
			TextView statusTv;
			TextView dateTv;
		}
	}
}
