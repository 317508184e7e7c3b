/*
 * Shows one radio station activity and moves the user's sign-up state forward from it. initData
 * posts a detail request. Its success handler stores the model in adm, asks the handler to build
 * the share data, and fills the banner, counters, sign button, comment preview and web body.
 * initData uses views that initUi looks up, so initUi must run first. Each sign-button tap
 * branches on adm.status: 1 asks for a phone number and enrolls at postUrl, 2 cancels, and 3
 * confirms. Every success rewrites adm.status locally, so the next tap takes the next branch. A
 * scroll listener moves the sign-up bar between two hover containers.
 */
package com.fm1031.app.v3.discover.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.ActivityDetailModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 电台活动详情
 */
public class RadioActivityDetail extends MyActivity implements
        HoverScrollView.OnScrollListener, View.OnClickListener {

	public static final String TAG = "RadioActivityDetail";
	/**
	 * adm.status is a string and is compared to these codes with equals. Only 1, 2 and 3 make a
	 * tap do anything in onClick. initActivityInfo disables the button for 4, 5, 6 and 7.
	 */
	public static final String STATUS_CODE_ONE = "1";// 提交申请按钮
	public static final String STATUS_CODE_TWO = "2";// 取消申请/已报名
	public static final String STATUS_CODE_THREE = "3";// 确定参加按钮
	public static final String STATUS_CODE_FORE = "4";// 已放弃（不可编辑）
	public static final String STATUS_CODE_FIVE = "5";// 已确定（不可编辑）
	public static final String STATUS_CODE_SIX = "6";// 已签到（不可编辑）
	public static final String STATUS_CODE_SEVEN = "7";// 申请截止
	/**
	 * Message code that the handler answers by calling initShareModel.
	 */
	private static final int INIT_SHARE = 101;

	private AdvAdapter mAdvAdapter;
	private ViewPager advVP;
	private CirclePageIndicator indicator;

	private TextView signedCountTv, actTitleTv, actAddressTv, actNumberTv,
			actDateTv, actseecountTv, commentNameTv,
			commentTimeTv, commentTotalTv;
	private EmoticonsTextView commentContentTv;
	private ImageView commentAvatarIv;
	private Button signBtn;
	private HoverScrollView mHoverScrollView;
	private View scrollTopV, hoverBodyV, commentV;
	private LinearLayout hover1, hover2;
	private ProgressBar loadingPb;
	/**
	 * Scroll offset at which the sign-up bar moves into hover2. It stays 0 until
	 * onWindowFocusChanged first runs with focus.
	 */
	private int searchLayoutTop;
	private WebView mWebView;

	private String phoneNO, actMsg;
	/**
	 * Set only for status 1 in initActivityInfo, or after a cancel succeeds. toApply posts the
	 * enrollment to this address.
	 */
	private String postUrl;// 报名接口地址
	/**
	 * Re-read from MobileUser.getInstance() before requests, so ids and mobile number reflect the
	 * current login.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();// 用户信息
	private ActivityDetailModel adm;// 活动详情model
	/**
	 * Comes from the intent extra "id" and is 0 if the extra is absent. The detail, cancel and
	 * confirm requests send it. Enrollment and the web page send adm.id instead.
	 */
	private int id;// 活动id
	private int actStatus;// 活动状态
	public LoadingDialog postDataPgb;

	public ShareModel shareModel;

	// 图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 创建
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_act_lv);
	}

	/**
	 * 接收数据
	 * 
	 */
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Missing int extras fall back to 0. The share model may be null if the caller passed no
		// "shareInfo".
		id = getIntent().getIntExtra("id", 0);
		actStatus = getIntent().getIntExtra("actStatus", 0);
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareInfo");
	}

	/**
	 * 初始化UI
	 * 
	 */
	@Override
	public void initUi() {
		super.initUi();
		// The share button stays hidden until initShareModel has built share data from the loaded
		// detail and makes it visible.
		navRightBtn.setVisibility(View.GONE);
		navRightBtn.setText(getString(R.string.ic_share));
		// 控件设置
		loadingPb = (ProgressBar) this.findViewById(R.id.loading_pb);
		// 提交中的加载框
		postDataPgb = new LoadingDialog(this);
		// One dialog instance is shown by postRequest and toApply and dismissed in each of their
		// callbacks.
		postDataPgb.setLoadText("正在申请");

		advVP = (ViewPager) findViewById(R.id.adv_vp);
		indicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);
		mHoverScrollView = (HoverScrollView) this.findViewById(R.id.scroll_v);
		scrollTopV = this.findViewById(R.id.scroll_top_v);
		hover1 = (LinearLayout) findViewById(R.id.hover1_v);
		hover2 = (LinearLayout) findViewById(R.id.hover2_v);
		hoverBodyV = this.findViewById(R.id.hover_body_v);

		// 累计报名人数
		signedCountTv = (TextView) this.findViewById(R.id.count_tv);
		// 报名按键
		signBtn = (Button) this.findViewById(R.id.sign_btn);
		// 活动标题
		actTitleTv = (TextView) this.findViewById(R.id.act_title_tv);
		// 活动地点
		actAddressTv = (TextView) this.findViewById(R.id.act_address_tv);
		// 活动名额
		actNumberTv = (TextView) this.findViewById(R.id.act_number_tv);
		// 活动报名时间
		actDateTv = (TextView) this.findViewById(R.id.act_date_tv);
		// 关注数
		actseecountTv = (TextView) this.findViewById(R.id.act_seecount_tv);
		// 评论内容列表
		commentV = this.findViewById(R.id.comment_v);
		commentTotalTv = (TextView) this.findViewById(R.id.comment_count_tv);
		commentContentTv = (EmoticonsTextView) this
				.findViewById(R.id.comment_content_tv);
		commentAvatarIv = (ImageView) this.findViewById(R.id.comment_avatar_iv);
		commentNameTv = (TextView) this.findViewById(R.id.comment_name_tv);
		commentTimeTv = (TextView) this.findViewById(R.id.comment_time_tv);
		// 活动详情
		mWebView = (WebView) this.findViewById(R.id.webview);
	}

	/**
	 * Needs adm to be loaded. It replaces any shareModel that came from the intent. It is run from
	 * the handler after a successful detail response. The title and content are both the activity
	 * name. The link is the share endpoint with query parameters id and uid.
	 */
	private void initShareModel() {
		shareModel = new ShareModel();

		HashMap<String, String> shareParams = AHttpParams.getInstance();
		shareParams.put("id", adm.id + "");
		shareParams.put("uid", mobileUser.id + "");

		shareModel.dialogTitle = getResources().getString(R.string.dialogTitle);
		shareModel.title = adm.name;
		shareModel.content = adm.name;
		// An image is set only when the first picture has a non-empty pic_url. Otherwise imgUrl
		// keeps its default.
		if ((adm.pic != null) && (adm.pic.size() > 0)
				&& !StringUtil.empty(adm.pic.get(0).pic_url)) {
			shareModel.imgUrl = "http://media.station.example/get.php?id="
					+ adm.pic.get(0).pic_url;
		}
		shareModel.type = ShareHelper.ShareType.SHARE_URL;
		Log.i(TAG, shareModel.toString());
		shareModel.url = UrlProduce.getUrl(
				"http://api.station.example:81/v32/Activity/DetailShare/", shareParams);
		// Content and URL are joined with no separator. For example, name "Concert" and url "U"
		// give "ConcertU".
		shareModel.shareStr = shareModel.content + shareModel.url;
		navRightBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化监听器
	 * 
	 */
	@Override
	public void initListener() {
		super.initListener();
		mHoverScrollView.setOnScrollListener(this);

		signBtn.setOnClickListener(this);
		commentV.setOnClickListener(this);
	}

	/**
	 * 顶部按钮点击
	 */
	@Override
	protected void rightBtnClick(View v) {
		// Before the detail loads, this is whatever the intent supplied. If that was nothing, the
		// tap does nothing.
		if (shareModel != null) {
			ShareHelper.begin(this, shareModel);
		}
	}

	/**
	 * 按钮点击
	 */
	@Override
	public void onClick(View v) {
		Log.i(TAG, "-----onClick-----");
		if (v == signBtn && adm != null) {
			// Clicks are blocked for 100 ms to absorb a double tap. The clickable flag is restored
			// by a delayed post on the activity's handler.
			signBtn.setClickable(false);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					signBtn.setClickable(true);
				}
			}, 100);
			// 活动选择
			if (UserUtil.isUserLogin(this)) {
				mobileUser = MobileUser.getInstance();// 用户信息
				// Any status other than 1, 2 or 3 falls through with no action. Both confirmation
				// dialogs route to postRequest, which picks the endpoint.
				if (STATUS_CODE_ONE.equals(adm.status)) {
					makeSureMobile();
				} else if (STATUS_CODE_TWO.equals(adm.status)) {
					// 取消申请
					new AlertDialog.Builder(this)
							.setMessage("要取消报名吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											postRequest();
										}
									}).setNegativeButton("取消", null).show();
				} else if (STATUS_CODE_THREE.equals(adm.status)) {
					// 确定参加
					new AlertDialog.Builder(this)
							.setMessage("确定参加报名吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											postRequest();
										}
									}).setNegativeButton("取消", null).show();
				}
			}
		} else if (v == commentV) {
			// A tap on the comment preview parses adm.questionId as a decimal integer. When the
			// activity has no comments, initActivityInfo replaces commentV's listener, so this
			// path serves the case with comments.
			Question curQuestion = new Question(Integer.parseInt(adm.questionId));
			Intent intent;
			intent = new Intent(RadioActivityDetail.this, NewAnswerDetail.class);
			intent.putExtra("question", curQuestion);
			startActivity(intent);
		}
	}

	/***
	 * 取消报名或确定参加
	 */
	private void postRequest() {
		// The endpoint is chosen from adm.status. The success handler checks the same status
		// again, and it is still unchanged, to decide the new button state. A successful cancel
		// (2) returns the status to 1, restores the red enroll button and sets postUrl, so a later
		// tap enrolls again. A successful confirm (3) becomes 5.
		postDataPgb.show();

		String urlPost = null;
		// 按状态选择接口
		if (STATUS_CODE_TWO.equals(adm.status)) {
			// 取消申请
			urlPost = "http://api.station.example:81/v32/Activity/Cancel";
		} else if (STATUS_CODE_THREE.equals(adm.status)) {
			// 确定参加
			urlPost = "http://api.station.example:81/v32/Activity/Ensure";
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id", id + "");
		// The user id comes from the mobileUser snapshot, which onClick refreshes just before the
		// dialog is shown.
		params.put("userId", mobileUser.id + "");
		Log.i(TAG, "-----活动详情接口---：" + params);
		NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, urlPost,
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.i(TAG, "----onResponse---:" + response);
						postDataPgb.dismiss();
						// Only state 200 counts as success. A null response or any other state
						// shows the failure toast and leaves the status unchanged.
						if ((response != null) && (response.state == 200)) {
							if (STATUS_CODE_TWO.equals(adm.status)) {
								signBtn.setText("立即报名");
								signBtn.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.top_red_btn_selector));
								adm.status = STATUS_CODE_ONE;
								// 取消后可重新报名
								postUrl = "http://api.station.example:81/v32/Activity/Enroll";
							} else if (STATUS_CODE_THREE.equals(adm.status)) {
								signBtn.setText("已确定");
								signBtn.setBackgroundColor(getResources()
										.getColor(R.color.v3_font_l_content));
								adm.status = STATUS_CODE_FIVE;
							}
						} else {
							ToastFactory.toast(RadioActivityDetail.this, "请求失败", "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						ToastFactory.toast(RadioActivityDetail.this, "请求失败", "error");
					}
				}, params);
		// Uses the same tag, 1001, as the detail request. Response caching is off, so each
		// confirmation reaches the server.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 数据
	 * 
	 */
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("活动详情");
		// The WebView must be configured here, before initActivityInfo calls loadUrl on it.
		initWebView();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id", id + "");
		params.put("userId", mobileUser.id + "");
		Log.i(TAG, "-----活动详情接口---：" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<ActivityDetailModel>>(
				1, "http://api.station.example:81/v32/Activity/Detail/",
				new TypeToken<JsonHolder<ActivityDetailModel>>() {
				}, new Response.Listener<JsonHolder<ActivityDetailModel>>() {

					@Override
					public void onResponse(
							JsonHolder<ActivityDetailModel> response) {
						Log.i(TAG, "----onResponse---:" + response);
						// The spinner is hidden and the content shown on every successful
						// callback. If state isn't 200 or data is null, adm stays null, and
						// onClick then ignores sign-button taps.
						loadingPb.setVisibility(View.GONE);
						mHoverScrollView.setVisibility(View.VISIBLE);
						if ((response != null) && (response.data != null)
								&& (response.state == 200)) {
							adm = response.data;

							// Share setup runs later through the handler's message queue, after
							// this callback returns. By then adm has already been assigned above.
							handler.sendEmptyMessage(INIT_SHARE);

							// 初始化活动详情
							initActivityInfo();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingPb.setVisibility(View.GONE);
						ToastFactory.toast(RadioActivityDetail.this, "加载出错", "error");
					}
				}, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 初始化活动详情
	 */
	protected void initActivityInfo() {
		// A null picture list skips the banner entirely. An empty list is handled inside
		// setTopView.
		if (adm.pic != null) {
			// 设置广告
			setTopView(adm.pic);
		}
		loadingPb.setVisibility(View.GONE);
		mHoverScrollView.setVisibility(View.VISIBLE);
		// The view is scrolled back to the top after filling, so the page opens on the banner.
		mHoverScrollView.smoothScrollTo(0, 0);
		// 累计报名人数
		signedCountTv.setText(adm.total);
		// 报名按键
		if (STATUS_CODE_ONE.equals(adm.status)) {
			// 立即报名
			postUrl = "http://api.station.example:81/v32/Activity/Enroll";
		} else if (STATUS_CODE_TWO.equals(adm.status)) {
			// 取消报名
			signBtn.setText("取消报名");
			signBtn.setBackgroundColor(getResources().getColor(
					R.color.v3_font_l_content));
		} else if (STATUS_CODE_THREE.equals(adm.status)) {
			// 确定参加
			signBtn.setText("确定参加");
		} else if (STATUS_CODE_FORE.equals(adm.status)) {
			// 已放弃
			signBtn.setText("已自动放弃");
			signBtn.setBackgroundColor(getResources().getColor(
					R.color.v3_font_l_content));
			signBtn.setEnabled(false);
		} else if (STATUS_CODE_FIVE.equals(adm.status)) {
			// 已确定
			signBtn.setText("已确定");
			signBtn.setBackgroundColor(getResources().getColor(
					R.color.v3_font_l_content));
			signBtn.setEnabled(false);
		} else if (STATUS_CODE_SIX.equals(adm.status)) {
			// 已签到
			signBtn.setText("已签到");
			signBtn.setBackgroundColor(getResources().getColor(
					R.color.v3_font_l_content));
			signBtn.setEnabled(false);
		} else if (STATUS_CODE_SEVEN.equals(adm.status)) {
			// 申请截止
			signBtn.setText("报名截止");
			signBtn.setEnabled(false);
			signBtn.setBackgroundColor(getResources().getColor(
					R.color.v3_font_l_content));
		}
		// 活动标题
		actTitleTv.setText(adm.name);
		// 活动地点
		actAddressTv.setText("活动地点：" + adm.address);
		// 活动名额
		actNumberTv.setText("名额" + adm.number);
		// 活动报名时间
		actDateTv.setText("时间" + adm.date);
		// 关注数
		actseecountTv.setText("关注" + adm.hits);
		// 评论内容列表
		if (Integer.parseInt(adm.comment_total) > 0) {
			commentV.setVisibility(View.VISIBLE);

			commentTotalTv.setText("评价(" + adm.comment_total + "个)");
			commentContentTv.setText(adm.comment_content);
			if (!StringUtil.empty(adm.comment_pic)) {
				imageLoader.displayImage(
						ImageHelper.getCompereHeadThumb(adm.comment_pic),
						commentAvatarIv);
			}
			commentNameTv.setText(adm.comment_userName);
			commentTimeTv.setText(adm.comment_time);
		} else {
			commentV.setVisibility(View.VISIBLE);

			commentContentTv.setText("请在此评价");

			// This listener replaces the one set in initListener, so a tap here no longer reaches
			// onClick's commentV branch.
			commentV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no comments, the question is built from the activity id rather than
					// from adm.questionId.
					Question curQuestion = new Question(Integer.valueOf(id));
					Intent intent;
					intent = new Intent(RadioActivityDetail.this,
							NewAnswerDetail.class);
					intent.putExtra("question", curQuestion);
					startActivity(intent);

				}
			});
		}

		// 刷新用户信息
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();// 用户信息

		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id", adm.id);
		urlParams.put("userId", mobileUser.id + "");
		urlParams.put("uid", mobileUser.id + "");
		// The activity body is rendered as a server page rather than from fields of adm. Links
		// inside it go through DefaultWebViewClient.
		mWebView.loadUrl(UrlProduce.getUrl(
				"http://api.station.example:81/v32/Activity/DetailNew/", urlParams));
	}

	/**
	 * 验证手机号
	 */
	private void makeSureMobile() {
		// The dialog is pre-filled with the stored mobile number. Confirming validates the number
		// with StringUtil.isMobile. A valid number proceeds to toApply. An invalid one shows a
		// toast and reopens the dialog through handler.post, so it is shown from the main loop
		// rather than inside the current click callback.
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.accident_phone_dialog_v, null);
		final EditText phoneEt = (EditText) textEntryView
				.findViewById(R.id.apdv_phone_et);
		phoneEt.setText(mobileUser.mobile);
		phoneEt.setHint("你的手机号");
		new AlertDialog.Builder(this)
				.setTitle("你的联系方式")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Kept in a field because toApply reads phoneNO when building its request.
						phoneNO = phoneEt.getText().toString();
						if (StringUtil.isMobile(phoneNO)) {
							toApply();
						} else {
							ToastFactory.toast(RadioActivityDetail.this,
									"手机号有误，请重新填写", "error");

							handler.post(new Runnable() {
								@Override
								public void run() {
									makeSureMobile();
								}
							});

						}

					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 申请活动
	 */
	private void toApply() {
		// If NetUtil.isConnected returns false, the method returns without sending and without
		// showing the loading dialog.
		if (NetUtil.isConnected(this, null)) {
			// 刷新用户信息
			UserUtil.initUser();
			mobileUser = MobileUser.getInstance();// 用户信息
			// 申请活动
			Map<String, String> params = AHttpParams.getInstance();
			params.put("id", adm.id);
			params.put("userId", mobileUser.id + "");
			// Appending "" turns a null phoneNO into the text "null" rather than leaving the value
			// null.
			params.put("mobile", phoneNO + "");
			Log.d(TAG, " params is :" + params.toString());
			Log.d(TAG, "---活动报名 is :" + postUrl);
			postDataPgb.show();
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, postUrl,
					new TypeToken<JsonHolder<String>>() {
					}, new Response.Listener<JsonHolder<String>>() {
						@Override
						public void onResponse(JsonHolder<String> response) {
							postDataPgb.dismiss();
							// Nothing is done unless both the response and its data are non-null.
							// State 200 is success. State 300 shows the server's message as an
							// error. Any other state dismisses the dialog silently.
							if ((response != null) && (response.data != null)) {
								if (response.state == 200) {
									// An empty data string falls back to the default success text.
									// For example, data "" gives the toast "报名成功".
									if (!StringUtil.empty(response.data)) {
										actMsg = response.data;
									} else {
										actMsg = "报名成功";
									}
									ToastFactory.toast(RadioActivityDetail.this,
											actMsg, "success");

									// 报名成功、刷新界面按钮
									signBtn.setText("取消报名");
									signBtn.setBackgroundColor(getResources()
											.getColor(
													R.color.v3_font_l_content));
									// Switching to 2 makes the next tap offer cancellation through
									// postRequest.
									adm.status = STATUS_CODE_TWO;
								} else if (response.state == 300) {
									ToastFactory.toast(RadioActivityDetail.this,
											response.data, "error");
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							postDataPgb.dismiss();
							ToastFactory.toast(RadioActivityDetail.this, "请求失败", "error");

						}
					}, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	protected void setTopView(ArrayList<ImageInfoModel> pic) {
		ViewGroup.LayoutParams lParams = advVP.getLayoutParams();
		Log.i(TAG, "-----lParams----(lParams.width:" + lParams.width
				+ ",lParams.height:" + lParams.height);
		// An empty list gets one blank ImageInfoModel, so the adapter still has a page. This adds
		// to the list it was given, which here is adm.pic.
		if (pic.size() == 0) {
			pic.add(new ImageInfoModel());
		}
		mAdvAdapter = new AdvAdapter(this, advVP, pic);
		advVP.setAdapter(mAdvAdapter);
		indicator.setViewPager(advVP, 0);
		// The indicator is hidden when there is only one page, including the placeholder case.
		if (pic.size() < 2) {
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * 结束
	 * 
	 */
	@Override
	public void finish() {
		// After finishing, each banner ImageView is handed to ImageUtils.releaseImageViewResouce.
		// Skipped when no banner was built.
		super.finish();
		if (mAdvAdapter != null) {
			for (ImageView iv : mAdvAdapter.getImageViews()) {
				ImageUtils.releaseImageViewResouce(iv);
			}
		}
	}

	/**
	 * 初始WebView
	 */
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is on for the server page. Wide viewport plus overview mode fit the page to
		// the screen width, and zoom is off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		// Installs the client that decides how links inside the page are handled.
		mWebView.setWebViewClient(new DefaultWebViewClient());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Integer arithmetic. For example, a screen 1080 px wide gives 1080 * 5 / 8 = 675.
			// Recomputed each time the window regains focus.
			searchLayoutTop = ScreenUtil.getScreenWidth(this) * 5 / 8;
		}
	}

	/**
	 * 滚动超过顶部图片区域时，把报名栏移到悬停容器中
	 */
	@Override
	public void onScroll(int scrollY) {
		// Past the threshold, the bar moves to hover2 only while signBtn is enabled, so disabled
		// statuses keep it inline. The parent checks stop a view that already has a parent from
		// being added again, which Android rejects. For the same reason, removeView must come
		// before addView.
		if (scrollY >= searchLayoutTop) {
			if (hoverBodyV.getParent() != hover2 && signBtn.isEnabled()) {
				hover1.removeView(hoverBodyV);
				hover2.addView(hoverBodyV);
			}
		} else {
			if (hoverBodyV.getParent() != hover1) {
				hover2.removeView(hoverBodyV);
				hover1.addView(hoverBodyV);
			}
		}
	}

	/**
	 * tel: links open the dialer with that number. http and https links load in the same WebView.
	 * Any other scheme is ignored. It always returns true, so the WebView never navigates on its
	 * own.
	 */
	final class DefaultWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(WebView.SCHEME_TEL)) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			}
			return true;
		}
	}

	@Override
	protected void leftBtnClick(View v) {
		exit();
	}

	/**
	 * If the app manager does not list MainActivity, it is started first. This activity is then
	 * closed through BaseApp.exitActivity under TAG.
	 */
	private void exit() {
		if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		BaseApp.exitActivity(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back key down, exit runs. The event is still passed to super afterwards, so default
		// back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it binds to the main
	 * looper. Its posts and messages therefore run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_SHARE:
				initShareModel();
				break;
			default:
				break;
			}
		}
	};
}
