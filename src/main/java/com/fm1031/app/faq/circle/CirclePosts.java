/*
 * Shows the posts of one circle as a paged list and lets the user publish text, emoticons and a
 * picked picture to it, reply by prefixing @name, open a poster's profile and delete posts. The
 * circle's id, name and icon come from the launching Intent, and the overridden AListActivity
 * hooks set up views, the adapter and listeners, while loadData and responseListener fill the
 * shared noticeList that the adapter renders. Publishing runs through doMyPost: a freshly edited
 * picture is first uploaded through ImageHelper, and mHandler then records the result in pic and
 * calls doMyPost again to send the post itself. After a successful post the circle's last post id
 * is cached and updateSm is filled in, and onDestroy writes that record to the local database and
 * broadcasts it.
 */
package com.fm1031.app.faq.circle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.IMTimeHelper;
import com.telbefen.app.image.ImageEdit;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.adapter.CircleContentListAdatper;
import com.fm1031.app.db.ACache;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.emotion.EmoteInputView;
import com.fm1031.app.emotion.EmoticonsEditText;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.CirclePostModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 说明：圈内帖子列表及发帖页
 */
public class CirclePosts extends AListActivity implements View.OnTouchListener, View.OnClickListener {

	public static final String TAG = CirclePosts.class.getSimpleName();

	private MobileUser mobileUser = MobileUser.getInstance();
	private String circleName;
	private String circleId;
	private String circleIcon;
	/**
	 * The same instance is handed to the adapter, so it is changed in place (clear, addAll,
	 * remove) and each change is followed by notifyDataSetChanged. Adapter callbacks index it
	 * directly, while list-view click positions are one higher.
	 */
	private List<CirclePostModel> noticeList = new LinkedList<CirclePostModel>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

	private String[] rightActions = new String[] { "邀请车友", "圈内成员", "切换圈子" };

	private RightNavPopupMenu rightNavPopupMen;

	private EmoticonsEditText pubContentEt;

	// 发布按钮
	private ImageView pubBtn;

	private static final String POST = "http://api.app.example:81/v32/Circle/Post/";// 发布圈内帖子
	private static final String POSTLISTS = "http://api.app.example:81/v32/Circle/PostLists/";// 圈内帖子列表
	private static final String DELETEPOST = "http://api.app.example:81/v32/Circle/DeletePost/";// 删除圈子内容
	public static final int OPERATION_PRAISE = 0;// 点赞操作
	public static final int OPERATION_DEL = 1;// 删除操作

	private View topV;
	public LoadingDialog postDataPgb;

	private ImageButton mPhotoPostIBtn;// 图片发布按钮

	/**
	 * Set by the delete and avatar callbacks; operationPost reads its id.
	 */
	private CirclePostModel cpm;// 当前操作的bean
	/**
	 * Path the camera writes to, or that a gallery pick resolves to; it is saved with the instance
	 * state so a recreated activity can still pass it to the image editor.
	 */
	private String theLarge;// 大图路径
	/**
	 * Set from the editor's result; doMyPost uploads it while it is non-empty, and mHandler clears
	 * it after a successful upload so the second doMyPost call goes straight to posting.
	 */
	private String theThumbnail;// 缩略图路径
	/**
	 * Built in initSystemMsg and completed by postSuccessListener; onDestroy persists it only when
	 * its cid is positive and its content non-empty.
	 */
	private SystemMsg updateSm;
	/**
	 * Written by onDelListener and read in operationPost's success callback, which removes this
	 * index rather than its own parameter.
	 */
	private int position;// 删除操作的列表位置
	private boolean isUploadImg = false;// 是否上传图片

	private EmoteInputView mInputView;
	private ImageButton mIbTextDitorEmote; // 表情按钮
	private ImageButton mIbTextDitorKeyBoard; // 键盘按钮

