/*
 * Loads the violation records and totals for the car held in MobileUser with one POST, then
 * animates the header: the score counts up from 0, and the title bar and header fade from the
 * processed colour to a colour chosen by the unprocessed points. getIllegalInfo sends the request.
 * responseListener fills illegalList and total, deriving the totals from the records when the
 * server sends none, and posts LOAD_OVER to mHandler, which starts the three animators. When the
 * count-up ends, the unprocessed totals are shown and the switch button is enabled. setHeadView
 * reads total and score, so it does nothing until a successful reply.
 */
package com.fm1031.app.v3.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.my.SwitchCarNum;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.widget.autopage.PullToRefreshListView;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的违章：the violations of the signed-in user's default car (plate and colour from
 * MobileUser). Header: points count-up with a green-to-red colour by points (12 = red), totals
 * of unprocessed / processed records (the button flips between them); list of records, a tap
 * shares one. Tapping the plate in the title opens SwitchCarNum, which reopens this screen with
 * the newly chosen car. push/MyPushIllegalInfo is the same screen for a car named by a push.
 */
public class MyIllegalInfo extends MyActivity {
	public final static String TAG = "MyIllegalInfo";
	/**
	 * Points at which the header reaches the red end; it is also the number of colour steps
	 * between the two colours.
	 */
	public static final int SCORE_STANDARD = 12;
	/**
	 * Colour fade length in ms, and the base count-up length, once the points exceed
	 * SCORE_STANDARD.
	 */
	public static final int DURATION = 1200;
	/**
	 * Message code that responseListener sends to mHandler to start the header animation.
	 */
	public static final int LOAD_OVER = 102;
	/**
	 * RGB components of the header's start colour; together with redColor they give rgbStep.
	 */
	private int[] startColor = { 91, 174, 114 };
	private int[] redColor = { 217, 90, 0 };
	/** 0: processed colour, 1: colour of the unprocessed points */
	private int[] bgColor = new int[2];
	/**
	 * Per-point change of each RGB component, set in initData. Integer division truncates toward
	 * zero, so the steps are 10, -7 and -9 (126/12, -84/12, -114/12), and 12 points give rgb(211,
	 * 90, 6) rather than redColor exactly.
	 */
	private int[] rgbStep = new int[3];
	// 动画
	private ObjectAnimator titleAnim;
	/**
	 * Fades the header from bgColor[0] to bgColor[1]; titleAnim does the same for the title bar.
	 */
	private ObjectAnimator colorAnim;
	/**
	 * Counts scoreTv up to score; its end listener hands the header over to setHeadView.
	 */
	private ValueAnimator textAnim;
	@ViewInject(click = "btnClick", id = R.id.nav_title_tv)
	TextView titleTv;
	@ViewInject(id = R.id.nav_container_rl)
	View titleV;
	@ViewInject(id = R.id.vmil_list_lv)
	PullToRefreshListView mPullRefreshListView;
	private View footView;
	private TextView loadCompletTagTv;
	private View loadingTagV;
	public View headView;
	public TextView headTimeTv;
	public TextView scoreTv;
	public TextView totalInfoTv;
	public Button switchoverBtn;
	/**
	 * Which totals the header shows; it starts false (unprocessed) and switchoverBtn flips it.
	 */
	private boolean isProcessed;
	/**
	 * Stays null until a successful reply, which keeps setHeadView a no-op before that.
	 */
	private IllegalTotal total;
	private MyIllegalInfoAdapter adapter;
	private ListView illegalLv;
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Records in server order; adapter positions index it directly.
	 */
	private List<IllegalDataModel> illegalList = new LinkedList<IllegalDataModel>();
	/**
	 * Unprocessed points parsed from total.undealtpoint; they set the count-up target, its length
	 * and the header colour.
	 */
	private int score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_my_illegal_info_view);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Refreshes the shared MobileUser, whose carNo, cityCode and carColor the request and the
		// title use.
		UserUtil.initUser();
	}

	@Override
	public void initUi() {
		super.initUi();
		footView = getLayoutInflater().inflate(R.layout.load_complete_text_v, null);
		loadCompletTagTv = (TextView) footView.findViewById(R.id.lct_over_tv);
		loadingTagV = footView.findViewById(R.id.lct_load_v);
		// The header and footer are added to this inner ListView, not to the pull-to-refresh
		// wrapper.
		illegalLv = mPullRefreshListView.getRefreshableView();
		// The title bar and header show startColor until a load sets the animated colours.
		titleV.setBackgroundColor(Color.rgb(startColor[0], startColor[1], startColor[2]));
		titleTv.setTextColor(Color.WHITE);
		headView = getLayoutInflater().inflate(R.layout.my_illegal_head_v, null);
		headView.setBackgroundColor(Color.rgb(startColor[0], startColor[1], startColor[2]));
		headTimeTv = (TextView) headView.findViewById(R.id.miphv_time_tv);
		switchoverBtn = (Button) headView.findViewById(R.id.switchover_btn);
		// Enabled once the totals are known and the count-up has run.
		switchoverBtn.setEnabled(false);
		scoreTv = (TextView) headView.findViewById(R.id.score_tv);
		totalInfoTv = (TextView) headView.findViewById(R.id.total_info_tv);
		initAnimator();
	}

	private void initAnimator() {
		// Both colour animators come from the same resource and get an ArgbEvaluator, so their int
		// values blend per colour channel instead of as plain integers.
		titleAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.color_anim);
		titleAnim.setEvaluator(new ArgbEvaluator());
		titleAnim.setTarget(titleV);
		colorAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.color_anim);
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setTarget(headView);

		// The range is reset to 0..score in mHandler before each start.
		textAnim = ValueAnimator.ofInt(0, SCORE_STANDARD);
		textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
				scoreTv.setText(va.getAnimatedValue() + "");
			}
		});
		textAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Runs after the last count-up value, so the unprocessed totals overwrite scoreTv,
				// and the button only becomes usable once total is set.
				setHeadView(false);
				switchoverBtn.setEnabled(true);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		navRightBtn.setVisibility(View.GONE);
		// Shows the plate as the title when one is set, otherwise the screen name.
		titleTv.setText(StringUtil.getRealStr(mobileUser.carNo, "我的违章"));
		// Green to red in 12 steps, one per point.
		rgbStep[0] = (redColor[0] - startColor[0]) / SCORE_STANDARD;
		rgbStep[1] = (redColor[1] - startColor[1]) / SCORE_STANDARD;
		rgbStep[2] = (redColor[2] - startColor[2]) / SCORE_STANDARD;
		adapter = new MyIllegalInfoAdapter();
		// With the header added first, it takes list position 0 and the footer takes position
		// illegalList.size() + 1.
		illegalLv.addHeaderView(headView);
		illegalLv.addFooterView(footView);
		illegalLv.setAdapter(adapter);

		// A single load; the pull gesture is switched off once the reply arrives.
		getIllegalInfo();
	}

	@Override
	public void initListener() {
		super.initListener();
		illegalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 is the header, positions past the list the footer.
				if (position == 0 || position > illegalList.size()) {
					return;
				}
				// Shifts by one for the header: position 1 is illegalList index 0.
				shareIllegal(illegalList.get(position - 1), position - 1);
			}
		});
		switchoverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the view and redraws it; the button stays disabled until the first
				// count-up ends, so total is set by then.
				isProcessed = !isProcessed;
				setHeadView(isProcessed);
			}
		});
	}

	/**
	 * Builds the share text from the address, description, trimmed fine and link, then hands it to
	 * ShareHelper with the link as the URL.
	 */
	private void shareIllegal(IllegalDataModel data, int index) {
		String money = data.FKJE_MAX;
		if (!StringUtil.empty(money)) {
			money = money.trim();
		}
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		// The list position, not a record field, goes out as id.
		urlParams.put("id", index + "");
		// uid is 0 when nobody is signed in.
		urlParams.put("uid", (UserUtil.isUserLogin() ? mobileUser.id : 0) + "");
		String shareUrl = UrlProduce.getUrl("http://share.carservice.example", urlParams);
		String shareStr = String.format(getString(R.string.mtp_share_text), data.WFDZ,
				data.WFMS, money, shareUrl);
		ShareModel shareInfo = new ShareModel();
		shareInfo.dialogTitle = "分享违章点";
		shareInfo.title = shareStr;
		shareInfo.content = shareStr;
		shareInfo.shareStr = shareStr;
		shareInfo.url = shareUrl;
		shareInfo.type = ShareHelper.ShareType.SHARE_URL;
		ShareHelper.begin(this, shareInfo);
	}

	/**
	 * Shows one side of total. The unprocessed side uses score rather than parsing undealtpoint
	 * again. Example: dealedCount 2, dealedmoney null and dealedpoint "6" give 累计2条已处理违章，罚0元，扣6分.
	 */
	private void setHeadView(boolean isProcessed) {
		if (total == null) {
			return;
		}
		if (isProcessed) {
			// bgColor[0] is the processed colour set in mHandler.
			titleV.setBackgroundColor(bgColor[0]);
			headView.setBackgroundColor(bgColor[0]);
			switchoverBtn.setText("已处理");
			scoreTv.setText(StringUtil.toInt(total.dealedpoint) + "");
			totalInfoTv.setText("累计" + total.dealedCount + "条已处理违章，罚"
					+ StringUtil.getRealStr(total.dealedmoney, "0") + "元，扣"
					+ StringUtil.toInt(total.dealedpoint) + "分");
		} else {
			titleV.setBackgroundColor(bgColor[1]);
			headView.setBackgroundColor(bgColor[1]);
			switchoverBtn.setText("未处理");
			scoreTv.setText(score + "");
			totalInfoTv.setText("累计" + total.undealtCount + "条未处理违章，罚"
					+ StringUtil.getRealStr(total.undealtmoney, "0") + "元，扣" + score + "分");
		}
	}

	/**
	 * After a failed request the footer reads 加载失败 and total stays null, so the header keeps its
	 * start colour and the switch button stays disabled.
	 */
	private Response.ErrorListener illegalErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			mPullRefreshListView.onRefreshComplete();
			loadingTagV.setVisibility(View.GONE);
			loadCompletTagTv.setVisibility(View.VISIBLE);
			loadCompletTagTv.setText("加载失败");
			ToastFactory.toast(MyIllegalInfo.this, R.string.net_data_error, "error");
		}
	};

	/**
	 * Sends one POST for the current car. Every early exit leaves a reason in the footer and
	 * leaves total null.
	 */
	private void getIllegalInfo() {
		if (StringUtil.empty(mobileUser.carNo)) {
			// userLimitVertify lets only users with a bound car in; this covers a cleared profile.
			loadingTagV.setVisibility(View.GONE);
			loadCompletTagTv.setVisibility(View.VISIBLE);
			loadCompletTagTv.setText("请先绑定车牌");
			return;
		}
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("citycode", mobileUser.cityCode);
			params.put("carNo", mobileUser.carNo);
			params.put("carColor", mobileUser.carColor);
			Log.d(TAG, " params is :" + params.toString());
			// 1 = POST
			getDataResponse = new NewGsonRequest<MyJsonHolder<ArrayList<IllegalDataModel>>>(
					1, "http://api.carservice.example:81/v32/Weizhang/AndroidLists",
					new TypeToken<MyJsonHolder<ArrayList<IllegalDataModel>>>() {
					}, responseListener, illegalErrorListener, params);
			// Not cached, so each opening of the screen asks the server again; tag 1001 marks the
			// request in the queue.
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		} else {
			loadingTagV.setVisibility(View.GONE);
			loadCompletTagTv.setVisibility(View.VISIBLE);
			loadCompletTagTv.setText("网络未连接");
		}
	}

	private Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>> responseListener = new Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>>() {
		@Override
		public void onResponse(MyJsonHolder<ArrayList<IllegalDataModel>> response) {
			mPullRefreshListView.onRefreshComplete();
			// One load per screen: pulling again does nothing.
			mPullRefreshListView.setPullToRefreshEnabled(false);
			loadingTagV.setVisibility(View.GONE);
			loadCompletTagTv.setVisibility(View.VISIBLE);
			// A missing reply, or any state other than 200, ends here with the server message or
			// 暂无违章记录; total stays null and mHandler is not told.
			if (response == null || response.state != 200) {
				String s = (response != null && !StringUtil.empty(response.msg)) ? response.msg : "暂无违章记录";
				loadCompletTagTv.setText(s);
				return;
			}
			// An absent total becomes an all-zero object, so the fallback below can fill it in.
			total = response.total != null ? response.total : new IllegalTotal();
			illegalList.clear();
			if (response.data != null) {
				illegalList.addAll(response.data);
			}
			// With no totals from the server they are counted from the records.
			if (total.undealtCount == 0 && total.dealedCount == 0 && illegalList.size() > 0) {
				int undealtPoint = 0;
				int undealtMoney = 0;
				int dealedPoint = 0;
				int dealedMoney = 0;
				for (IllegalDataModel data : illegalList) {
					// Type "1" counts as unprocessed and any other value as processed. Example:
					// type "1" records with WFJFS "3" and "6" plus one other record with "2" give
					// undealtCount 2, undealtpoint "9", dealedCount 1 and dealedpoint "2".
					if ("1".equals(data.type)) {
						total.undealtCount++;
						undealtPoint += StringUtil.toInt(data.WFJFS);
						undealtMoney += StringUtil.toInt(data.FKJE_MAX);
					} else {
						total.dealedCount++;
						dealedPoint += StringUtil.toInt(data.WFJFS);
						dealedMoney += StringUtil.toInt(data.FKJE_MAX);
					}
				}
				total.undealtpoint = undealtPoint + "";
				total.undealtmoney = undealtMoney + "";
				total.dealedpoint = dealedPoint + "";
				total.dealedmoney = dealedMoney + "";
			}
			// Parsed once here; setHeadView and mHandler both use this value.
			score = StringUtil.toInt(total.undealtpoint);
			loadCompletTagTv.setText(illegalList.size() > 0 ? "加载完毕" : "暂无违章记录");
			// On success msg carries the update time, not an error text.
			if (!StringUtil.empty(response.msg)) {
				headTimeTv.setText("违章更新时间：" + response.msg);
			} else {
				headTimeTv.setText("无");
			}
			// The animation is started through mHandler as a message rather than directly here.
			mHandler.sendEmptyMessage(LOAD_OVER);
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != LOAD_OVER) {
				return;
			}
			// Shows the new records before the header starts animating.
			adapter.notifyDataSetChanged();
			bgColor[0] = getResources().getColor(R.color.illegal_star_color);
			// Up to 12 points one colour step and 100 ms per point; above that red and a longer
			// count-up.
			int duration;
			// Example: score 5 gives rgb(141, 139, 69) and 500 ms; score 0 gives the start colour
			// and a zero duration.
			if (score <= SCORE_STANDARD) {
				bgColor[1] = Color.rgb(startColor[0] + rgbStep[0] * score,
						startColor[1] + rgbStep[1] * score,
						startColor[2] + rgbStep[2] * score);
				duration = score * 100;
				textAnim.setDuration(duration);
			} else {
				bgColor[1] = getResources().getColor(R.color.illegal_red_color);
				duration = DURATION;
				// The count-up gets an extra 100 ms per point above 12: score 18 gives 600 + 1200
				// = 1800 ms, while the colour fade stays at 1200 ms.
				textAnim.setDuration((score - SCORE_STANDARD) * DURATION / SCORE_STANDARD + DURATION);
			}
			titleAnim.setDuration(duration);
			colorAnim.setDuration(duration);
			// Both entries of bgColor are passed, so the fade runs from the processed colour to
			// the unprocessed one.
			titleAnim.setIntValues(bgColor);
			titleAnim.start();
			colorAnim.setIntValues(bgColor);
			colorAnim.start();
			// The count-up ends at score, and its end listener then calls setHeadView(false).
			textAnim.setIntValues(0, score);
			textAnim.start();
		}
	};

	/**
	 * Positions here are already data indexes; ListView applies the header offset outside the
	 * adapter.
	 */
	public class MyIllegalInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return illegalList.size();
		}

		@Override
		public Object getItem(int position) {
			return illegalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder itemHolder;
			// Inflates the row and caches its views once; recycled rows reuse the holder stored in
			// the tag.
			if (view == null) {
				view = LayoutInflater.from(MyIllegalInfo.this).inflate(
						R.layout.my_illegal_point_item_v, null);
				itemHolder = new ViewHolder();
				itemHolder.dateTv = (TextView) view.findViewById(R.id.ipi_day_tv);
				itemHolder.mouthTv = (TextView) view.findViewById(R.id.ipi_month_tv);
				itemHolder.addressTv = (TextView) view.findViewById(R.id.ipi_address_tv);
				itemHolder.allTimeTv = (TextView) view.findViewById(R.id.ipi_time_tv);
				itemHolder.reasonTv = (TextView) view.findViewById(R.id.ipi_reason_tv);
				itemHolder.timeBgIv = (RelativeLayout) view.findViewById(R.id.ipi_icon_tv);
				itemHolder.stateTagTv = (TextView) view.findViewById(R.id.ipi_tag_tv);
				view.setTag(itemHolder);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			IllegalDataModel data = illegalList.get(position);
			String money = data.FKJE_MAX;
			if (!StringUtil.empty(money)) {
				money = money.trim();
			}
			itemHolder.addressTv.setText(data.WFDZ + "");
			// Example: WFMS "X", FKJE_MAX " 200" and WFJFS "6" give X  ,罚200元扣6分.
			itemHolder.reasonTv.setText(data.WFMS + "  ,罚" + money + "元" + "扣" + data.WFJFS + "分");
			itemHolder.allTimeTv.setText(data.time + "");
			itemHolder.dateTv.setText(data.day + "");
			itemHolder.mouthTv.setText(data.month + "月");
			// Same type "1" rule as the totals fallback: a red icon and 未处理, otherwise a green
			// icon and 已处理.
			if ("1".equals(data.type)) {
				itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_red_icon);
				itemHolder.stateTagTv.setText("未处理");
			} else {
				itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_green_icon);
				itemHolder.stateTagTv.setText("已处理");
			}
			return view;
		}
	}

	static class ViewHolder {
		TextView addressTv;
		TextView allTimeTv;
		TextView reasonTv;
		TextView mouthTv;
		TextView dateTv;
		TextView stateTagTv;
		RelativeLayout timeBgIv;
	}

	@Override
	protected void leftBtnClick(View v) {
		exit();
	}

	@Override
	public void btnClick(View v) {
		if (v == titleTv) {
			// 切换车辆：SwitchCarNum closes this screen and opens it again for the chosen car.
			Intent it = new Intent(this, SwitchCarNum.class);
			it.putExtra("refresh_illegal", true);
			startActivity(it);
		}
	}

	/**
	 * Starts MainActivity first when the app manager lists none, so leaving this screen lands on
	 * the main screen; then it closes this one.
	 */
	private void exit() {
		if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) {
			startActivity(new Intent(this, MainActivity.class));
		}
		BaseApp.exitActivity(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it goes through exit instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Totals the violation list reply carries next to its records (key "total").
	 */
	public static class IllegalTotal implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 未处理条数 */
		@Expose
		public int undealtCount;
		/** 未处理罚款 */
		@Expose
		public String undealtmoney;
		/** 未处理扣分 */
		@Expose
		public String undealtpoint;
		/** 已处理条数 */
		@Expose
		public int dealedCount;
		/** 已处理罚款 */
		@Expose
		public String dealedmoney;
		/** 已处理扣分 */
		@Expose
		public String dealedpoint;
	}

	/**
	 * One violation record; the model class under the name the violation screens use.
	 */
	public static class IllegalDataModel extends com.fm1031.app.model.IllegalDataModel {
		private static final long serialVersionUID = 1L;
	}

	/** Reply of the violation list: the usual envelope plus "total". */
	static class MyJsonHolder<T> extends JsonHolder<T> {
		/**
		 * Filled from the reply's "total" key, next to the state, msg and data that
		 * responseListener reads.
		 */
		@Expose
		public IllegalTotal total;
	}
}
