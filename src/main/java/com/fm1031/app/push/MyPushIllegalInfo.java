/*
 * Shows one car's traffic violations, fetched by a POST of the car number and colour taken from
 * the launching intent. The response fills a list whose header carries the point count, a summary
 * and a toggle. A handler message then animates the title bar and header from a start green toward
 * red in proportion to unhandled points, while the score counts up from zero. The summary and
 * toggle only become live when that count animation ends, and the toggle then flips the header
 * between handled and unhandled totals. Tapping a row shares it, and leaving opens the main screen
 * when it is not already registered.
 */
package com.fm1031.app.push;

import android.app.Activity;
import android.content.Context;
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
import com.fm1031.app.model.IllegalCarData;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.my.MyIllegalInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyPushIllegalInfo extends MyActivity {
	public final static String TAG = "MyPushIllegalInfo";
	/**
	 * Point count at which the header reaches full red; initData divides the colour span by 12,
	 * the same value, and LOAD_OVER caps the colour at it.
	 */
	public static final int SCORE_STANDARD = 12;
	/**
	 * Animation length in milliseconds once the cap is passed; below the cap each point adds 100
	 * ms instead.
	 */
	public static final int DURATION = 1200;
	public static final int UPDATE = 101;
	/**
	 * Sent once a successful response has been stored, so mHandler refreshes the list and starts
	 * the animations.
	 */
	public static final int LOAD_OVER = 102;
	/**
	 * RGB channels of the green the bars start from; redColor is the end that the per-point step
	 * aims at.
	 */
	private int[] startColor = { 91, 174, 114 };
	private int[] redColor = { 217, 90, 0 };
	/**
	 * bgColor[0] holds the handled-state colour and bgColor[1] the unhandled colour chosen from
	 * the score; LOAD_OVER sets both, the animators use them as start and end, and setHeadView
	 * reuses them.
	 */
	private int[] bgColor = new int[2];
	/**
	 * Per-point change of each channel, by integer division: (217-91)/12=10, (90-174)/12=-7,
	 * (0-114)/12=-9, because Java truncates toward zero.
	 */
	private int[] rgbStep = new int[3];
	// 动画
	private ObjectAnimator titleAnim;
	private ObjectAnimator colorAnim;
	private ValueAnimator textAnim;
	@ViewInject(click = "btnClick", id = R.id.nav_left_btn)
	TextView backBtn;
	@ViewInject(click = "btnClick", id = R.id.nav_title_tv)
	TextView titleTv;
	@ViewInject(click = "btnClick", id = R.id.nav_container_rl)
	View titleV;
	@ViewInject(id = R.id.vmil_list_lv)
	PullToRefreshListView mPullRefreshListView;
	private View footView;
	private TextView loadCompletTagTv;
	private View loadingTagV;
	public View headView;
	public TextView headTimeTv;
	/**
	 * Server totals for the car; stays null until a response carries a total block.
	 */
	private MyIllegalInfo.IllegalTotal total;
	public TextView scoreTv;
	public TextView totalInfoTv;
	public Button switchoverBtn;
	/**
	 * Which totals the header shows: false means unhandled, which is the starting state, and true
	 * means handled; the toggle flips it.
	 */
	private boolean isProcessed;
	private MyIllegalInfoAdapter adapter;
	// data
	public IllegalCarData illegalCarData;
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Rows backing the adapter; a ListView position maps to an index here by subtracting one for
	 * the header.
	 */
	private List<MyIllegalInfo.IllegalDataModel> illegalList = new LinkedList<MyIllegalInfo.IllegalDataModel>();
	private ListView illegalLv;
	/**
	 * Unhandled points parsed from the totals; it sets the end colour, the animation lengths and
	 * the number the counter stops at.
	 */
	private int score;
	private int penaltySum;
	private boolean isVisibile=true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_my_illegal_info_view);
	}

	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
	}

	@Override
	public void initUi() {
		// The footer shows a spinner until LOAD_OVER swaps it for the completion text.
		this.footView = getLayoutInflater().inflate(
				R.layout.load_complete_text_v, null);
		this.loadCompletTagTv = (TextView) footView
				.findViewById(R.id.lct_over_tv);
		this.loadingTagV = footView.findViewById(R.id.lct_load_v);
		illegalLv = mPullRefreshListView.getRefreshableView();
		titleV.setBackgroundColor(Color.rgb(startColor[0], startColor[1],
				startColor[2]));
		titleTv.setTextColor(Color.WHITE);
		headView = getLayoutInflater().inflate(R.layout.my_illegal_head_v, null);
		headView.setBackgroundColor(Color.rgb(startColor[0], startColor[1],
				startColor[2]));
		headTimeTv = (TextView) headView.findViewById(R.id.miphv_time_tv);
		switchoverBtn = (Button) headView.findViewById(R.id.switchover_btn);
		// Stays disabled until the score animation ends with totals present, so setHeadView never
		// runs with a null total.
		switchoverBtn.setEnabled(false);
		scoreTv = (TextView) headView.findViewById(R.id.score_tv);
		totalInfoTv = (TextView) headView.findViewById(R.id.total_info_tv);
		// Must come after headView and scoreTv exist, since the animators target them.
		initAnimator();
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		illegalCarData = (IllegalCarData) getIntent().getSerializableExtra(
				"car_data");
	}

	private void initAnimator() {
		titleAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(this,
				R.animator.color_anim);
		// Both colour animators load the same resource; ArgbEvaluator makes their int values blend
		// as colours rather than as plain numbers.
		titleAnim.setEvaluator(new ArgbEvaluator());

		titleAnim.setTarget(titleV);
		colorAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(this,
				R.animator.color_anim);
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setTarget(headView);

		// Counts the score text upward; LOAD_OVER sets the real end value and duration before
		// starting it.
		textAnim = ValueAnimator.ofInt(0, SCORE_STANDARD);
		textAnim.setTarget(scoreTv);
		textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator va) {
				Integer animatedValue = (Integer) va.getAnimatedValue();
				scoreTv.setText(animatedValue + "");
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
				// With no totals, the summary stays blank and the toggle stays disabled.
				if (total == null) {
					return;
				}
				totalInfoTv.setText("累计" + total.undealtCount + "条未处理违章，罚"
						+ total.undealtmoney + "元，扣" + total.undealtpoint
						+ "分");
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
		// Relies on doGetBundleData having filled illegalCarData and on initUi having created
		// illegalLv and the header views.
		titleTv.setText(illegalCarData.carNo + "");
		titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		titleTv.setEnabled(false);
		// With the steps 10, -7 and -9, a score of 6 ends at rgb(91+60, 174-42, 114-54) =
		// rgb(151,132,60).
		rgbStep[0] = (redColor[0] - startColor[0]) / 12;
		rgbStep[1] = (redColor[1] - startColor[1]) / 12;
		rgbStep[2] = (redColor[2] - startColor[2]) / 12;
		adapter=new MyIllegalInfoAdapter();
		// Header and footer are added before setAdapter, which Android versions before KitKat
		// require for header views.
		illegalLv.addHeaderView(headView);
		illegalLv.addFooterView(footView);
		illegalLv.setAdapter(adapter);
		
		// This is the only request; pull to refresh is switched off once it answers.
		getIllegalInfo();
	}

	@Override
	public void initListener() {
		illegalLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Position 0 is the header and any position past the list size is the
						// footer; with three rows, positions 1 to 3 map to indexes 0 to 2 and
						// position 4 is ignored.
						if(position==0||position>illegalList.size()){
							return;
						}
						int indexItem=position-1;
						String curItemName = illegalList.get(indexItem).WFDZ;
						String curItemBehavior = illegalList.get(indexItem).WFMS;
						String curItemFine = illegalList.get(indexItem).FKJE_MAX;
						String shareTxt = getString(R.string.mtp_share_text);
						UserUtil.initUser();
						HashMap<String, String> urlParams = AHttpParams.getInstance();
						// The share link names the row by its list index, plus the user id, or 0
						// when no user is logged in.
						urlParams.put("id", indexItem+"");
						if (UserUtil.isUserLogin()) {
							urlParams.put("uid", mobileUser.id + "");
						} else {
							urlParams.put("uid", "0");
						}
						String shareUrl = UrlProduce.getUrl("http://share.carservice.example",urlParams);
						// The format string receives four values in order: address, behaviour,
						// fine and link.
						String shareStr = String.format(shareTxt, curItemName,
								curItemBehavior, curItemFine, shareUrl);
						ShareModel shareInfo = new ShareModel();
						shareInfo.dialogTitle = "分享违章点";
						shareInfo.content = shareStr;
						shareInfo.shareStr = shareInfo.content;
						shareInfo.title = shareStr;
						shareInfo.type = ShareHelper.ShareType.SHARE_URL;
						ShareHelper.begin(MyPushIllegalInfo.this, shareInfo);
					}
				});
		switchoverBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first press moves the header from unhandled to handled.
				isProcessed = !isProcessed;
				setHeadView(isProcessed);
			}
		});
	}

	/**
	 * The handled view uses bgColor[0] and the dealt totals, and the unhandled view uses
	 * bgColor[1] and the undealt totals; here the colours are set at once, not animated.
	 */
	private void setHeadView(boolean isProcessed) {
		if (isProcessed) {
			titleV.setBackgroundColor(bgColor[0]);
			headView.setBackgroundColor(bgColor[0]);
			switchoverBtn.setText("已处理");
			scoreTv.setText(total.dealedpoint);
			totalInfoTv.setText("累计" + total.dealedCount + "条已处理违章，罚"
					+ total.dealedmoney + "元，扣" + total.dealedpoint + "分");
		} else {
			titleV.setBackgroundColor(bgColor[1]);
			headView.setBackgroundColor(bgColor[1]);
			switchoverBtn.setText("未处理");
			scoreTv.setText(total.undealtpoint);
			totalInfoTv.setText("累计" + total.undealtCount + "条未处理违章，罚"
					+ total.undealtmoney + "元，扣" + total.undealtpoint + "分");
		}
	}

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			ToastFactory.toast(MyPushIllegalInfo.this, R.string.net_data_error,
					"error");
		}
	};

	private void getIllegalInfo() {

		// With no connection, no request is sent and the footer keeps its loading spinner.
		if (NetUtil.isConnected(MyPushIllegalInfo.this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();

			params.put("carNo", this.illegalCarData.carNo);
			params.put("carColor", this.illegalCarData.carColor);
			Log.d(TAG, " params is :" + params.toString());
			// 1 = POST
			getDataResponse = new NewGsonRequest<MyJsonHolder<ArrayList<MyIllegalInfo.IllegalDataModel>>>(
					1, "http://api.carservice.example:81/v32/Weizhang/AndroidLists",
					new TypeToken<MyJsonHolder<ArrayList<MyIllegalInfo.IllegalDataModel>>>() {

					}, responseListener, errorListener, params);
			// Caching is off so each opening fetches current data, and the tag lets the queue
			// cancel this request by tag.
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	public class MyIllegalInfoAdapter extends BaseAdapter {
		/**
		 * One holder is shared across calls; getView points it at each row's holder before filling
		 * it.
		 */
		private ViewHolder itemHolder;
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			// Counts data rows only; the ListView wraps this adapter with the header and footer.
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
			// A new view gets a holder stored as its tag, and a recycled view reuses the one
			// already attached.
			if (view == null) {
				view =LayoutInflater.from(
						MyPushIllegalInfo.this).inflate(
								R.layout.my_illegal_point_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.dateTv = (TextView) view
						.findViewById(R.id.ipi_day_tv);
				itemHolder.mouthTv = (TextView) view
						.findViewById(R.id.ipi_month_tv);
				itemHolder.addressTv = (TextView) view
						.findViewById(R.id.ipi_address_tv);
				itemHolder.allTimeTv = (TextView) view
						.findViewById(R.id.ipi_time_tv);
				itemHolder.reasonTv = (TextView) view
						.findViewById(R.id.ipi_reason_tv);
				itemHolder.timeBgIv = (RelativeLayout) view
						.findViewById(R.id.ipi_icon_tv);
				itemHolder.stateTagTv = (TextView) view
						.findViewById(R.id.ipi_tag_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			com.fm1031.app.v3.my.MyIllegalInfo.IllegalDataModel data = illegalList
					.get(position);
			itemHolder.addressTv.setText(data.WFDZ + "");
			String money = data.FKJE_MAX;
			// The fine is trimmed only when it is non-empty, so a null or empty value is printed
			// as it is.
			if (!StringUtil.empty(money)) {
				money = money.trim();
			}
			itemHolder.reasonTv.setText(data.WFMS + "  ,罚" + money + "元"
					+ "扣" + data.WFJFS + "分");
			itemHolder.allTimeTv.setText(data.time + "");
			itemHolder.dateTv.setText(data.day + "");
			itemHolder.mouthTv.setText(data.month + "月");
			// Type "1" marks an unhandled violation with the red icon, and any other value a
			// handled one; the response listener counts by the same rule.
			if ("1".equals(data.type)) {
				itemHolder.timeBgIv
						.setBackgroundResource(R.drawable.illegal_red_icon);
				itemHolder.stateTagTv.setText("未处理");
			} else {
				itemHolder.timeBgIv
						.setBackgroundResource(R.drawable.illegal_green_icon);
				itemHolder.stateTagTv.setText("已处理");
			}
			return view;
		}
	}

	private Response.Listener<MyJsonHolder<ArrayList<MyIllegalInfo.IllegalDataModel>>> responseListener = new Response.Listener<MyJsonHolder<ArrayList<MyIllegalInfo.IllegalDataModel>>>() {
		@Override
		public void onResponse(MyJsonHolder<ArrayList<MyIllegalInfo.IllegalDataModel>> response) {
			// Pull to refresh is completed and disabled on both paths, so the list loads once per
			// screen.
			illegalLv.setVisibility(View.VISIBLE);
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.setPullToRefreshEnabled(false);
			// Only state 200 counts as success; otherwise the list stays empty and the footer
			// spinner keeps showing.
			if (response != null && response.state == 200) {
				Log.d(TAG, response.msg + "------------");
				if (response.total != null) {
					total = response.total;
					// undealtpoint must hold a plain integer string, because parseInt throws on
					// anything else.
					score = Integer.parseInt(total.undealtpoint);
				}
				// Per-item counting only happens when the server's totals are both zero. Every
				// item is counted. A response with data but no total skips the counting.
				if (response.data != null && total != null && total.undealtCount == 0
						&& total.dealedCount == 0) {
					for (int i = 0; i < response.data.size(); i++) {
						if ("1".equals(response.data.get(i).type)) {
							total.undealtCount++;
						} else {
							total.dealedCount++;
						}
					}
				}
				if (response.data != null && response.data.size() > 0) {
					// Rows are appended rather than replaced; with a single load this becomes the
					// whole list.
					illegalList.addAll(response.data);
					loadCompletTagTv.setText("加载完毕");
				} else {
					loadCompletTagTv.setText("暂无违章记录");
				}
				// Posting through the handler runs the refresh and animations after this callback
				// returns, on the thread the handler was created on.
				mHandler.sendEmptyMessage(LOAD_OVER);
				if (!StringUtil.empty(response.msg)) {
					// The server's msg field is shown as the update time.
					headTimeTv.setText("违章更新时间：" + response.msg);
				} else {
					headTimeTv.setText("无");
				}
			} else {
				mPullRefreshListView.setPullToRefreshEnabled(false);
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_OVER:
				adapter.notifyDataSetChanged();
				loadingTagV.setVisibility(View.GONE);
				loadCompletTagTv.setVisibility(View.VISIBLE);
				bgColor[0] = getResources().getColor(R.color.illegal_star_color);
				// Up to the cap, the end colour moves by rgbStep per point and each animation
				// lasts 100 ms per point: score 6 gives rgb(151,132,60) over 600 ms, and score 0
				// keeps the start green with zero duration.
				if (score <= SCORE_STANDARD) {
					bgColor[1] = Color.rgb(startColor[0] + rgbStep[0] * score,
							startColor[1] + rgbStep[1] * score, startColor[2]
									+ rgbStep[2] * score);
					titleAnim.setDuration(score * 100);
					colorAnim.setDuration(score * 100);
					textAnim.setDuration(score * 100);
				} else {
					// Above the cap, the colour uses the fixed red resource over 1200 ms while the
					// counter runs longer in proportion: score 18 gives (18-12)*1200/12+1200 =
					// 1800 ms.
					bgColor[1] =getResources().getColor(R.color.illegal_red_color);
					titleAnim.setDuration(DURATION);
					colorAnim.setDuration(DURATION);
					textAnim.setDuration((score - SCORE_STANDARD) * DURATION
							/ SCORE_STANDARD + DURATION);
				}
				// Both colour animations run from bgColor[0] to bgColor[1].
				titleAnim.setIntValues(bgColor);
				titleAnim.start();
				colorAnim.setIntValues(bgColor);
				colorAnim.start();
				// The counter runs from 0 to score; when it ends, its listener fills the summary
				// and enables the toggle.
				textAnim.setIntValues(0, score);
				textAnim.start();
				break;
			default:
				break;
			}
		}
	};

	static class ViewHolder {
		TextView addressTv;
		TextView allTimeTv;
		TextView reasonTv;
		TextView mouthTv;
		TextView dateTv;
		TextView stateTagTv;
		RelativeLayout timeBgIv;
	}

	/**
	 * Sends the title as both the subject and the text of a plain-text share, through the system
	 * chooser.
	 */
	public static void showShareMore(Activity context, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		context.startActivity(Intent.createChooser(intent, "选择分享"));
	}

	@Override
	public void btnClick(View v) {
		// Clicks on the title and its container also reach this method but cause nothing.
		if (v == backBtn) {
			exit();
		}
	}

	private void exit() {
		// Starts the main screen first when the app manager has none registered, so leaving this
		// screen lands on it.
		if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		BaseApp.exitActivity(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs exit on a back press and still passes the event on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyJsonHolder<T> extends JsonHolder<T> {
		@Expose
		public MyIllegalInfo.IllegalTotal total;
	}
}
