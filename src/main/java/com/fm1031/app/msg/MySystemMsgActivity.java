/*
 * Shows a paged list of system notices for the current mobile user, fetched from a server
 * endpoint, and opens detail screens when an entry is tapped. loadData posts the page size, the
 * page counter and the user id. The listener built by responseListener appends the results to
 * payNoticeList, advances mPage and sets the footer state, and the inner adapter renders each
 * notice with a layout chosen by its type. A tap opens an activity detail when the notice carries
 * an activity id, then asks the server for the order status. The reply stores status and posts a
 * message to the handler, which uses status and reservaId to pick an order screen. Both the back
 * key and the left nav button leave through exit.
 */
package com.fm1031.app.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.merchant.MerchantOrderAppraisalActivity;
import com.fm1031.app.merchant.MerchantOrderPayActivity;
import com.fm1031.app.merchant.MerchantOrderReservaActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemNotice;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 系统消息页面
 */
public class MySystemMsgActivity extends AListActivity {
	/**
	 * Tag used for every log line in this screen.
	 */
	public static final String TAG = "MySystemMsgActivity";
	/*** 页码数量 */
	private static final int PAGE_SIZE = 15;
	/**
	 * What-code that the status reply posts to handler; the handler's switch matches on it.
	 */
	private static final int SYSTEM_STATUS = 1;
	/**
	 * Order status from the latest OrderStatus reply. It is written in the response callback and
	 * read by handler, where 1 opens the reservation screen, 2 the pay screen and 3 the appraisal
	 * screen; any other value opens nothing.
	 */
	int status;
	/**
	 * Backing list for the adapter, shared by the response listener, the click listener and the
	 * adapter. It is cleared only when a reply to a first-page request arrives.
	 */
	private List<SystemNotice> payNoticeList = new LinkedList<SystemNotice>();
	/**
	 * Reread in loadData so each request carries the id of the user signed in at that moment.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Order id of the last tapped notice. The handler reads it when the status reply is handled.
	 */
	private String reservaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	public void initData() {
		super.initData();
		// Titles the bar and hides the right nav button, which this screen gives no action.
		navTitleTv.setText("系统通知");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void setCurAdapter() {
		// Fills the base class's mAdapter with the adapter that reads payNoticeList.
		mAdapter = new MsgPayLvAdapter();
	}

	@Override
	public void configListView() {
		mListView.setDividerHeight(0);//分割线
	}

	/**
	 * Shows the swipe spinner only for page 1, and only when it is not already spinning, so a
	 * pull-to-refresh already in progress is left alone. The request sends the mPage field; the
	 * page argument only drives the spinner check and the log.
	 */
	@Override
	protected void loadData(int page) {
		if (!mSwipeLayout.isRefreshing()) {
			if (1 == page) {
				mSwipeLayout.setRefreshing(true);
			}
		}
		Log.e(TAG, "当前页码：" + page);
		mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "" + PAGE_SIZE);
		params.put("page", "" + mPage);
		params.put("userId", "" + mobileUser.id);
		Log.e(TAG, " 获取系统通知参数:" + params.toString());
		// Uses method code 1, the same as getType. The TypeToken tells the request to parse the
		// body into a JsonHolder wrapping a list of SystemNotice.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SystemNotice>>>(
				1,
				"http://api.app.example:81/v32/SystemNotice/Lists",
				new TypeToken<JsonHolder<ArrayList<SystemNotice>>>() {
				}, responseListener(), errorListener, params);
		// Caching is off, so each page is fetched fresh. Tag 1001 is also used by getType, so
		// cancelling by that tag would drop both kinds of request.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		// Queued asynchronously; the result comes back through responseListener or errorListener.
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * isRefreshFromTop is captured when loadData builds the request, not when the reply arrives,
	 * because mPage changes inside the callback. For example, a page-1 request captures true; its
	 * reply clears the list and sets mPage to 2, so the next load-more request captures false and
	 * appends.
	 */
	private Response.Listener<JsonHolder<ArrayList<SystemNotice>>> responseListener() {
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SystemNotice>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SystemNotice>> response) {
				if (isRefreshFromTop) {
					payNoticeList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every successful reply, including empty ones.
				mPage++;
				if (response != null && response.data != null
						&& response.data.size() != 0) {
					payNoticeList.addAll(response.data);
					// A page shorter than PAGE_SIZE marks the last page: 15 rows leaves the footer
					// Idle for more loading, while 9 rows sets TheEnd. Null or empty data also
					// sets TheEnd.
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				// Notified after all list changes so the adapter's count matches the list.
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index position-1 is used, so position 0 is skipped. The size check keeps
				// position-1 in range: with 15 notices, position 15 reads index 14 and position 16
				// does nothing.
				if (position > 0 && payNoticeList.size() >= position) {
					SystemNotice sysNotice = payNoticeList.get(position - 1);
					// activityId is turned into text before the emptiness check; the raw value is
					// what goes into the extra.
					if (!StringUtil.emptyAll(sysNotice.activityId + "")) {
						Intent it = new Intent(MySystemMsgActivity.this,
								RadioActivityDetail.class);
						it.putExtra("id", sysNotice.activityId);
						startActivity(it);
					}
					// The status lookup runs even when an activity detail was just opened, so one
					// tap can open two screens. reservaId is set right after the request is
					// queued, and the handler reads it only once the reply is handled.
					getType(sysNotice.orderId);
					reservaId = sysNotice.orderId;
				}
			}
		});
	}

	/**
	 * 根据orderId 获取status
	 * 
	 * @param id
	 */
	private void getType(String id) {
		// Posts the order id to the status endpoint. Only a reply with state 200 stores
		// data.status and posts SYSTEM_STATUS. Other states and errors end silently, so the tap
		// then leads to no order screen.
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id", "" + id);
		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<SystemNotice>>(
				1, "http://api.app.example:81/v32/BusinessOrder/OrderStatus",
				new TypeToken<JsonHolder<SystemNotice>>() {
				}, new Response.Listener<JsonHolder<SystemNotice>>() {
					@Override
					public void onResponse(JsonHolder<SystemNotice> response) {
						Log.i(TAG, "----onResponse---:" + response);
						if (response != null && 200 == response.state) {
							// With state 200, response.data is read without a null check.
							status = response.data.status;
							// Hands off to the handler, so navigation happens in handleMessage
							// using both status and reservaId.
							handler.sendEmptyMessage(SYSTEM_STATUS);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		// Uses the same tag 1001 as the list requests.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Maps each notice to one of eight row layouts by its type. It reuses recycled row views
	 * through holders stored under a separate tag id for each layout.
	 */
	public class MsgPayLvAdapter extends BaseAdapter {
		/** 系统通知 */
		public static final int VALUE_LEFT_NS = 0;
		/** 活动通知 */
		public static final int VALUE_LEFT_NA = 1;
		/** 付款通知 */
		public static final int VALUE_LEFT_PN = 2;
		/** 金额状态通知 */
		public static final int VALUE_TIME_PC = 3;
		/** 退款通知 */
		public static final int VALUE_LEFT_REFOUD = 4;
		/** 预约订单系统消息通知 **/
		public static final int VALUE_LEFT_RESERVA = 5;
		/** 付款订单系统消息通知 **/
		public static final int VALUE_LEFT_PAY = 6;
		/** 评价订单系统消息通知 **/
		public static final int VALUE_LEFT_APPRAISAL = 7;

		public static final String VALUE = "value";

		public static final String KEY = "key";

		/**
		 * Cached views for plain system-notice rows.
		 */
		private class ViewHolderNS {
			RelativeLayout itemNS;
			TextView namsg;
			TextView natimes;
		}

		private class ViewHolderNA {
			RelativeLayout itemNA;
			TextView namsg;
			TextView natimes;
		}

		/**
		 * Shared by payment-notice rows and refund rows; title and timeHave are filled only for
		 * refund rows.
		 */
		private class ViewHolderPN {
			RelativeLayout itemPN;
			TextView succsseInfo;
			TextView itemValue;
			TextView consumerNo;
			TextView valid;
			TextView times;
			TextView title;// 退款信息
			TextView timeHave;
		}

		// 预约交易系统通知
		private class ViewHolderRESERVA {
			RelativeLayout itemRESERVA;
			TextView succsseInfo;
			TextView valid;
			TextView times;
			TextView itemValue;
			TextView consumerNo;
			TextView timeHave;
		}

		// 付款交易系统通知
		private class ViewHolderPAY {
			RelativeLayout itemPAY;
			TextView succsseInfo;
			TextView valid;
			TextView times;
			TextView itemValue;
			TextView consumerNo;
			TextView comSum;
			TextView timeHave;
		}

		// 评价交易系统通知
		private class ViewHolderAPPRAISAL {
			RelativeLayout itemAPPRAISAL;
			TextView succsseInfo;
			TextView valid;
			TextView times;
			TextView itemValue;
			TextView consumerNo;
			TextView comSum;
			TextView comPayWay;
			TextView timeHave;
		}

		/**
		 * Used by amount-status rows and by the fallback for unknown types.
		 */
		private class ViewHolderPC {
			RelativeLayout itemRl;
			TextView succsseInfo;
			TextView itemValue;
			TextView consumerNo;
			TextView valid;
			TextView times;
		}

		@Override
		public int getCount() {
			return payNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return payNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		/**
		 * The server's type is 1-based and is shifted down to the 0-based VALUE_ constants: type 1
		 * gives VALUE_LEFT_NS (0) and type 8 gives VALUE_LEFT_APPRAISAL (7). Any other value
		 * reaches the default branches in getView.
		 */
		@Override
		public int getItemViewType(int position) {
			SystemNotice msg = payNoticeList.get(position);
			int type = msg.getType();
			return type - 1;
		}

		@Override
		public int getViewTypeCount() {
			// Eight view types, 0 to 7, one for each VALUE_ constant.
			return 8;
		}

		/**
		 * Works in two phases. Without a recycled view, it inflates the layout for the type,
		 * creates a holder and stores it with setTag(id, holder); with one, it fetches the holder
		 * under that type's tag id. A second switch then binds the notice's fields into the
		 * holder, overwriting any text set during inflation.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			SystemNotice data = payNoticeList.get(position);

			int type = getItemViewType(position);

			ViewHolderNS itemHolderNS = null;
			ViewHolderNA itemHolderNA = null;
			ViewHolderPN itemHolderPN = null;
			ViewHolderPC itemHolderPC = null;
			ViewHolderRESERVA itemHolderRESERVA = null;
			ViewHolderPAY itemHolderPAY = null;
			ViewHolderAPPRAISAL itemHolderAPPRAISAL = null;
			if (view == null) {
				switch (type) {
				case VALUE_LEFT_NS:// 系统通知
					view = getLayoutInflater().inflate(
							R.layout.notice_shake_msg, null);
					itemHolderNS = new ViewHolderNS();
					// A per-type key is used instead of the plain tag, so each layout finds its
					// holder under its own id.
					view.setTag(R.id.tag_left_ns, itemHolderNS);

					itemHolderNS.itemNS = (RelativeLayout) view
							.findViewById(R.id.notice_shake_list_item);
					itemHolderNS.namsg = (TextView) view
							.findViewById(R.id.ns_msg_succsse_info);// 信息提示
					itemHolderNS.natimes = (TextView) view
							.findViewById(R.id.ns_msg_tv_times);// 时间

					itemHolderNS.namsg.setText(data.content + "");
					itemHolderNS.natimes.setText(data.createtime + "");

					break;
				case VALUE_LEFT_NA:// 活动通知
					view = getLayoutInflater().inflate(
							R.layout.notice_activity_msg, null);
					itemHolderNA = new ViewHolderNA();
					view.setTag(R.id.tag_left_na, itemHolderNA);

					itemHolderNA.itemNA = (RelativeLayout) view
							.findViewById(R.id.na_list_item);
					itemHolderNA.namsg = (TextView) view
							.findViewById(R.id.na_msg_succsse_info);
					itemHolderNA.natimes = (TextView) view
							.findViewById(R.id.na_msg_tv_times);

					itemHolderNA.namsg.setText(data.content + "");
					itemHolderNA.natimes.setText(data.createtime + "");

					break;
				case VALUE_LEFT_PN:// 付款通知
					view = getLayoutInflater().inflate(
							R.layout.pay_notice_list_item, null);
					itemHolderPN = new ViewHolderPN();
					view.setTag(R.id.tag_left_pn, itemHolderPN);

					itemHolderPN.itemPN = (RelativeLayout) view
							.findViewById(R.id.pay_notice_list_item);
					itemHolderPN.succsseInfo = (TextView) view
							.findViewById(R.id.pn_msg_succsse_info);
					itemHolderPN.itemValue = (TextView) view
							.findViewById(R.id.pn_msg_item_value);
					itemHolderPN.consumerNo = (TextView) view
							.findViewById(R.id.pn_msg_tv_consumer_no);
					itemHolderPN.valid = (TextView) view
							.findViewById(R.id.pn_msg_tv_valid_v);
					itemHolderPN.times = (TextView) view
							.findViewById(R.id.pn_msg_tv_times);

					itemHolderPN.succsseInfo.setText(data.content + "");
					itemHolderPN.itemValue.setText(data.title + "");
					setConsumeNo(itemHolderPN.consumerNo, data.card_no);
					itemHolderPN.valid.setText(data.end_time + "");
					// The bind below sets times again from createtime alone.
					itemHolderPN.times.setText(data.createtime + "逾期无效");

					break;
				case VALUE_TIME_PC:
					view = getLayoutInflater().inflate(
							R.layout.pay_consumer_list_item, null);
					itemHolderPC = new ViewHolderPC();
					view.setTag(R.id.tag_time_pc, itemHolderPC);

					itemHolderPC.itemRl = (RelativeLayout) view
							.findViewById(R.id.pay_consumer_list_item);
					itemHolderPC.succsseInfo = (TextView) view
							.findViewById(R.id.pn_consumer_succsse_info);
					itemHolderPC.itemValue = (TextView) view
							.findViewById(R.id.pn_consumer_item_value);
					itemHolderPC.consumerNo = (TextView) view
							.findViewById(R.id.pn_consumer_tv_consumer_no);
					itemHolderPC.valid = (TextView) view
							.findViewById(R.id.pn_consumer_tv_valid_v);
					itemHolderPC.times = (TextView) view
							.findViewById(R.id.pn_consumer_tv_times);

					itemHolderPC.succsseInfo.setText(data.content + "");
					itemHolderPC.itemValue.setText(data.title + "");
					setConsumeNo(itemHolderPC.consumerNo, data.card_no);
					itemHolderPC.valid.setText(data.business_name + "");
					itemHolderPC.times.setText(data.createtime + "");

					break;
				// Reuses the payment-notice layout and tag id, then retitles the row and hides the
				// times and valid-label views. Those changes are made only here, at inflation.
				case VALUE_LEFT_REFOUD:// 退款通知
					view = getLayoutInflater().inflate(
							R.layout.pay_notice_list_item, null);
					itemHolderPN = new ViewHolderPN();
					view.setTag(R.id.tag_left_pn, itemHolderPN);

					itemHolderPN.itemPN = (RelativeLayout) view
							.findViewById(R.id.pay_notice_list_item);
					itemHolderPN.succsseInfo = (TextView) view
							.findViewById(R.id.pn_msg_succsse_info);
					itemHolderPN.itemValue = (TextView) view
							.findViewById(R.id.pn_msg_item_value);
					itemHolderPN.consumerNo = (TextView) view
							.findViewById(R.id.pn_msg_tv_consumer_no);
					itemHolderPN.valid = (TextView) view
							.findViewById(R.id.pn_msg_tv_valid_v);
					itemHolderPN.times = (TextView) view
							.findViewById(R.id.pn_msg_tv_times);

					itemHolderPN.succsseInfo.setText(data.content + "");
					itemHolderPN.itemValue.setText(data.title + "");
					setConsumeNo(itemHolderPN.consumerNo, data.card_no);
					itemHolderPN.valid.setText(data.end_time + "");
					itemHolderPN.times.setText(data.createtime + "逾期无效");

					// 退款成功信息
					itemHolderPN.title = (TextView) view
							.findViewById(R.id.pn_msg_tv);
					itemHolderPN.title.setText("退款成功通知");
					// 逾期无效
					itemHolderPN.times.setVisibility(View.GONE);
					itemHolderPN.timeHave = (TextView) view
							.findViewById(R.id.pn_msg_tv_valid);
					itemHolderPN.timeHave.setVisibility(View.GONE);
					break;

				// Reservation, pay and appraisal rows only look up their views here; all text is
				// set in the bind switch.
				case VALUE_LEFT_RESERVA:// 预约交易
					view = getLayoutInflater().inflate(
							R.layout.reserve_activity_msg, null);
					itemHolderRESERVA = new ViewHolderRESERVA();
					view.setTag(R.id.tag_left_ra, itemHolderRESERVA);

					itemHolderRESERVA.itemRESERVA = (RelativeLayout) view
							.findViewById(R.id.na_list_item);
					itemHolderRESERVA.succsseInfo = (TextView) view
							.findViewById(R.id.na_msg_succsse_info);
					itemHolderRESERVA.valid = (TextView) view
							.findViewById(R.id.pay_consumer_bs_value);
					itemHolderRESERVA.itemValue = (TextView) view
							.findViewById(R.id.pay_consumer_item_value);
					itemHolderRESERVA.consumerNo = (TextView) view
							.findViewById(R.id.pay_consumer_item_order);
					itemHolderRESERVA.times = (TextView) view
							.findViewById(R.id.pay_consumer_item_times);
					itemHolderRESERVA.timeHave = (TextView) view
							.findViewById(R.id.na_msg_tv_times);

					break;
				case VALUE_LEFT_PAY:// 付款交易
					view = getLayoutInflater().inflate(
							R.layout.pay_activity_msg, null);
					itemHolderPAY = new ViewHolderPAY();
					view.setTag(R.id.tag_left_py, itemHolderPAY);

					itemHolderPAY.itemPAY = (RelativeLayout) view
							.findViewById(R.id.na_list_item);
					itemHolderPAY.succsseInfo = (TextView) view
							.findViewById(R.id.na_msg_succsse_info);
					itemHolderPAY.valid = (TextView) view
							.findViewById(R.id.pay_consumer_bs_value);
					itemHolderPAY.itemValue = (TextView) view
							.findViewById(R.id.pay_consumer_item_value);
					itemHolderPAY.consumerNo = (TextView) view
							.findViewById(R.id.pay_consumer_item_order);
					itemHolderPAY.times = (TextView) view
							.findViewById(R.id.pay_consumer_item_times);
					itemHolderPAY.comSum = (TextView) view
							.findViewById(R.id.pay_consumer_item_much);
					itemHolderPAY.timeHave = (TextView) view
							.findViewById(R.id.na_msg_tv_times);

					break;
				case VALUE_LEFT_APPRAISAL:// 评价交易
					view = getLayoutInflater().inflate(
							R.layout.appraisal_activity_msg, null);
					itemHolderAPPRAISAL = new ViewHolderAPPRAISAL();
					view.setTag(R.id.tag_left_al, itemHolderAPPRAISAL);

					itemHolderAPPRAISAL.itemAPPRAISAL = (RelativeLayout) view
							.findViewById(R.id.na_list_item);
					itemHolderAPPRAISAL.succsseInfo = (TextView) view
							.findViewById(R.id.na_msg_succsse_info);
					itemHolderAPPRAISAL.valid = (TextView) view
							.findViewById(R.id.pay_consumer_bs_value);
					itemHolderAPPRAISAL.itemValue = (TextView) view
							.findViewById(R.id.pay_consumer_item_value);
					itemHolderAPPRAISAL.consumerNo = (TextView) view
							.findViewById(R.id.pay_consumer_item_order);
					itemHolderAPPRAISAL.times = (TextView) view
							.findViewById(R.id.pay_consumer_item_times);
					itemHolderAPPRAISAL.comPayWay = (TextView) view
							.findViewById(R.id.pay_consumer_item_way);

					itemHolderAPPRAISAL.comSum = (TextView) view
							.findViewById(R.id.pay_consumer_item_much);
					itemHolderAPPRAISAL.timeHave = (TextView) view
							.findViewById(R.id.na_msg_tv_times);

					break;
				// Types outside 1 to 8 get the amount-status layout, stored under the same tag id
				// as VALUE_TIME_PC, with every field blank.
				default:
					Log.e(TAG, "--------------view----------" + type);
					view = getLayoutInflater().inflate(
							R.layout.pay_consumer_list_item, null);
					itemHolderPC = new ViewHolderPC();
					view.setTag(R.id.tag_time_pc, itemHolderPC);

					itemHolderPC.itemRl = (RelativeLayout) view
							.findViewById(R.id.pay_consumer_list_item);
					itemHolderPC.succsseInfo = (TextView) view
							.findViewById(R.id.pn_consumer_succsse_info);
					itemHolderPC.itemValue = (TextView) view
							.findViewById(R.id.pn_consumer_item_value);
					itemHolderPC.consumerNo = (TextView) view
							.findViewById(R.id.pn_consumer_tv_consumer_no);
					itemHolderPC.valid = (TextView) view
							.findViewById(R.id.pn_consumer_tv_valid_v);
					itemHolderPC.times = (TextView) view
							.findViewById(R.id.pn_consumer_tv_times);

					itemHolderPC.succsseInfo.setText("");
					itemHolderPC.itemValue.setText("");
					itemHolderPC.consumerNo.setText("");
					itemHolderPC.valid.setText("");
					itemHolderPC.times.setText("");
					break;
				}
				Log.e(TAG, "----------load----view----------");
			} else {
				// A recycled view is passed back only for rows of the same view type, so the tag
				// id for this type holds the matching holder.
				Log.e(TAG, "----------cache----view----------" + type);
				switch (type) {
				case VALUE_LEFT_NS:// 系统通知
					itemHolderNS = (ViewHolderNS) view
							.getTag(R.id.tag_left_ns);
					break;
				case VALUE_LEFT_NA:// 活动通知
					itemHolderNA = (ViewHolderNA) view
							.getTag(R.id.tag_left_na);
					break;
				case VALUE_LEFT_PN:// 付款通知
					itemHolderPN = (ViewHolderPN) view.getTag(R.id.tag_left_pn);
					break;
				case VALUE_TIME_PC:
					itemHolderPC = (ViewHolderPC) view.getTag(R.id.tag_time_pc);
					break;
				case VALUE_LEFT_REFOUD:// 退款通知
					itemHolderPN = (ViewHolderPN) view.getTag(R.id.tag_left_pn);
					break;
				case VALUE_LEFT_RESERVA:// 预约交易
					itemHolderRESERVA = (ViewHolderRESERVA) view
							.getTag(R.id.tag_left_ra);
					break;
				case VALUE_LEFT_PAY:// 付款交易
					itemHolderPAY = (ViewHolderPAY) view
							.getTag(R.id.tag_left_py);
					break;
				case VALUE_LEFT_APPRAISAL:// 评价交易
					itemHolderAPPRAISAL = (ViewHolderAPPRAISAL) view
							.getTag(R.id.tag_left_al);
					break;
				default:
					itemHolderPC = (ViewHolderPC) view.getTag(R.id.tag_time_pc);
					break;
				}
			}
			// A null notice leaves the view with whatever text it already had.
			if (null != data)
				switch (type) {
				case VALUE_LEFT_NS:// 系统通知
					itemHolderNS.namsg.setText(data.content + "");
					itemHolderNS.natimes.setText(data.createtime + "");
					break;
				case VALUE_LEFT_NA:// 活动通知
					itemHolderNA.namsg.setText(data.content + "");
					itemHolderNA.natimes.setText(data.createtime + "");
					break;
				case VALUE_LEFT_PN:// 付款通知
					itemHolderPN.succsseInfo.setText(data.content + "");
					itemHolderPN.itemValue.setText(data.title + "");
					setConsumeNo(itemHolderPN.consumerNo, data.card_no);
					itemHolderPN.valid.setText(data.end_time + "");
					itemHolderPN.times.setText(data.createtime + "");
					break;
				case VALUE_TIME_PC:
					itemHolderPC.succsseInfo.setText(data.content + "");
					itemHolderPC.itemValue.setText(data.title + "");
					setConsumeNo(itemHolderPC.consumerNo, data.card_no);
					itemHolderPC.valid.setText(data.business_name + "");
					itemHolderPC.times.setText(data.createtime + "");
					break;
				// Only the shared fields are rebound; the refund title and hidden views keep their
				// state from inflation.
				case VALUE_LEFT_REFOUD:// 退款通知
					itemHolderPN.succsseInfo.setText(data.content + "");
					itemHolderPN.itemValue.setText(data.title + "");
					setConsumeNo(itemHolderPN.consumerNo, data.card_no);
					itemHolderPN.valid.setText(data.end_time + "");
					itemHolderPN.times.setText(data.createtime + "");
					break;
				case VALUE_LEFT_RESERVA:// 预约交易
					itemHolderRESERVA.succsseInfo.setText(data.content + "");
					itemHolderRESERVA.valid.setText(data.business_name + "");
					itemHolderRESERVA.itemValue.setText(data.project + "");
					setConsumeNo(itemHolderRESERVA.consumerNo, data.card_no);
					itemHolderRESERVA.times.setText(data.agreetime + "");
					itemHolderRESERVA.timeHave.setText(data.createtime + "");
					break;
				case VALUE_LEFT_PAY:// 付款交易
					itemHolderPAY.succsseInfo.setText(data.content + "");
					itemHolderPAY.valid.setText(data.business_name + "");
					itemHolderPAY.itemValue.setText(data.project + "");
					setConsumeNo(itemHolderPAY.consumerNo, data.card_no);
					itemHolderPAY.times.setText(data.agreetime + "");
					itemHolderPAY.comSum.setText(data.money + "");
					itemHolderPAY.timeHave.setText(data.createtime + "");
					break;
				case VALUE_LEFT_APPRAISAL:// 评价交易
					itemHolderAPPRAISAL.succsseInfo.setText(data.content + "");
					itemHolderAPPRAISAL.valid.setText(data.business_name + "");
					itemHolderAPPRAISAL.itemValue.setText(data.project + "");
					setConsumeNo(itemHolderAPPRAISAL.consumerNo, data.card_no);
					itemHolderAPPRAISAL.times.setText(data.agreetime + "");
					itemHolderAPPRAISAL.comSum.setText(data.money + "");
					itemHolderAPPRAISAL.comPayWay.setText(data.payType + "");
					itemHolderAPPRAISAL.timeHave.setText(data.createtime + "");
					break;
				// Unknown types show title, card numbers, business name and time; succsseInfo
				// keeps its blank text from inflation.
				default:
					Log.e(TAG, "--------------view----------" + type);
					itemHolderPC.itemValue.setText(data.title + "");
					setConsumeNo(itemHolderPC.consumerNo, data.card_no);
					itemHolderPC.valid.setText(data.business_name + "");
					itemHolderPC.times.setText(data.createtime + "");
					break;
				}
			return view;
		}
	}

	@Override
	protected void leftBtnClick(View v) {
		// The left nav button leaves the same way as the back key.
		exit();
	}

	/**
	 * Built when the activity is constructed, so messages run on that thread's looper. On
	 * SYSTEM_STATUS with a non-empty reservaId, it opens the order screen that status selects and
	 * passes the order id; otherwise nothing opens.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SYSTEM_STATUS:
				if (!StringUtil.emptyAll(reservaId) && status == 1) {// 预约
					Intent it = new Intent(MySystemMsgActivity.this,
							MerchantOrderReservaActivity.class);
					it.putExtra("id", reservaId);
					startActivity(it);
				}
				if (!StringUtil.emptyAll(reservaId) && status == 2) {// 付款
					Intent it = new Intent(MySystemMsgActivity.this,
							MerchantOrderPayActivity.class);
					it.putExtra("id", reservaId);
					startActivity(it);
				}
				if (!StringUtil.emptyAll(reservaId) && status == 3) {// 评价
					Intent it = new Intent(MySystemMsgActivity.this,
							MerchantOrderAppraisalActivity.class);
					it.putExtra("id", reservaId);
					startActivity(it);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Splits card_no on commas, breaks each number into blocks of 4 characters separated by
	 * spaces, and joins the numbers with ", ". For "12345678901,9876", the first number has
	 * (11+3)/4 = 3 blocks, giving "1234 5678 901", so the result is "1234 5678 901, 9876". card_no
	 * is split without a null check.
	 */
	public void setConsumeNo(TextView consumerNo, String card_no) {
		String[] cardNos = card_no.split(",");
		StringBuilder sb = new StringBuilder();
		// String.split drops trailing empty strings, so only input made of commas alone, such as
		// ",", gives length 0; the view then keeps its previous text.
		if (cardNos.length <= 0)
			return;
		for (int i = 0; i < cardNos.length; i++) {
			// 每4位一组，末尾不足4位的也保留
			for (int j = 0; j < (cardNos[i].length() + 3) / 4; j++) {
				sb.append(cardNos[i].substring(j * 4, Math.min((j * 4) + 4, cardNos[i].length())));
				// A space goes only between blocks, never after the last one.
				if ((j * 4) + 4 < cardNos[i].length()) {
					sb.append(" ");
				}
			}
			if (i < cardNos.length - 1) {
				sb.append(", ");
			}
		}
		consumerNo.setText(sb.toString());
	}

	private void exit() {
		// Starts MainActivity first when the app manager holds no entry by that name, then closes
		// this screen through BaseApp by name.
		if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		BaseApp.exitActivity("MySystemMsgActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back-key down, exit runs and the event still goes on to super.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

}
