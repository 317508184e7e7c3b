/*
 * Shows one question with its paged list of answers and lets the signed-in user reply, praise,
 * follow or unfollow the asker, report, copy, message other users and capture the screen. Loading
 * runs in two stages: doGetFirstData fetches the question together with the first page of answers,
 * and doGetAnswerData then fetches further pages, with loadingState choosing which one loadData
 * calls. The answers list, mPage, question and curAnswer are shared by the request callbacks, the
 * header, the adapter and the reply flow. A reply starts when the user taps a row, which sets
 * curAnswer and an "@name：" prefix; doMyAnswer validates the text, getPubAnswerParams shapes the
 * request, and a 310 response triggers autoLogin, which posts the reply again. Touching the editor
 * starts one reverse geocode, and its address is sent as the street of the reply.
 */
package com.fm1031.app.faq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.sdk.ui.ConversationActivity;
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.im.util.MD5;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.image.ScreenCapEditActivity;
import com.telbefen.app.view.LoadingFooter;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.emotion.EmoteInputView;
import com.fm1031.app.emotion.EmoticonsEditText;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.Answer;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.BlackListHelper;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyClipboardManager;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ScreenCapUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 
 * @des 问答详情
 */
public class NewAnswerDetail extends AListActivity implements
		View.OnTouchListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Log tag, also passed to FaqHelper dialogs and to BaseApp.exitActivity as this screen's
	 * identity.
	 */
	public static final String TAG = "NewAnswerDetail";
	private LinearLayout bodyV;
	private RelativeLayout topV;
	private LinearLayout sendV;
	private FrameLayout emoteV;
	private Question question;
	private MyHeadView myHead;
	/**
	 * Captured when the activity is built; addOrDelAttention and acceptAnswer read the singleton
	 * again before using it.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private Answer curAnswer;// 要回复的目标answer

	private RightNavPopupMenu rightNavPopupMen;

	/**
	 * Backs AnswerAdapter; in list callbacks the list position is offset by one because the
	 * question header occupies position 0.
	 */
	private LinkedList<Answer> answers = new LinkedList<Answer>();

	private String data;
	/**
	 * When true, a successful first load marks the incoming question through
	 * FaqHelper.doMarkedQuestion.
	 */
	private boolean isActFromNewMsgList = false;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(1);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.question_detail_v);
	}

	@Override
	protected void setCurAdapter() {
		// Called by the base list activity; the adapter reads the answers list directly, so every
		// change to answers must be followed by notifyDataSetChanged.
		mAdapter = new AnswerAdapter();

	}

	@Override
	protected void setPreLoadNum() {
		// Sets the base class's auto-load threshold field for this screen.
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	protected View initCurHeadView() {
		// Builds the question header once; the click handlers read the question field at click
		// time, so they see the object that replaces it after the first load.
		myHead = new MyHeadView();
		View view = LayoutInflater.from(this).inflate(
				R.layout.question_detail_head, null);
		myHead.headView = (RelativeLayout) view.findViewById(R.id.head_rv);
		myHead.headRl = (RelativeLayout) view.findViewById(R.id.qdh_head_p_rl);

		myHead.hName = (TextView) view.findViewById(R.id.qdh_uname_tv);
		myHead.hAvatar = (ImageView) view.findViewById(R.id.qdh_avatar_iv);
		myHead.vipTagV = view.findViewById(R.id.user_tag_v);

		myHead.hCarName = (TextView) view.findViewById(R.id.qdh_car_name_tv);
		myHead.hContent = (EmoticonsTextView) view.findViewById(R.id.qdh_content_tv);

		myHead.hCreateTime = (TextView) view.findViewById(R.id.qdh_time_tv);
		myHead.hCityName = (TextView) view.findViewById(R.id.qdh_city_tv);
		myHead.mGridView = (NoScrollGridView) view
				.findViewById(R.id.qdh_imgs_gv);
		myHead.hDelBtn = (TextView) view.findViewById(R.id.qdh_del_tv);
		myHead.hChanBtn = (TextView) view.findViewById(R.id.qdh_chan_tv);
		myHead.hReplyCount = (TextView) view.findViewById(R.id.qdh_answer_tv);

		myHead.hLevelV = (MemberLevelView) view
				.findViewById(R.id.qdh_user_level_v);
		myHead.browseNum = (TextView) view.findViewById(R.id.sli_praise_tv);

		// Kept hidden until initNewHeadViewData fills it from the server's question.
		myHead.headView.setVisibility(View.GONE);

		/** 进入Profile */
		myHead.headRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewAnswerDetail.this, CarFriendDetail.class);
				intent.putExtra("car_friend_id", question.userId);
				intent.putExtra("address", question.cityCode);
				// Started for a result so onActivityResult can copy the friend flag back into
				// question.
				startActivityForResult(intent, FRIEND_DETAIL);
			}
		});
		
		// 单击超级赞
		myHead.hChanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// chanFlag counts logged-in taps and only the first sends a request, e.g. tap 1
				// sets it to 1 and sends, tap 2 sets it to 2 and nothing happens; questions
				// addressed to the current user are never praised.
				if (UserUtil.isUserLogin(NewAnswerDetail.this)) {
					chanFlag++;
					if (!isMyPrivateMsg(question.toUserName) && chanFlag <= 1)
						chanFaqMsg();
				}
			}
		});

		// 删除问题
		myHead.hDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses the delete path: a private message addressed to the current user, the
				// user's own question of type "13" or "14", or otherwise the general question
				// delete dialog.
				if(isMyPrivateMsg(question.toUserName))
				{
					FaqHelper.delPrivateMsg(NewAnswerDetail.this,question, TAG);
				} else
				if(isMyPrivateMsg(question.userName) && ("13".equals(question.type) || "14".equals(question.type)))
					FaqHelper.delMaintainFixMsg(NewAnswerDetail.this,question,TAG);
				else FaqHelper.delQuestionDialog(NewAnswerDetail.this, question,TAG);
			}
		});

		return view;
	}
	
	// 单击超级赞
	public void chanFaqMsg() {
		final LoadingDialog probar = new LoadingDialog(this);
		probar.setLoadText(R.string.com_pud_uploading);
		probar.show();
		MobileUser mobileUser = MobileUser.getInstance();
		
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("content", "[f_070]");
		params.put("questionId", question.id + "");
		params.put("street", "");
		params.put("cityCode", mobileUser.cityCode);

		Log.e(TAG, " params is :" + params.toString());
		NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
				1,
				"http://api.carservice.example:81/v32/Answer/Praise",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						probar.dismiss();
						Log.d(TAG, " http response :" + response);
						if (response != null && response.state == 200) {
							mHandler.sendEmptyMessage(ZAN_SUCCESS);
						} else {
							// A null response or one without a message falls back to the fixed
							// failure text.
							String s = response != null && !StringUtil.empty(response.msg) ? response.msg : "点赞失败";
							ToastFactory.toast(NewAnswerDetail.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						probar.dismiss();
					}
				}, params);
		ugr.setShouldCache(false);
		AHttp.getRequestQueue().add(ugr);
	}
	/**
	 * Page size sent by both list requests; the first-load callback compares the returned answer
	 * count to it to decide whether more pages exist.
	 */
	private static final int PAGE_SIZE = 12;
	public static final int FRIEND_DETAIL = 101;
	/**
	 * What mHandler switches on; it shares the value 101 with FRIEND_DETAIL, but the two are used
	 * in different channels.
	 */
	public static final int ZAN_SUCCESS = 101;

	
	// 单击超级赞
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ZAN_SUCCESS:
				// Shows the parsed praise count plus one at once (e.g. praise 7 shows 8), then
				// loadFirst reloads the question and its answers from the server.
				myHead.hChanBtn.setText(String.valueOf( Integer.valueOf(question.praise) + 1));
				loadFirst();
				break;
			}
		}
	};
	/**
	 * Static, so it is shared by every instance of this screen; initUi resets it to 0 each time a
	 * screen is set up.
	 */
	private static int chanFlag = 0;// 超级赞过滤标记

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the profile screen is handled; the returned "is_friend"
		// extra keeps the right-menu label and the follow/unfollow choice in step with the
		// profile.
		if(RESULT_OK == resultCode && FRIEND_DETAIL == requestCode)
		{
			question.isFriend = data.getStringExtra("is_friend");
		}
	}

	@Override
	public void doGetBundleData() {
		// The question may arrive without an id; doGetFirstData leaves the id parameter out in
		// that case.
		question = (Question) getIntent().getSerializableExtra("question");
		isActFromNewMsgList = getIntent().getBooleanExtra("act_from_nml",
				false);
		data = getIntent().getStringExtra("answer");
	}

	@Override
	public void initUi() {
		super.initUi();
		// Re-arms the single praise allowed per screen.
		chanFlag = 0;
		bodyV = (LinearLayout) findViewById(R.id.question_detail_v);
		topV =  (RelativeLayout) findViewById(R.id.telbefen_head_container);
		sendV = (LinearLayout) findViewById(R.id.send_v);
		emoteV = (FrameLayout) findViewById(R.id.chat_layout_emote);
		// Skin colours apply only when a skin package is set and differs from the app's own
		// package; otherwise the layout's colours stay.
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName,
					"v3_nav_bg"));
			sendV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName,
					"v3_nav_bg"));
			emoteV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName,
					"msg_editor_backgroud"));
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(R.string.detail);
		navRightBtn.setText(R.string.ic_snapshoot);
		// The snapshot/menu button is hidden for guests, so rightBtnClick is reachable only after
		// login.
		if (!UserUtil.isUserLogin())
			navRightBtn.setVisibility(View.GONE);
		mProgressDialog = new LoadingDialog(this);

		// Binds the emoticon panel to the reply editor so picked emoticons go into that field.
		mInputView.setEditText(pubContentEt);
		// Must be in place before the first editor touch, because onTouch may call getAddress,
		// which uses geocoderSearch.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	private LoadingDialog mProgressDialog;
	private GeocodeSearch geocoderSearch;
	@Override
	public void initListener() {
		super.initListener();
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (answers == null)
							return;
						// Position 0 is the header; e.g. position 3 maps to answers.get(2), and
						// positions past the last answer are ignored.
						if (position > 0 && position - 1 < answers.size()) {
							Answer mAnswer = answers.get(position - 1);
							// 不能回复自己
							if (mAnswer.userId == 0
									|| mAnswer.userId == Integer
											.valueOf(mobileUser.id)) {
								ToastFactory.toast(NewAnswerDetail.this,
										"你不能对自己回复", "info");
							} else {
								// 以"@用户名："开头，回复所选的回答
								String indexString = "@" + mAnswer.userName
										+ "：";
								pubContentEt.setText(indexString);
								pubContentEt.setSelection(indexString.length());
								showKeyBoard();
								// Set last, after the prefix is in the editor, so isSayToOther
								// finds the text starting with this answer's name.
								curAnswer = mAnswer;
							}
						}
					}
				});
		registerForContextMenu(mListView);
		// 编辑文本输入的监听
		pubContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				Log.e(TAG, "-----textwatch---" + str.length());
				// The publish icon switches to its active image whenever the text holds anything
				// other than blanks.
				if (!StringUtil.emptyAll(str)) {
					pubBtn.setImageResource(R.drawable.answer_pub_btn_p);
				} else {
					pubBtn.setImageResource(R.drawable.answer_pub_btn_n);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		pubContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mIbTextDitorEmote
							.setImageResource(R.drawable.ic_chat_emote_normal);
				} else {
					mIbTextDitorEmote
							.setImageResource(R.drawable.ic_chat_emote_unfocus);
				}
			}
		});

		// onTouch in this class handles only this editor's id.
		pubContentEt.setOnTouchListener(this);
	}

	/**
	 * Moves from READY_LOAD_FIRST to LOADING_FIRST while the first request is in flight, then to
	 * LOAD_ANSWER after it succeeds; a first-load error returns it to READY_LOAD_FIRST.
	 */
	private int loadingState = READY_LOAD_FIRST;

	private static final int READY_LOAD_FIRST = 1, LOADING_FIRST = 2,
			LOAD_ANSWER = 3;

	@Override
	protected void loadData(int next) {
		// The spinner is forced on only when next is 1 and the layout is not already refreshing.
		if(!mSwipeLayout.isRefreshing() && READY_LOAD_FIRST == next)
			mSwipeLayout.setRefreshing(true);
		Log.e(TAG, "---load data---");
		// Only one branch can run per call: doGetFirstData moves the state to LOADING_FIRST, and
		// during LOADING_FIRST neither branch runs, so repeated triggers send no duplicate
		// requests.
		if (loadingState == READY_LOAD_FIRST) {
			doGetFirstData(next);
		}
		if (loadingState == LOAD_ANSWER && question != null) {
			doGetAnswerData(next);
		}
	}

	private void captureScreen() {
		// Saves the current screen image first; 400 ms later the saved file is checked, and the
		// editor opens only if the file exists.
		ScreenCapUtil.GetandSaveCurrentImage(this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				File file = new File(FileUtil.FILE_MY_SNAPSHOT
						+ "/telbefen__screen.png");
				if (!file.exists())
					return;
				Intent it = new Intent(NewAnswerDetail.this,
						ScreenCapEditActivity.class);
				startActivity(it);
			}
		}, 400);
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		String[] strRightMenu;
		Log.i(TAG, "-----rightBtnClick------question:" + question);

		String actionOne;
		// Only "0" counts as not following; any other value, null included, offers the unfollow
		// label.
		if ("0".equals(question.isFriend))
			actionOne = "关注此人";
		else
			actionOne = "取消关注";

		// The report item appears only on someone else's question whose role is 0, so popup
		// position 2 exists only then.
		if (question.userId != mobileUser.id && question.role == 0) {
			strRightMenu = new String[] { actionOne, "截屏分享", "举报该贴", };
		} else {
			strRightMenu = new String[] { actionOne, "截屏分享", };
		}

		rightNavPopupMen = new RightNavPopupMenu(this, topV, strRightMenu);
		rightNavPopupMen
				.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Log.i(TAG, "onItemClick:" + position);
						rightNavPopupMen.dismiss();
						// Every popup action needs a logged-in user.
						if (UserUtil.isUserLogin(NewAnswerDetail.this)) {
							switch (position) {
								case 0:
									addOrDelAttention();
									break;
								case 1:
									captureScreen();
									break;
								case 2:
									reportContent(0);
									break;
							}
						}
					}
				});
		rightNavPopupMen.show();
	}

	private void addOrDelAttention() {
		// Reloads the singleton so a login made since the activity started is used.
		mobileUser = MobileUser.getInstance();
		// Following oneself is refused with a toast; otherwise isFriend "0" sends an add request
		// and anything else sends a delete request.
		if (question.userId == mobileUser.id && question.role == 0) {
			ToastFactory.toast(this, "你每时每刻都在关注着自己", "info");
		} else if ("0".equals(question.isFriend)) {
			attentionFriend();
		} else {
			deleteFriend();
		}
	}

	private void attentionFriend() {
		mProgressDialog.setLoadText("正在请求");
		mProgressDialog.show();

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + mobileUser.id);
		params.put("friendId", "" + question.userId);
		// Tagged 1001 like the delete request; both share operationErrorListener.
		NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.carservice.example:81/v32/Friends/Add/",
				new TypeToken<JsonHolder<String>>() {
				}, operationResponseListener(), operationErrorListener, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<String>> operationResponseListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				mProgressDialog.dismiss();
				String msg = null;

				if (response != null)
					msg = response.msg;

				// On success the flag goes from "0" to "1", so the next menu shows the unfollow
				// label.
				if (response != null && response.state == 200) {
					if ("0".equals(question.isFriend))
						question.isFriend = "1";
					if (msg != null)
						ToastFactory.toast(NewAnswerDetail.this, msg, "success");
				} else if (response != null && response.state == 300) {
					if (msg.equals("请勿重复关注")) {
						deleteFriend();
					}
				} else {
					if (msg == null)
						msg = "请求失败";
					ToastFactory.toast(NewAnswerDetail.this, msg, "error");
				}
			}
		};
	}

	/**
	 * Mirrors attentionFriend against the delete endpoint; success in deleteResponseListener sets
	 * the flag back to "0".
	 */
	private void deleteFriend() {
		mProgressDialog.setLoadText("正在请求");
		mProgressDialog.show();

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + mobileUser.id);
		params.put("friendId", "" + question.userId);
		NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.carservice.example:81/v32/Friends/Delete/",
				new TypeToken<JsonHolder<String>>() {
				}, deleteResponseListener(), operationErrorListener, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Shared by the add and delete friend requests; it closes the progress dialog they opened.
	 */
	private Response.ErrorListener operationErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mProgressDialog.dismiss();
			ToastFactory.toast(NewAnswerDetail.this, "请求失败", "error");
		}
	};

	private Response.Listener<JsonHolder<String>> deleteResponseListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				mProgressDialog.dismiss();
				String msg = null;
				if (response != null)
					msg = response.msg;

				if (response != null && response.state == 200) {
					if ("1".equals(question.isFriend))
						question.isFriend = "0";
					if (msg != null)
						ToastFactory.toast(NewAnswerDetail.this, msg, "success");
				} else {
					if (msg == null)
						msg = "请求失败";
					ToastFactory.toast(NewAnswerDetail.this, msg, "error");
				}
			}
		};
	}

	private void doGetFirstData(int pIndex) {
		// Set before the request is queued so loadData ignores further calls until a callback
		// changes the state.
		loadingState = LOADING_FIRST;
		Log.e(TAG, "当前页码：" + pIndex);
		Map<String, String> params = AHttpParams.getInstance();
		if (question != null && question.id != 0)
			params.put("id", "" + question.id);
		params.put("pagesize", PAGE_SIZE + "");

		// Visibility and user id go with the first request; a missing user is sent as "0".
		params.put("is_public", FaqHelper.getQuestionState(question) + "");
		params.put("userId", StringUtil.isUserEmpty(mobileUser.id) ? "0" : mobileUser.id+"");

		Log.d(TAG, "  获取问题详情参数: " + params.toString());

		NewGsonRequest<JsonHolder<PushQuestionData>> getFirstDataResponse = new NewGsonRequest<JsonHolder<PushQuestionData>>(
				1, "http://api.carservice.example:81/v32/Push/QuestionInfoList",
				new TypeToken<JsonHolder<PushQuestionData>>() {
				}, getQuestionDetailSuccessListener(),
				getQestionErrorListener, params);
		getFirstDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getFirstDataResponse);
	}

	public Response.ErrorListener getQestionErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(TAG, "-----------failed------------");
			// Resetting to READY_LOAD_FIRST makes the next loadData retry the question request
			// instead of paging answers.
			loadingState = READY_LOAD_FIRST;
			mSwipeLayout.setRefreshing(false);
			mListView.setState(LoadingFooter.State.Idle);
			mAdapter.notifyDataSetChanged();
		}
	};

	private void doGetAnswerData(int pIndex) {
		Log.e(TAG, "当前页码：" + pIndex);
		Map<String, String> params = AHttpParams.getInstance();
		// Sends both the page number and the id of the last loaded answer, e.g. a list ending in
		// id 57 sends lastid 57; an empty list sends 0.
		params.put("page", mPage + "");
		params.put("pagesize", PAGE_SIZE + "");
		params.put("id", question.id + "");
		params.put("lastid", "0");
		if (answers != null && answers.size() > 0) {
			int lastId = answers.get(answers.size() - 1).id;
			params.put("lastid", lastId + "");
		}
		
		params.put("userId", StringUtil.isUserEmpty(mobileUser.id) ? "0" : mobileUser.id+"");
		params.put("is_public",FaqHelper.getQuestionState(question) +"");
		Log.d(TAG, "发布回复参数:" + params.toString());
		// Stored in the inherited getDataResponse field.
		getDataResponse = new NewGsonRequest<JsonHolder<LinkedList<Answer>>>(
				1, "http://api.carservice.example:81/v32/Answer/answerList",
				new TypeToken<JsonHolder<LinkedList<Answer>>>() {
				}, getAnswerListSuccessListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Shape of the data returned by the first request; the success listener reads only answer and
	 * question.
	 */
	class PushQuestionData {
		@Expose
		public LinkedList<Answer> answer;
		@Expose
		public Question question;
		@Expose
		public int total;
		@Expose
		public int praise;

		@Override
		public String toString() {
			return "PushQuestionData [answer=" + answer + ", question="
					+ question + ", total=" + total + ", praise=" + praise
					+ "]";
		}

	}

	/**
	 * One row per answer, with no header offset, since the list view adds the header itself.
	 */
	public class AnswerAdapter extends BaseAdapter {

		/**
		 * Holds the holder of the row being bound; it is reassigned on every getView call.
		 */
		private ViewHolder itemHolder;
		/**
		 * Resolved once when setCurAdapter builds the adapter.
		 */
		private int sayToTagColor = getResources().getColor(R.color.v3_font_l_blue);
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return answers.size();
		}

		@Override
		public Object getItem(int position) {
			return answers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// New rows inflate and cache their views in a ViewHolder tag; recycled rows reuse that
			// holder.
			if (convertView == null) {
				itemHolder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.answer_list_item, null);

				itemHolder.groupV = convertView.findViewById(R.id.group_v);
				itemHolder.userHeadRl = (RelativeLayout) convertView
						.findViewById(R.id.ali_user_head_rl);
				itemHolder.avatarIv = (ImageView) convertView
						.findViewById(R.id.ali_avatar_tv);
				itemHolder.vipTagV = convertView.findViewById(R.id.user_tag_v);
				itemHolder.uName = (TextView) convertView
						.findViewById(R.id.ali_uname_tv);
				itemHolder.contentTv = (EmoticonsTextView) convertView
						.findViewById(R.id.ali_content_tv);
				itemHolder.createTime = (TextView) convertView
						.findViewById(R.id.ali_time_tv);
				itemHolder.cityName = (TextView) convertView
						.findViewById(R.id.ali_city_tv);
				itemHolder.delAnswerBtn = (TextView) convertView
						.findViewById(R.id.ali_del_tv);
				itemHolder.moreBtn = (TextView) convertView
						.findViewById(R.id.item_more_btn);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			// Shadows the activity's curAnswer; each listener below captures this row's answer.
			final Answer curAnswer = answers.get(position);

			if (curAnswer != null) {
				// 头像
				if (!StringUtil.emptyAll(curAnswer.avatar)) {
					imageLoader.displayImage(ImageHelper.getThumbImageUrl(curAnswer.avatar),
							itemHolder.avatarIv, options,
							animateFirstListener);
				} else {
					itemHolder.avatarIv
							.setImageResource(R.drawable.default_car);
				}

				itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NewAnswerDetail.this,
								CarFriendDetail.class);
						intent.putExtra("car_friend_id", curAnswer.userId);
						intent.putExtra("address", curAnswer.cityCode);
						startActivity(intent);
					}
				});

				// Authenticated users get the badge and blue name; INVISIBLE keeps the badge's
				// space so rows stay aligned.
				if (curAnswer.authentic != 0) {
					itemHolder.vipTagV.setVisibility(View.VISIBLE);
					itemHolder.uName.setTextColor(getResources().getColor(R.color.v3_font_l_blue));
				} else {
					itemHolder.vipTagV.setVisibility(View.INVISIBLE);
					itemHolder.uName.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				}
				
				itemHolder.uName.setText(curAnswer.userName);
				// Clears any drawable left on a recycled row before the gender icon is set; sex 1
				// gets the male icon and every other value the female icon.
				itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				if (1 == curAnswer.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				
				SpannableStringBuilder style;
				String content = curAnswer.content;
				if (!StringUtil.emptyAll(curAnswer.toUserName)) {
					// The span covers "@" plus the name, e.g. toUserName "Li" gives "@Li text"
					// with characters 0 to 3 coloured.
					int length = curAnswer.toUserName.length() + 1;
					content = "@" + curAnswer.toUserName + " " + content;
					style = new SpannableStringBuilder(content);
					style.setSpan(new ForegroundColorSpan(sayToTagColor), 0, length,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					itemHolder.contentTv.setText(style);
				} else {
					itemHolder.contentTv.setText(content);
				}
				
				itemHolder.createTime.setText(curAnswer.createtime);

				// The user's own answers show a delete button in place of the city.
				if (UserUtil.isUserLogin() && UserUtil.isMyself(curAnswer.userId)) {
					itemHolder.cityName.setVisibility(View.GONE);
					itemHolder.delAnswerBtn.setVisibility(View.VISIBLE);
				} else {
					itemHolder.cityName.setText(curAnswer.cityCode);
					itemHolder.delAnswerBtn.setVisibility(View.GONE);
				}
				// The row index goes to the delete dialog so the success callback can remove the
				// same element from answers.
				final int curAnsswerIndex = position;
				itemHolder.delAnswerBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								FaqHelper.delAnswerDialog(NewAnswerDetail.this,
										curAnswer.id, question.is_public,
										curAnsswerIndex, TAG,
										onDelAnswerSuccessListeren);
							}
						});
				
				itemHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// User data is reloaded before the login check, so the isMyself test uses
						// current data.
						UserUtil.initUser();
						if (UserUtil.isUserLogin(NewAnswerDetail.this)) {
							boolean isMySelf = false;
							if (UserUtil.isMyself(curAnswer.userId))
								isMySelf = true;
							itemSelect(isMySelf, curAnswer);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Removes the deleted answer by the index captured when its row was bound, then redraws the
	 * list.
	 */
	private FaqHelper.OnDelAnswerSuccessListener onDelAnswerSuccessListeren = new FaqHelper.OnDelAnswerSuccessListener() {
		@Override
		public void delSuccess(int index) {
			if (answers == null || answers.size() < index)
				return;

			answers.remove(index);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Cached child views of one answer row, stored as the row's tag.
	 */
	static class ViewHolder {
		View groupV;
		ImageView avatarIv;
		TextView uName, createTime, cityName, delAnswerBtn;
		TextView moreBtn;
		EmoticonsTextView contentTv;
		View vipTagV;
		
		RelativeLayout userHeadRl;
	}

	/**
	 * Views of the question header, looked up in initCurHeadView and filled by
	 * initNewHeadViewData.
	 */
	public class MyHeadView {
		RelativeLayout headView, headRl;
		TextView hName, hCreateTime, hCityName, hDelBtn, hChanBtn, hCarName,
				hReplyCount,browseNum;
		EmoticonsTextView hContent;
		ImageView hAvatar;
		NoScrollGridView mGridView;
		View vipTagV;
		MemberLevelView hLevelV;
	}

	/**
	 * True only for a non-empty name equal to the current user's; callers pass question.toUserName
	 * to test for messages addressed to the user, and question.userName for authorship.
	 */
	private boolean isMyPrivateMsg(String userName) {
		Log.e(TAG, (userName != null && userName.equals(mobileUser.userName))+"   || "+userName);
		return !StringUtil.empty(userName)
				&& userName.equals(mobileUser.userName) ? true : false;
	}

	/**
	 * Runs from a posted Runnable after the first load has replaced question; accept 1 sets
	 * Answer.isCaiNa true, 0 sets it false, and any other value leaves it as it was.
	 */
	protected void initNewHeadViewData() {
		myHead.headView.setVisibility(View.VISIBLE);
		if (question.accept == 1) {
			Answer.isCaiNa = true;
		} else if (question.accept == 0) {
			Answer.isCaiNa = false;
		}

		// The level widget is updated only for a level string of exactly four characters.
		if (!StringUtil.empty(question.level) && question.level.length() == 4) {
			Log.i(TAG, "--question.level--:" + question.level);
			myHead.hLevelV.setLevel(question.level);
		}

		if (question.pic != null && question.pic.size() > 0) {

			// A single picture with an empty URL hides the grid, though the adapter is still
			// attached below.
			if ((question.pic.size() == 1)
					&& StringUtil.empty(question.pic.get(0).pic_url))
				myHead.mGridView.setVisibility(View.GONE);
			else
				myHead.mGridView.setVisibility(View.VISIBLE);

			int resId;
			// Layout follows the count: 1 picture uses one 480dip column, 2 or 4 use two 90dip
			// columns (4 gives a 2x2 grid), and 3 or 5 and more use three 60dip columns.
			switch (question.pic.size()) {
			case 1:
				myHead.mGridView.setNumColumns(1);
				resId = R.layout.faq_gv_item_one;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, 480));
				break;
			case 2:
			case 4:
				myHead.mGridView.setNumColumns(2);
				resId = R.layout.faq_gv_item_two;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, 90));
				break;
			default:
				myHead.mGridView.setNumColumns(3);
				resId = R.layout.faq_gv_item_three;
				myHead.mGridView.setColumnWidth(ScreenUtil.dip2px(this, 60));
				break;
			}

			UrlCoverImageAdapter mAdapter = new UrlCoverImageAdapter(this,
					resId, question.pic);
			myHead.mGridView.setAdapter(mAdapter);
		} else {
			myHead.mGridView.setVisibility(View.GONE);
		}
		
		// The header avatar shows the brand logo when a logo name exists, otherwise the default
		// image.
		if (!StringUtil.empty(question.Brand_logo_name)) {
			imageLoader.displayImage(ImageHelper.getBrandLogoPath(question.Brand_logo_name),
					myHead.hAvatar, options, animateFirstListener);
		} else {
			myHead.hAvatar.setImageResource(R.drawable.default_car);
		}
		
		// 认证标识
		if (question.authentic != 0) {
			myHead.vipTagV.setVisibility(View.VISIBLE);
			myHead.hName.setTextColor(getResources().getColor(R.color.v3_font_l_blue));
		} else {
			myHead.vipTagV.setVisibility(View.INVISIBLE);
			myHead.hName.setTextColor(getResources().getColor(R.color.v3_font_w_content));
		}
		// 性别
		if (1 == question.sex) {
			myHead.hName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.comment_male, 0);
		} else {
			myHead.hName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.comment_femal, 0);
		}
		
		myHead.hName.setText(question.userName);
		String carSeries ;
		if(StringUtil.emptyAll(question.series))
			carSeries = "未知车型"; 
		else carSeries = question.series;
		
		// A signature takes precedence over the car series, and a blank series shows a placeholder
		// label.
		if(StringUtil.empty(question.signature))
			myHead.hCarName.setText(carSeries);
		else myHead.hCarName.setText(question.signature);
		Log.i(TAG, "----------aaa");
		// The author of the question, or the user it is addressed to, sees the view count in place
		// of the city, no praise button, and a delete button for type "1", or for types "13" and
		// "14" only when they wrote it.
		if (UserUtil.isUserLogin()
				&& (UserUtil.isMyself(question.userId) || isMyPrivateMsg(question.toUserName))) {
			Log.i(TAG, "----------bbb\nquestion_type:" + question.type);
			if ("1".equals(question.type)) {
				Log.i(TAG, "----------ccc");
				myHead.hDelBtn.setVisibility(View.VISIBLE);
			} else if ("13".equals(question.type) && mobileUser.id == question.userId){
				Log.i(TAG, "----------ccc");
				myHead.hDelBtn.setVisibility(View.VISIBLE);
			} else if ("14".equals(question.type) && mobileUser.id == question.userId){
				Log.i(TAG, "----------ccc");
				myHead.hDelBtn.setVisibility(View.VISIBLE);
			} else {
				Log.i(TAG, "----------ddd");
				myHead.hDelBtn.setVisibility(View.GONE);
			}
			myHead.browseNum.setVisibility(View.VISIBLE);
			myHead.hCityName.setVisibility(View.GONE);
			myHead.browseNum.setText(question.view+"");
			// INVISIBLE rather than GONE keeps the header layout unchanged for the user's own
			// questions.
			myHead.hChanBtn.setVisibility(View.INVISIBLE);
		} else {
			myHead.hDelBtn.setVisibility(View.GONE);
			myHead.hCityName.setVisibility(View.VISIBLE);
			myHead.browseNum.setText(question.view+"");
			myHead.hChanBtn.setVisibility(View.VISIBLE);
		}
		String content = question.content;
		if (!StringUtil.emptyAll(question.toUserName)) {
			// Same "@name " highlighting as the answer rows, with a fixed colour value in place of
			// the resource colour.
			int length = question.toUserName.length() + 1;
			content = "@" + question.toUserName + " " + content;
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			style.setSpan(new ForegroundColorSpan(-12153156), 0, length,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			myHead.hContent.setText(style);
		}else {
			myHead.hContent.setText(content);
		}
		
		myHead.hCreateTime.setText(question.createtime);
		myHead.hCityName.setText(question.cityCode);
		myHead.hReplyCount.setText(question.count + "");
		// The praise count is text on the praise button, which mHandler raises by one after a
		// successful praise.
		myHead.hChanBtn.setText(question.praise + "");
	}

	private NewGsonRequest<JsonHolder<String>> doPubAnswersRequest;
	/**
	 * Answers with this role get only the copy item in itemSelect and cannot be messaged or
	 * reported.
	 */
	public static final int SHOP_ROLE = 100;

	/**
	 * The annotation binds the field by layout id and names btnClick as its click handler.
	 */
	@ViewInject(click = "btnClick", id = R.id.qst_pub_btn)
	private ImageView pubBtn;
	@ViewInject(click = "btnClick", id = R.id.qst_editor_container_ll)
	private LinearLayout pubContainerLl;
	@ViewInject(click = "btnClick", id = R.id.qst_content_et)
	private EmoticonsEditText pubContentEt;
	@ViewInject(click = "btnClick", id = R.id.chat_textditor_ib_emote)
	private ImageButton mIbTextDitorEmote;
	@ViewInject(click = "btnClick", id = R.id.chat_textditor_ib_keyboard)
	private ImageButton mIbTextDitorKeyBoard;
	@ViewInject(id = R.id.chat_eiv_inputview)
	private EmoteInputView mInputView;
	/**
	 * Allows only one reverse geocode to be started from the editor while no address is known.
	 */
	private boolean isGeocoding = false;
	/**
	 * mPubContent holds the text being published, and curAddress the geocoded street sent with
	 * replies.
	 */
	private String mPubContent, curAddress;

	private Response.Listener<JsonHolder<LinkedList<Answer>>> getAnswerListSuccessListener() {

		// Captured when the request is built, so a reply that arrives after mPage has changed
		// still knows whether it belongs to a first-page reload.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<LinkedList<Answer>>>() {
			@Override
			public void onResponse(
					com.fm1031.app.model.JsonHolder<LinkedList<Answer>> response) {
				if (isRefreshFromTop) {
					answers.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Advances even on empty responses, so the next page request uses the following
				// page number.
				mPage++;
				if (response != null && response.data != null && response.data.size() != 0) {
					// Answers are filtered through BlackListHelper before they are shown; the
					// end-of-list test uses the unfiltered count, where fewer than 10 marks the
					// end.
					answers.addAll(BlackListHelper.answerFilter(response.data));
					if(response.data.size() < 10)
						mListView.setState(LoadingFooter.State.TheEnd);
					else mListView.setState(LoadingFooter.State.Idle);
				}else{
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	private Response.Listener<JsonHolder<PushQuestionData>> getQuestionDetailSuccessListener() {

		// Same first-page capture as the answer-list listener.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<PushQuestionData>>() {
			@Override
			public void onResponse(JsonHolder<PushQuestionData> response) {
				if (isRefreshFromTop) {
					answers.clear();
					mSwipeLayout.setRefreshing(false);
				}
				mPage++;
				// Set regardless of the result, so later loadData calls page answers instead of
				// repeating this request.
				loadingState = LOAD_ANSWER;
				Log.e(TAG, "----第一次请求返回值----" + response);
				// Only a response with a question of positive id and a non-null answer list is
				// treated as valid.
				if (response != null && response.data != null && response.data.question != null && response.data.answer != null && response.data.question.id > 0) {
					if (isActFromNewMsgList){
						FaqHelper.doMarkedQuestion(question);
					}
					// The server's question replaces the local one, but the is_public value passed
					// in with the intent is kept because later requests depend on it.
					int isPublic = question.is_public;
					question = response.data.question;
					question.is_public = isPublic;
					Log.e(TAG, "---head count" + mListView.getHeaderViewsCount());
					// Posted so the header fill runs after this callback finishes.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							initNewHeadViewData();
						}
					});
					Log.e(TAG, "---head count" + mListView.getHeaderViewsCount());
					mListView.setAdapter(mAdapter);
					answers.addAll(BlackListHelper.answerFilter(response.data.answer));
					// A full page (12 answers) leaves the footer idle for more loads; e.g. 7
					// answers marks the end.
					if(response.data.answer.size() < PAGE_SIZE)
						mListView.setState(LoadingFooter.State.TheEnd);
					else mListView.setState(LoadingFooter.State.Idle);
				} else {
					if (response != null){
						String s = StringUtil.emptyAll(response.msg)?getString(R.string.nad_get_failed):response.msg;
						ToastFactory.toast(NewAnswerDetail.this, s, "failed",false);
					}
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		switch (v.getId()) {
		case R.id.qst_content_et:
			Log.e(TAG, "---------touch editext -----------");
			mIbTextDitorKeyBoard.setVisibility(View.GONE);
			mIbTextDitorEmote.setVisibility(View.VISIBLE);
			showKeyBoard();
			if (StringUtil.empty(curAddress) && !isGeocoding) {
				isGeocoding = true;
				getAddress();
			}
			break;
		default:
			break;
		}
		return false;
	}

	private Response.Listener<JsonHolder<String>> pubSuccessListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				mProgressDialog.dismiss();
				pubBtn.setClickable(true);
				// Success needs state 200 and non-blank data; a 310 code goes to autoLogin, which
				// posts the reply again after signing in.
				if (response.state == 200
						&& !StringUtil.emptyAll(response.data)) {
					// Reloads from the first page so the new reply appears, then clears the reply
					// target and editor and hides the emoticon panel and keyboard.
					loadFirst();
					curAnswer = null;
					pubContentEt.setText("");
					mInputView.setVisibility(View.GONE);
					ViewUtils.setKeyboardVisible(pubContentEt, false);
					ToastFactory.toast(NewAnswerDetail.this,R.string.qdh_pub_success, "success",false);
				} else if (310 == response.code) {
					autoLogin(NewAnswerDetail.this);
				} else {
					String s = StringUtil.emptyAll(response.msg)?getString(R.string.qdh_pub_failed):response.msg;
					ToastFactory.toast(NewAnswerDetail.this,s , "failed",false);
				}
			}
		};
	}

	@Override
	public void btnClick(View v) {
		// The emote button swaps itself for the keyboard button and shows the emoticon panel after
		// hiding the keyboard; the keyboard button swaps back and shows the keyboard, which also
		// hides the panel.
		if (v == pubBtn) {
			doMyAnswer();
		} else if (v == mIbTextDitorEmote) {
			mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
			mIbTextDitorEmote.setVisibility(View.GONE);
			pubContentEt.requestFocus();

			if (mInputView.isShown()) {
				hideKeyBoard();
			} else {
				hideKeyBoard();
				// 需要先隐藏软键盘, 如果不隐藏可能要按两下返回按钮才能把表情布局隐藏
				mInputView.setVisibility(View.VISIBLE);
			}

		} else if (v == mIbTextDitorKeyBoard) {
			mIbTextDitorKeyBoard.setVisibility(View.GONE);
			mIbTextDitorEmote.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
	}

	protected void showKeyBoard() {
		// The panel is hidden first so it and the soft keyboard are never shown together.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		pubContentEt.requestFocus();
		ViewUtils.setKeyboardVisible(pubContentEt, true);
	}

	protected void hideKeyBoard() {
		ViewUtils.setKeyboardVisible(pubContentEt, false);
	}

	private void doMyAnswer() {
		// Guests are sent to the login screen and nothing is posted.
		if (!UserUtil.isUserLogin()) {
			ToastFactory.toast(this, R.string.no_login, "info",false);
			Intent it = new Intent(this, Login.class);
			startActivity(it);
		} else {
			String curContent = pubContentEt.getText().toString();
			if (contentFilter(curContent)) {
				// Saved in a field because getPubAnswerParams reads and may rewrite it.
				mPubContent = curContent;
				mProgressDialog.setLoadText("正在发布");
				mProgressDialog.show();
				// Disabled until a success or error callback re-enables it, which blocks double
				// posting.
				pubBtn.setClickable(false);
				// Also reached from autoLogin's success path, where it posts the editor's current
				// text again.
				Map<String, String> params = getPubAnswerParams();

				doPubAnswersRequest = new NewGsonRequest<JsonHolder<String>>(
						1, "http://api.carservice.example:81/v32/Answer/answer",
						new TypeToken<JsonHolder<String>>() {
						}, pubSuccessListener(),
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mProgressDialog.dismiss();
								pubBtn.setClickable(true);
								ToastFactory.toast(NewAnswerDetail.this,
										R.string.net_busy, "error");
							}
						}, params);
				doPubAnswersRequest.setShouldCache(false);
				AHttp.getRequestQueue().add(doPubAnswersRequest);
			}
		}
	}

	private Map<String, String> getPubAnswerParams() {
		Map<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("content", mPubContent);
		params.put("cityCode", mobileUser.cityCode);
		params.put("questionId", question.id + "");
		params.put("answer_type", "0");
		params.put("answerId", "0");
		// An is_public of 0 is sent as 1; any other value is sent unchanged.
		int answerType = (question.is_public == 0) ? 1 : question.is_public;
		params.put("is_public", answerType + "");
		// The street goes along only when the location setting (default on) allows it and a
		// geocoded address exists.
		if (BaseApp.mApp.kv.getBoolean("location_is_open", true)
				&& !StringUtil.empty(curAddress))
			params.put("street", curAddress);
		// For replies, toId and answerId point at the chosen answer, the "@name：" label is removed
		// from the content, and answer_type follows its role: 1 or 6 send "5", 2 sends "3", 4
		// sends "4", and any other role is sent as is.
		if (isSayToOther()) {
			Log.e(TAG, "---curAnswer---:" + curAnswer.toString());
			params.put("toId", curAnswer.userId + "");
			String indexLable = "@" + curAnswer.userName + "：";
			String newContent = mPubContent.replace(indexLable, "");
			params.put("content", newContent);
			params.put("answer_type", curAnswer.role + "");
			params.put("answerId", curAnswer.id + "");
			if (curAnswer.role == 1 || curAnswer.role == 6) {
				params.put("answer_type", "5");
			} else if (curAnswer.role == 2) {
				params.put("answer_type", "3");
			} else if (curAnswer.role == 4) {
				params.put("answer_type", "4");
			}
			// Keeps the stripped text as the published content.
			mPubContent = newContent;
		}

		Log.d(TAG, " 发布回复参数:" + params.toString());
		return params;
	}

	private boolean isSayToOther() {
		boolean said = false;
		if (curAnswer != null) {
			String curEditText = pubContentEt.getText().toString();
			String indexLable = "@" + curAnswer.userName;
			Log.e(TAG, "----||----" + indexLable);
			if (curAnswer != null && curAnswer.userName != null
					&& curEditText.startsWith(indexLable)) {
				Log.e(TAG, "----||----" + indexLable);
				said = true;
			} else {
				curAnswer = null;
			}
		}
		return said;
	}

	private boolean contentFilter(String content) {
		boolean valid = false;
		if (content == null || content.length() == 0) {
			ToastFactory.toast(this, R.string.qdh_content_null, "info",false);
		} else {
			if (curAnswer != null) {
				String title = "@" + curAnswer.userName + ":";
				int title_legth = title.length();
				if (content.length() == title_legth) {
					ToastFactory.toast(this, "您还没有填写评论内容", "info",false);
					return valid;
				}
			}
			valid = true;
		}
		return valid;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Long-pressing a list row offers copy and report.
		menu.add(0, COPY, 0, R.string.copy);// groupId, itemId, order, title
		menu.add(0, REPORT, 0, R.string.inform);
		menu.setHeaderTitle(R.string.dialog_tag);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	private final static int REPORT = 2, COPY = 1;

	/* 菜单选中处理 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Menus not raised from the adapter list carry other info and are declined with false.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Log.e(TAG, "position is :" + info.position);
		} catch (ClassCastException e) {
			return false;
		}
		int curPosition = info.position;
		switch (item.getItemId()) {
		case COPY:
			String copyContent = null;
			// Position 0 is the question header; positions 1 to answers.size() map to answers at
			// position minus one.
			if (question != null && curPosition == 0) {
				copyContent = question.content;
			}
			if (answers != null && curPosition > 0
					&& curPosition <= answers.size()) {
				copyContent = answers.get(curPosition - 1).content;
			}
			if (!StringUtil.empty(copyContent))
				MyClipboardManager.copy(copyContent, this);
			break;
		case REPORT:
			// Reporting is consumed without a request unless the question's is_public is 1.
			if (question != null && question.is_public != 1)
				return true;
			if (question != null && curPosition == 0) {
				int qid = question.id;
				HashMap<String, String> params = AHttpParams.getInstance();
				params.put("userId", mobileUser.id + "");
				params.put("questionId", qid + "");
				FaqHelper.reportRubbishMsg(params);
			}

			if (answers != null && curPosition > 0
					&& curPosition <= answers.size()) {
				int qid = answers.get(curPosition - 1).id;
				HashMap<String, String> params = AHttpParams.getInstance();
				params.put("userId", mobileUser.id + "");
				params.put("answerId", qid + "");
				FaqHelper.reportRubbishMsg(params);
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 举报问题
	 */
	private boolean reportContent(int curPosition) {
		if (question != null && question.is_public != 1)
			return true;
		if (question != null && curPosition == 0) {
			int qid = question.id;
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", mobileUser.id + "");
			params.put("questionId", qid + "");
			FaqHelper.reportRubbishMsg(params);
		}
		return false;
	}

	// 采纳回答
	private void acceptAnswer(String answerId) {
		HashMap<String, String> params = AHttpParams.getInstance();
		mobileUser = MobileUser.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("answerId", answerId);
		NewGsonRequest<?> acceptRequest = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.carservice.example:81/v32/Answer/Accept",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						if (response != null && response.state == 200) {
							question.accept = 1;
							Answer.isCaiNa = true;
							mAdapter.notifyDataSetChanged();
							String msg;
							if (!StringUtil.empty(response.msg))
								msg = response.msg;
							else
								msg = "成功采纳";
							ToastFactory.toast(NewAnswerDetail.this, msg, "success");
						} else {
							String s = response != null && !StringUtil.empty(response.msg) ? response.msg : "采纳失败";
							ToastFactory.toast(NewAnswerDetail.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String msg = "采纳失败";
						ToastFactory.toast(NewAnswerDetail.this, msg, "error");
					}
				}, params);
		acceptRequest.setShouldCache(false);
		AHttp.getRequestQueue().add(acceptRequest);
	}

	private void itemSelect(final boolean isMySelf, final Answer curAnswer) {
		String[] strMenus;
		// Other users' answers that are not from a shop get messaging, copy and report; the user's
		// own or a shop's get copy only, so index 0 means copy for them.
		if (!isMySelf && curAnswer.role != SHOP_ROLE) {
			strMenus = new String[] { "发私信", "复制", "举报" };
		} else {
			strMenus = new String[] { "复制" };
		}

		Dialog dialog = new AlertDialog.Builder(this).setCancelable(true)
				.setItems(strMenus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("DIYDialogActivity",
								"showDialog---------------------you select "
										+ which);
						String copyContent = curAnswer.content;

						switch (which) {
						// Index 0 depends on which menu was built: it copies for the user's own or
						// a shop's answers and otherwise opens a conversation with the answer's
						// author.
						case 0:// 发私信，或者复制
							if (isMySelf || curAnswer.role == SHOP_ROLE) {
								// 复制
								if (!StringUtil.empty(copyContent))
									MyClipboardManager.copy(copyContent, NewAnswerDetail.this);
							} else {
								// 发私信
								Intent intent = new Intent(NewAnswerDetail.this,
										ConversationActivity.class);
								intent.putExtra("cur_target_id", curAnswer.userId+ "");
								startActivity(intent);
							}
							break;
						case 1:
							if (!StringUtil.empty(copyContent))
								MyClipboardManager.copy(copyContent, NewAnswerDetail.this);

							break;
						case 2:

							// Reports the answer by its id along with the current user's id.
							int qid = curAnswer.id;
							UserUtil.initUser();
							HashMap<String, String> params = AHttpParams.getInstance();
							params.put("userId",mobileUser.id + "");
							params.put("answerId", qid + "");

							FaqHelper.reportRubbishMsg(params);
							break;
						}
						dialog.cancel();
					}
				}).create();

		dialog.show();
	}

	/**
	 * 自动重新登录，成功后重新发布回复
	 */
	public void autoLogin(final Context context) {
		final LoadingDialog ld = new LoadingDialog(this);
		ld.setLoadText("正在重新登录...");
		ld.show();
		Log.d(TAG, "start auto login");

		String username = BaseApp.mApp.kv.getString("userName","");
		final String password = UserUtil.decodePwd(BaseApp.mApp);
		
		if (StringUtil.empty(username) || StringUtil.empty(password)) {
			ld.dismiss();
			return;
		}
		
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userName", username);
		params.put("password", password);
		params.put("latitude", LocationUtil.getLatitude(BaseApp.mApp) + "");
		params.put("longitude", LocationUtil.getLongitude(BaseApp.mApp) + "");
		params.put("deviceToken", BaseApp.mApp.udid);
		params.put("deviceNumber", UUIDHelper.create(context));
		params.put("versionName", context.getString(R.string.version));
		params.put("login_client", "1");
		params.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
		Log.d(TAG, " 自动登录请求用户:" + username);
		NewGsonRequest<JsonHolder<User>> getDataResponse = new NewGsonRequest<JsonHolder<User>>(
				1, "http://api.carservice.example:81/v32/User/login",
				new TypeToken<JsonHolder<User>>() {
				}, new Response.Listener<JsonHolder<User>>() {
					@Override
					public void onResponse(JsonHolder<User> response) {
						Log.d(TAG, " 自动登录成功:" + response.toString());
						
						// On success the user singleton and saved user are updated, requests
						// tagged "RedHintHelper" are cancelled, and a message goes to
						// NewSocketManage before the reply is posted again.
						if(response.state == 200 && response.data != null){
							MobileUser mobileUser = MobileUser.getInstance();
							mobileUser.convertToThis(response.data);
							AHttp.getRequestQueue().cancelAll("RedHintHelper");
							UserUtil.saveUserSerializableStr(response.data);
							NewSocketManage.sendEmptyMessage(5);
							// The stored token is decrypted with AES, keyed by the lowercase MD5
							// of the password, and saved in the key-value store with the user's
							// short device number.
							String myToken = AESHelper.getDecryptStr(MD5.getMD5Str(password).toLowerCase(), mobileUser.token);
							Log.e(TAG,"--------my--token--- saved");
							BaseApp.mApp.kv.put("short_dev_num", myToken);
							BaseApp.mApp.kv.put("s_token", mobileUser.shortDevNum);
							BaseApp.mApp.kv.commit();
							// Posts the pending reply again now that the session is renewed.
							doMyAnswer();
						}else{
							String s = StringUtil.emptyAll(response.msg)?getString(R.string.qdh_pub_failed):response.msg;
							ToastFactory.toast(NewAnswerDetail.this,s, "error");
						}
						// Dismissed on both the success and failure paths of the response.
						ld.dismiss();
					}
				}, null, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 根据当前经纬度获取地址
	 */
	public void getAddress() {
		// Reverse-geocodes the last known coordinates within a 200 metre radius; the result
		// arrives asynchronously in onRegeocodeSearched.
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),
				LocationUtil.getLongitude(this));
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
	}	
	/**
	 * Required by the listener interface; getAddress issues only reverse lookups, so forward
	 * geocoding results are never requested here.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only result code 0 with a formatted address is used; the address is built as the
		// district, then the first road's name, then the "nearby" string.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				try {
					RegeocodeAddress regeocodeAddress = result
							.getRegeocodeAddress();
					StringBuilder sb = new StringBuilder();
					sb.append(regeocodeAddress.getDistrict());
					if (regeocodeAddress.getRoads().size() > 0) {
						for (RegeocodeRoad road : result.getRegeocodeAddress()
								.getRoads()) {
							sb.append(road.getName());
							// The break keeps only the first road, e.g. district plus one road
							// name plus the nearby suffix.
							break;
						}
					}
					sb.append(getString(R.string.nearby));
					curAddress = sb.toString();
					// Cleared once an address is stored; with curAddress set, later editor touches
					// start no new lookup.
					isGeocoding = false;
					Log.e(TAG, "---my postion is--" + curAddress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// Back first closes an open emoticon panel and consumes the key; otherwise
			// BaseApp.exitActivity is called before the default back handling runs.
			if (mInputView.isShown()) {
				mInputView.setVisibility(View.GONE);
				return true;
			} else {
				BaseApp.exitActivity(TAG);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