	private DatabaseHelper databaseHelper;
	private SystemMsgImpl daoImpl;
	private Dao<SystemMsg, Integer> msgDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_post_list_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		circleName = getIntent().getStringExtra("name");// 圈子名称
		circleId = getIntent().getStringExtra("circleId");// 圈子id
		circleIcon = getIntent().getStringExtra("msg_icon");// 圈子缩略图
	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		navRightBtn.setText(R.string.ic_car_friend);
		pubBtn = (ImageView) findViewById(R.id.qst_pub_btn);
		pubContentEt = (EmoticonsEditText) findViewById(R.id.qst_content_et);
		mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
		mPhotoPostIBtn = (ImageButton) findViewById(R.id.chat_photo_btn);

		mInputView.setEditText(pubContentEt);
		mIbTextDitorKeyBoard = (ImageButton) findViewById(R.id.chat_textditor_ib_keyboard);
		mIbTextDitorEmote = (ImageButton) findViewById(R.id.chat_textditor_ib_emote);

		postDataPgb = new LoadingDialog(this);
		// The dialog stays up during posting until a response or an upload failure dismisses it;
		// touching outside it does not close it.
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
	}

	@Override
	protected void setCurAdapter() {
		// Avatar taps open the poster's profile, and delete taps go through a confirmation dialog
		// before the delete request.
		mAdapter = new CircleContentListAdatper(this, noticeList);
		((CircleContentListAdatper) mAdapter).setOnAvatarClick(onAvatarClick);
		((CircleContentListAdatper) mAdapter).setOnDelListener(onDelListener);
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// The right nav button opens the detail screen for this same circleId.
		Intent intent = new Intent(this, CircleDetailDataActivity.class);
		intent.putExtra("circleId", circleId);
		startActivity(intent);
	}

	@Override
	public void initData() {
		super.initData();
		if (!StringUtil.empty(circleName)) {
			navTitleTv.setText(circleName);
		}
		mListView.setDivider(null);
		initSystemMsg();
	}

	/**
	 * Prepares the summary record later saved by onDestroy; content and time are only filled in
	 * after a successful post.
	 */
	private void initSystemMsg() {
		updateSm = new SystemMsg();
		// circleId must be a numeric string; a null or non-numeric extra makes Integer.valueOf
		// throw NumberFormatException here, inside initData.
		updateSm.setCid(Integer.valueOf(circleId));
		updateSm.setTitle("我的圈子");
		updateSm.setIcon(CircleHelper.CIRCLE_ICON);
		updateSm.setType(6);
	}

	@Override
	public void initListener() {
		super.initListener();
		mPhotoPostIBtn.setOnClickListener(this);
		mIbTextDitorEmote.setOnClickListener(this);
		mIbTextDitorKeyBoard.setOnClickListener(this);
		pubBtn.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list view counts one row before the posts, so row p maps to noticeList[p -
				// 1], and size() >= position keeps that index in range. Nothing happens when no
				// user is logged in.
				if (UserUtil.isUserLogin(CirclePosts.this) && position > 0 && noticeList.size() >= position) {
					if ("0".equals(noticeList.get(position - 1).id)) {// 已删除
						return;
					}
					CirclePostModel cuNotice = noticeList.get(position - 1);
					// The poster's userId string is compared with the current user's id turned
					// into a string, so replying to one's own post is refused.
					if (cuNotice != null && cuNotice.userId.equals(mobileUser.id + "")) {
						ToastFactory.toast(CirclePosts.this, "你不能对自己回复", "info");
					} else {
						// For userName "abc" the field becomes "@abc " and the cursor is placed at
						// index 5, right after the space, so typing continues the reply.
						String indexString = "@" + cuNotice.userName + " ";
						pubContentEt.setText(indexString);
						pubContentEt.setSelection(indexString.length());
						showKeyBoard();
					}
				}
			}
		});

		pubContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString();
				Log.e(TAG, "-----textwatch---" + str.length());
				// The publish button shows its active image whenever StringUtil.emptyAll reports
				// the text as non-empty, and its normal image otherwise.
				if (!StringUtil.emptyAll(str)) {
					pubBtn.setImageResource(R.drawable.answer_pub_btn_p);
				} else {
					pubBtn.setImageResource(R.drawable.answer_pub_btn_n);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pubContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPhotoPostIBtn.setImageResource(R.drawable.ic_chat_camera_normal);
					mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_normal);
				} else {
					mPhotoPostIBtn.setImageResource(R.drawable.ic_chat_camera_unfocus);
					mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_unfocus);
				}
			}
		});

		// Touching the field switches the toolbar back to keyboard mode through onTouch.
		pubContentEt.setOnTouchListener(this);
	}

	@Override
	protected void loadData(int next) {
		// Only a first-page load shows the pull-to-refresh spinner; later pages rely on the list
		// footer.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "12");// 每页显示条数
		// The page sent is the mPage field, which responseListener advances after each response,
		// not the next argument.
		params.put("page", mPage + "");
		if (!StringUtil.empty(circleId)) {
			params.put("circleId", circleId);
		}
		Log.d(TAG, " 获取圈内帖子列表参数:" + params.toString());
		// responseListener() is called here, while building the request, so it captures the page
		// this request asks for.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CirclePostModel>>>(1, POSTLISTS,
				new TypeToken<JsonHolder<ArrayList<CirclePostModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<CirclePostModel>>> responseListener() {
		// Captured at send time: a request for page 1 clears the old rows when its response
		// arrives, while later pages are appended.
		final boolean isRefreshFromTop = 1 == mPage;
		Response.Listener<JsonHolder<ArrayList<CirclePostModel>>> myResCb = new Response.Listener<JsonHolder<ArrayList<CirclePostModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<CirclePostModel>> response) {
				if (isRefreshFromTop) {
					noticeList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Advanced on every response, including an empty one, so the next loadData asks
				// for the following page.
				mPage++;
				if (null == response || null == response.data || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					noticeList.addAll(response.data);
					// A full page of 12 leaves the footer Idle so more can load; a short page,
					// e.g. 7 posts, or an empty one marks the end.
					if (response.data.size() < 12) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				// The title shows the circle name with the server's total count, e.g. name "Cars"
				// and count 35 gives "Cars(35)".
				navTitleTv.setText(circleName + "(" + response.count + ")");
				mAdapter.notifyDataSetChanged();
			}
		};

		return myResCb;
	}

	/**
	 * Asks for confirmation; only the positive button sends the delete request.
	 */
	protected void delSure(final int position) {
		new AlertDialog.Builder(this).setMessage("确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				operationPost(position);
			}
		}).setNegativeButton("取消", null).show();
	}

	@SuppressWarnings("rawtypes")
	private void operationPost(final int position) {
		UserUtil.initUser();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		// cpm was set by onDelListener just before the dialog opened, so this is the post the user
		// tapped.
		params.put("id", cpm.id);
		Log.i(TAG, "---params:" + params);
		NewGsonRequest getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, DELETEPOST,
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						if (response != null && response.state == 200) {// 删除评论成功
							// Removes the row at the position field as it is when the response
							// arrives; a state of 200 is the only success case.
							noticeList.remove(CirclePosts.this.position);
							mAdapter.notifyDataSetChanged();
						} else {
							// Shows the server's message when it has one, otherwise a generic
							// failure text.
							String s = (response == null || StringUtil.empty(response.msg)) ? "删除失败" : response.msg;
							ToastFactory.toast(CirclePosts.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(CirclePosts.this, "网络连接错误", "error");
					}
				}, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private CircleContentListAdatper.OnDelListener onDelListener = new CircleContentListAdatper.OnDelListener() {
		@Override
		public void onDelListener(int position) {
			// The index must be inside noticeList and point to a non-null post; otherwise the tap
			// is ignored.
			if (position < noticeList.size() && noticeList.get(position) != null) {
				CirclePostModel data = noticeList.get(position);
				cpm = data;
				CirclePosts.this.position = position;
				delSure(position);
			}

		}
	};

	private CircleContentListAdatper.OnAvatarClick onAvatarClick = new CircleContentListAdatper.OnAvatarClick() {

		@Override
		public void onClick(int position) {
			if (position < noticeList.size() && noticeList.get(position) != null) {
				CirclePostModel data = noticeList.get(position);
				cpm = data;
				// If the poster's userId is missing or not a number, the profile screen is opened
				// with id 0.
				int idInt = 0;
				try {
					idInt = Integer.parseInt(cpm.userId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent it = new Intent(CirclePosts.this, CarFriendDetail.class);
				it.putExtra("car_friend_id", idInt);
				startActivity(it);
			}
		}
	};

	/**
	 * Hides the emoticon panel first so it and the soft keyboard are not shown together.
	 */
	protected void showKeyBoard() {
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		pubContentEt.requestFocus();
		ViewUtils.setKeyboardVisible(pubContentEt, true);
	}

	protected void hideKeyBoard() {
		ViewUtils.setKeyboardVisible(pubContentEt, false);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (pubContentEt == v) {
			Log.e(TAG, "---------touch editext -----------");
			mIbTextDitorKeyBoard.setVisibility(View.GONE);
			mIbTextDitorEmote.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
		// Returning false leaves the touch unconsumed, so the field still handles it normally.
		return false;
	}

	/**
	 * Handles the publish response; the loading dialog is dismissed before anything else, whatever
	 * the result.
	 */
	private Response.Listener<JsonHolder<String>> postSuccessListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			postDataPgb.dismiss();
			Log.d(TAG, "发布消息返回数据:" + String.valueOf(response));
			if (response != null && response.state == 200) {
				String circlePid = response.data;
				updateSm.setTime(IMTimeHelper.get10TimStamp());
				// Content is read from the field here, before it is cleared further down, so the
				// saved summary keeps the posted text.
				updateSm.setContent(new StringBuilder(pubContentEt.getText().toString()).toString());
				try {
					// If the returned data is not a number, the exception skips the id, the cid
					// and the cache update, but cleanup, the toast and the reload still run.
					updateSm.setId(Integer.valueOf(circlePid));
					updateSm.setCid(Integer.valueOf(circleId));
					updateCircleCacheId(Integer.valueOf(circlePid));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				ImageUtils.cleanTmpImage();
				// pic is cleared only on success, so after a failed post the uploaded picture is
				// still sent on the next try without uploading again.
				pic.clear();
				ToastFactory.toast(CirclePosts.this, "发布成功", "success");
				pubContentEt.setText("");
				loadFirst();
			} else {
				String s = (response == null || StringUtil.emptyAll(response.msg)) ? getString(R.string.qdh_pub_failed) : response.msg;
				ToastFactory.toast(CirclePosts.this, s, "error");
			}
		}
	};

	/**
	 * Called twice for a post with a picture: first to start the upload, then from mHandler once
	 * the upload has finished.
	 */
	private void doMyPost() {
		ViewUtils.setKeyboardVisible(pubContentEt, false);// 收缩软键盘
		mInputView.setVisibility(View.GONE);
		postDataPgb.show();
		// Upload only when an edited picture is pending and the user picked a picture.
		if (!StringUtil.empty(theThumbnail) && isUploadImg) {// 上传图片直接点击发布按钮
			// 先上传图片文件
			File file = new File(theThumbnail);
			if (file != null && file.exists()) {
				// The upload runs asynchronously and reports to mHandler; returning here leaves
				// the loading dialog up until mHandler calls back.
				ImageHelper.uploadImage(this, file, mHandler, 0, 1);
				return;
			}
		}
		// Without text and without an uploaded picture, filter shows an error and the dialog is
		// dismissed below.
		if (filter()) {
			HashMap<String, String> params = AHttpParams.getInstance();
			UserUtil.initUser();
			MobileUser mobileUser = MobileUser.getInstance();
			params.put("userId", mobileUser.id + "");
			params.put("content", pubContentEt.getText().toString() + "");
			params.put("circleId", circleId);
			params.put("cityCode", mobileUser.cityCode + "");
			// All uploaded picture records are sent as one JSON string.
			params.put("pic", GsonUtil.objectToJson(pic));
			Log.e(TAG, "-----发布圈内帖子参数-----" + params.toString());
			NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, POST,
					new TypeToken<JsonHolder<String>>() {
					}, postSuccessListener, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							postDataPgb.dismiss();
							ToastFactory.toast(CirclePosts.this, "发布失败", "error");
						}
					}, params);
			Log.i(TAG, "---------tag:" + "PubQuestion");
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		} else {
			postDataPgb.dismiss();
		}
	}

	/**
	 * 缓存该圈子最后一帖的帖子id
	 * 
	 * @param circlePostId
	 */
	private void updateCircleCacheId(int circlePostId) {
		String cacheIndexTag;
		// The fallback key is used only when the id turns into an empty string.
		if (StringUtil.emptyAll(mobileUser.id + "")) {
			cacheIndexTag = "circle_red_info_cache";
		} else {
			cacheIndexTag = mobileUser.id + "_red_info";
		}
		// 30 * 24 * 60 * 60 is the number of seconds in 30 days, 2,592,000; the same value is
		// passed again when storing.
		ACache aCache = ACache.get(this, 50 * 1000 * 1000L, 30 * 24 * 60 * 60);
		try {
			HashMap<String, Integer> cacheRedInfos = GsonUtil.fromJson(aCache.getAsString(cacheIndexTag),
					new TypeToken<HashMap<String, Integer>>() {
					});
			// An existing entry for this circle is overwritten, so only the newest post id per
			// circle is kept. Any exception during read, parse or write is swallowed.
			cacheRedInfos.put(circleId, circlePostId);
			aCache.put(cacheIndexTag, GsonUtil.objectToJson(cacheRedInfos), 30 * 24 * 60 * 60);
		} catch (Exception e) {
		}

	}

	/**
	 * Handles the publish, emoticon, keyboard and photo buttons, all registered in initListener.
	 */
	@Override
	public void onClick(View v) {
		if (v == pubBtn) {// 发布文字图片
			doMyPost();
		} else if (v == mIbTextDitorEmote) {
			mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
			mIbTextDitorEmote.setVisibility(View.GONE);
			pubContentEt.requestFocus();
			// Both branches hide the keyboard; the panel is only made visible when it was hidden,
			// so a second tap never hides it.
			if (mInputView.isShown()) {
				hideKeyBoard();
			} else {
				hideKeyBoard();
				mInputView.setVisibility(View.VISIBLE);
			}
		} else if (v == mIbTextDitorKeyBoard) {
			mIbTextDitorKeyBoard.setVisibility(View.GONE);
			mIbTextDitorEmote.setVisibility(View.VISIBLE);
			showKeyBoard();
		} else if (v == mPhotoPostIBtn) {
			selectPicDilog();
		}
	}

	// 过滤图片和文字是否为空
	public boolean filter() {
		boolean b = true;
		if (TextUtils.isEmpty(pubContentEt.getText()) && (pic == null || pic.size() == 0 || StringUtil.emptyAll(pic.get(0).pic_url))) {
			ToastFactory.toast(this, R.string.qdh_content_null, "error");
			b = false;
		}
		return b;
	}

	/**
	 * Keeps the camera's target path in case the activity is recreated while the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "--------onSaveI------" + "相机重建activity---------" + "！！！！！！----------");
		if (!StringUtil.empty(theLarge)) {
			outState.putString("large_img_path", theLarge);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "-------onRestore-------" + "相机重建activity---------" + "！！！！！！----------");
		String imgPath = savedInstanceState.getString("large_img_path");
		if (!StringUtil.empty(imgPath)) {
			theLarge = imgPath;
		}
	}

	/**
	 * 弹出选择图片框
	 */
	private void selectPicDilog() {
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:// 相机
					isUploadImg = true;
					startActionCamera();
					break;
				case 1:// 相册
					isUploadImg = true;
					startImagePick();
					break;
				default:
					break;
				}
			}
		}).create();
		dialog.show();
	}

	// 从相册选择图片
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 matches the gallery case in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	// 启动相机拍摄照片
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// The camera writes to this generated path, which the REQUEST_CAMERA result then hands to
		// the image editor.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(this, theLarge);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {// 相册
				if (data == null) {
					ToastFactory.toast(this, "图片异常", "info");
				} else {
					Uri thisUri = data.getData();
					// Non-standard content URIs are resolved first; an empty result falls back to
					// the standard resolver.
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
					// 如果是标准Uri
					if (StringUtil.empty(thePath)) {
						theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
					} else {
						theLarge = thePath;
					}
					// The file's extension must map to the "photo" content type, otherwise the
					// pick is rejected with a toast.
					if (!"photo".equals(MediaUtils.getContentType(FileUtil.getFileFormat(theLarge)))) {
						Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
						return;
					}
					CameraUtil.startEditImg(this, theLarge);
				}
			}
				break;
			case CameraUtil.REQUEST_CAMERA: {// 相机
				CameraUtil.startEditImg(this, theLarge);
			}
				break;
			case ImageEdit.CAMERA_CROP_DATA: {// 编辑后重新加载
				if (data == null) {
					return;
				}
				Log.e(TAG, "---重新加载---" + data.toString() + data.getStringExtra("path"));
				// The edited picture's path comes back in the "path" extra and is posted right
				// away together with any text already typed.
				theThumbnail = data.getStringExtra("path");
				if (!StringUtil.empty(theThumbnail)) {
					doMyPost();
				} else {
					Toast.makeText(this, "图片获取失败！", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateSm != null) {
			// Only a record completed by a successful post in this screen has content, so closing
			// without posting writes nothing.
			if (updateSm.getCid() > 0 && !StringUtil.empty(updateSm.getContent())) {
				updateCircleDb(updateSm);
			}
		}
	}

	/**
	 * 保存到circle数据表
	 * 
	 * @param sm
	 */
	private void updateCircleDb(SystemMsg sm) {
		if (daoImpl == null) {
			daoImpl = new SystemMsgImpl();
		}
		try {
			if (msgDao == null) {
				msgDao = getHelper().getMsgDataDao();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs even when getting the DAO failed, in which case msgDao is still null.
		daoImpl.updateCircleMsg(msgDao, sm);
		// 更新界面
		Intent it = new Intent();
		// The record itself travels in the "msg_data" extra so receivers can update without
		// reading the database.
		it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
		it.putExtra("msg_data", sm);
		sendBroadcast(it);
	}

	/**
	 * Fetches the ORMLite helper once through OpenHelperManager and reuses it afterwards.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * Receives ImageHelper's upload results on the main thread; only success and failure codes are
	 * handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {// 图片上传成功
				if (msg.obj != null) {
					ImageInfoModel pm = (ImageInfoModel) msg.obj;
					// On success the upload record is added to pic, temporary images are deleted
					// and theThumbnail is cleared, so the repeated doMyPost sends the post instead
					// of uploading again.
					pic.add(pm);
					ImageUtils.cleanTmpImage();
					theThumbnail = null;
					doMyPost();
				}
			} else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {// 图片上传失败
				postDataPgb.dismiss();
				// A failed upload ends the posting attempt: the dialog closes, and theThumbnail is
				// kept so the next publish tap uploads again.
				navRightBtn.setEnabled(true);
				ToastFactory.toast(CirclePosts.this, "图片上传失败", "info");
			}
		}
	};

	/**
	 * Pictures already uploaded for the pending post; doMyPost sends them and postSuccessListener
	 * clears them.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();

}
