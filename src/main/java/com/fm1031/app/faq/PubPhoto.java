/*
 * Composes and publishes a post made of text, at most one photo, an optional addressed user and an
 * optional street label. Text edits flow through MyTextWatch, which saves a draft to ACache,
 * enables the send button and fetches "@" user-name suggestions. A reverse-geocode search fills in
 * the address label. On send, rightBtnClick either posts at once or starts uploading each image.
 * Upload results arrive on mHandler, and two chained Timers bound the wait, so doPost runs either
 * when every upload has succeeded or after the second timer fires. Image list, upload lists,
 * counters and timers are activity fields shared by the handler, the timer threads and the upload
 * callbacks.
 */
package com.fm1031.app.faq;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.adapter.LocalImageAdapter;
import com.fm1031.app.db.ACache;
import com.fm1031.app.emotion.AutoCompleteEmoteInputView;
import com.fm1031.app.emotion.AutoCompleteEmoticonsEditText;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.PubToObjectItem;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PubPhoto extends APubActivity implements View.OnTouchListener,
		GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * Also used as a request tag: onDestroy cancels every queued request carrying it.
	 */
	public static final String TAG = "PubPhoto";
	/**
	 * Tag on the user-name suggestion requests, so a pick from the dropdown or onDestroy can
	 * cancel any still in flight.
	 */
	public static final String REQUST_TAG_NAMES = "request_name";
	/**
	 * Request code for the CompereList screen that returns the addressed user under "pub_2_info".
	 */
	private static final int ZCR_REQUEST_CODE = 592;
	public static final int SELECT_ADDRESS_REQUEST_CODE = 848;
	/**
	 * Handler message that triggers doPost; sent when there are no images or when the second
	 * upload timer expires.
	 */
	public static final int START_POST_ACTION = 512;
	@ViewInject(click = "btnClick", id = R.id.aq_say_to_tv)
	TextView sayToBtn;
	@ViewInject(click = "btnClick", id = R.id.aq_my_address_tv)
	TextView getMyAdressBtn;
	@ViewInject(id = R.id.aqv_msg_et)
	AutoCompleteEmoticonsEditText contentEt;
	@ViewInject(click = "btnClick", id = R.id.pq_emotion_ib)
	Button emotionBtn;
	@ViewInject(click = "btnClick", id = R.id.pq_key_ib)
	Button emotionKeyBtn;
	@ViewInject(id = R.id.aqv_pics_gv)
	NoScrollGridView gridView; // 网格显示缩略图
	@ViewInject(id = R.id.chat_eiv_inputview)
	// 表情输入
	AutoCompleteEmoteInputView mInputView;
	private LocalImageAdapter mAdapter;
	/**
	 * Null when the post is addressed to nobody; its role decides the minimum content length and
	 * whether filter rejects short text.
	 */
	private PubToObjectItem pubToObjectItem; // 发布帖子对谁说
	private ACache mCache; // 缓存，防止丢失
	/**
	 * Kept so that only the latest suggestion request is referenced; older ones are cancelled by
	 * their tag.
	 */
	private NewGsonRequest<JsonHolder<LinkedList<UserNameTagModel>>> getTipResponse; // 获取用户名提示返回数据
	private ArrayAdapter<String> userNameTagAdapter;
	private HashMap<String, Integer> uNameTags = new HashMap<String, Integer>(); // 用户名
																					// 用户id
	private boolean isTagOver = false;
	private GeocodeSearch geocoderSearch;

	/**
	 * 图片处理
	 */
	public static final int MAX_IMGSIZE = 1;
	/**
	 * Handler message that refreshes the grid after imageList changes.
	 */
	public static final int UPDATE = 101;
	/**
	 * timerOne bounds the first upload round; timerTwo is scheduled by it and bounds the retry
	 * round.
	 */
	private Timer timerOne, timerTwo;
	private MyTimerTaskOne timerTaskOne;
	private MyTimerTaskTwo timerTaskTwo;
	/**
	 * Backing list for the grid adapter; an item with id 0 is treated everywhere as the trailing
	 * "add photo" placeholder, and real images get id 1.
	 */
	private LinkedList<ImageInfo> imageList = new LinkedList<ImageInfo>();
	/**
	 * Both are created anew at each send; the failed list is touched from the handler and from the
	 * timer thread, so it is guarded by the activity's monitor.
	 */
	private ArrayList<ImageInfoModel> imgUploadSuccessInfosList,
			imgUploadFailedInfoList;
	public static final int REQUEST_REMOVE = 4;
	/**
	 * Milliseconds before failed uploads are retried; the second interval then runs before posting
	 * regardless, so the longest wait is 40000 + 15000 = 55000 ms.
	 */
	public static final int FIRST_TIMER_INTERVAL = 40000;
	public static final int SECOND_TIMER_INTERVAL = 15000;
	public static final int DO_UPLOAD = 12;
	public static final int ALERT_COMPRESS = 11;
	/**
	 * Number of images queued in the current send; doPost fires from the handler when this many
	 * successes have arrived.
	 */
	private int curQueueImgcount = 0;

	/**
	 * Character count needed to enable the send button; lowered to 1 when the post is addressed to
	 * a role-0 user passed in by the intent.
	 */
	private int curMinContentLength = 10;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the activity, so UI work, including doPost, can be
			// done here even when the message comes from a timer thread.
			switch (msg.what) {
			case ALERT_COMPRESS:
				ToastFactory.toast(PubPhoto.this, "正在压缩图片", "info");
				break;
			case DO_UPLOAD:
				ToastFactory.toast(PubPhoto.this, "开始上传", "info");
				break;
			case START_POST_ACTION:
				doPost();
				break;
			case UPDATE:
				Log.e(TAG, "---notifyDataSetChanged---");
				mAdapter.notifyDataSetChanged();
				break;
			// 2049 and 2050 are the upload result codes sent back through mHandler by
			// ImageHelper.startUploadImage. msg.obj carries an ImageInfoModel whose index is the
			// 1-based position passed in at upload time.
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE: // 上传成功
				if (msg.obj != null) {
					imgUploadSuccessInfosList.add((ImageInfoModel) msg.obj);
					Log.e(TAG, "上传成功返handler" + ((ImageInfoModel) msg.obj).index);
				}
				// Compared after every success: with 3 images queued, the third success makes the
				// sizes equal, so both timers are cancelled and the post goes out without waiting.
				if (curQueueImgcount == imgUploadSuccessInfosList.size()) {
					Log.e(TAG, "上传图片完毕");
					if (timerOne != null)
						timerOne.cancel();
					if (timerTwo != null)
						timerTwo.cancel();
					doPost(); // 执行发帖请求
				}
				Log.e(TAG, "上传成功消息");
				break;
			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE: // 上传失败
				if (msg.obj != null) {
					// Locks on the activity, the same monitor MyTimerTaskOne holds while it reads
					// and clears this list.
					synchronized (PubPhoto.this) {
						imgUploadFailedInfoList.add((ImageInfoModel) msg.obj);
					}
				}
				Log.e(TAG, "上传失败返回值：" + msg.obj.toString());
				break;
			}
		};
	};

	/**
	 * Restores saved state only after the layout is set, because resumeData attaches the adapter
	 * to the grid view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "----onCreate----");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_question_v);
		resumeData(savedInstanceState);
	}

	/**
	 * Creates the geocode search before the UI is set up, so initListener and getAddress can use
	 * it.
	 */
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		geocoderSearch = new GeocodeSearch(this);
	}

	/**
	 * A "picPath" extra that points to an existing file becomes the first image (id 1). An
	 * incoming recipient locks the "say to" button, so it can no longer be clicked, and a role of
	 * 0 lowers the minimum text length to 1.
	 */
	@Override
	public void doGetBundleData() {
		pubToObjectItem = (PubToObjectItem) getIntent().getSerializableExtra(
				"pub_2_info");

		String imgPath = getIntent().getStringExtra("picPath");
		Log.i(TAG, "doGetBundleData imgPath=" + imgPath);
		if (!StringUtil.empty(imgPath)) {
			File file = new File(imgPath);
			if (file.exists()) {
				ImageInfo img = new ImageInfo();
				img.setId(1);
				img.setData(imgPath);
				imageList.add(img);
			}
		}
		// 给传递了人
		if (pubToObjectItem == null
				|| StringUtil.empty(pubToObjectItem.toId + "")) {
			pubToObjectItem = null;
		} else {
			Log.i(TAG, "name:" + pubToObjectItem.name);
			sayToBtn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.fp_say_to_icon_selected, 0, 0, 0);
			sayToBtn.setText(pubToObjectItem.name);
			sayToBtn.setClickable(false);
			if (pubToObjectItem.role == 0) {
				curMinContentLength = 1;
			}
		}
	}

	/**
	 * The send button starts disabled; initEditTextView re-enables it when a saved draft is
	 * restored. The adapter gets MAX_IMGSIZE, 1, as its image limit.
	 */
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(R.string.new_title);
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		initEditTextView();
		getAddress();
		Log.e(TAG, "columns:" + ScreenUtil.getGalleryColumns());
		gridView.setNumColumns(ScreenUtil.getGalleryColumns());
		// 新建适配器
		mAdapter = new LocalImageAdapter(PubPhoto.this,
				R.layout.faq_gv_item_three, imageList, MAX_IMGSIZE);
	}

	/**
	 * 初始化编辑器
	 */
	private void initEditTextView() {
		mCache = ACache.get(this);
		if (!StringUtil.emptyAll(mCache.getAsString("tmp_question_cache"))) {
			contentEt.setText(mCache.getAsString("tmp_question_cache"));
			ViewUtils.putCursorAfterLastSymbol(contentEt);
			ViewUtils.setNavRightBtnAble(navRightBtn);
		}
		mInputView.setEditText(contentEt);
		contentEt.addTextChangedListener(new MyTextWatch());

		contentEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e(TAG, "----------------bb---------");
				// A pick makes any pending suggestion lookup pointless, so it is cancelled before
				// the dropdown is closed.
				AHttp.getRequestQueue().cancelAll(REQUST_TAG_NAMES);
				if (contentEt.isPopupShowing()) {
					contentEt.dismissDropDown();
				}
				TextView nameTv = (TextView) view
						.findViewById(R.id.uli_title_tv);
				String curName = nameTv.getText().toString();
				Log.e(TAG, "test:" + curName + "|| AA" + uNameTags.toString());
				// Looks the id up by the exact displayed text, trailing space included, as stored
				// when the suggestions arrived.
				Integer uid = uNameTags.get(curName);
				Log.e(TAG, "uid:" + uid);
				isTagOver = true;
				pubToObjectItem = new PubToObjectItem(uid, 0, curName);
				sayToBtn.setText(pubToObjectItem.name.replace("@", ""));
				sayToBtn.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.fp_say_to_icon_selected, 0, 0, 0);
			}
		});
	}

	/**
	 * 获取用户名提示数据
	 */
	protected void getTipRequest(String tipIndex) {
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			String uNameStr = tipIndex.replace("@", "");
			params.put("keyword", uNameStr);
			Log.e(TAG, "获取用户名提示参数: " + params.toString());
			getTipResponse = new NewGsonRequest<JsonHolder<LinkedList<UserNameTagModel>>>(
					1, "http://api.example:81/v32/Questions/GetUserName",
					new TypeToken<JsonHolder<LinkedList<UserNameTagModel>>>() {
					}, new Response.Listener<JsonHolder<LinkedList<UserNameTagModel>>>() {
						@Override
						public void onResponse(
								JsonHolder<LinkedList<UserNameTagModel>> response) {
							Log.e(TAG, "获取用户名信息获取成功" + response.toString());
							if ((response.state != 200)
									|| (response.data == null || response.data
											.size() <= 0)) {

							} else {
								uNameTags.clear();
								ArrayList<String> uNames = new ArrayList<String>();
								for (UserNameTagModel item : response.data) {
									// The trailing space is part of both the map key and the shown
									// item, so the item click lookup must use the same form.
									String tmpStr = "@" + item.userName + " ";
									uNameTags.put(tmpStr, item.userId);
									uNames.add(tmpStr);
								}
								userNameTagAdapter = new ArrayAdapter<String>(
										PubPhoto.this,
										R.layout.usual_list_item,
										R.id.uli_title_tv, uNames);
								if (contentEt.isPopupShowing()) {
									contentEt.dismissDropDown();
								}
								contentEt.setAdapter(userNameTagAdapter);
								contentEt.showDropDown();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							contentEt.dismissDropDown();
						}
					}, params);
			getTipResponse.setTag(REQUST_TAG_NAMES);
			getTipResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getTipResponse);
		}
	}

	/**
	 * 设置适配器
	 * 
	 * @param savedInstanceState
	 */
	private void resumeData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Log.e(TAG, "----savedInstanceState != null----");
			LocalImageAdapter.imgFileName = savedInstanceState
					.getString("img_path");
			mAdapter.choosableCount = savedInstanceState
					.getInt("choosableCount");

			@SuppressWarnings("unchecked")
			List<ImageInfo> list = (ArrayList<ImageInfo>) savedInstanceState
					.getSerializable("imageList");
			if (list != null && list.size() > 0) {
				reSetImageList(list);
				setImageListForShow();
			}
		}

		Log.e(TAG, "---setAdapter---");
		gridView.setAdapter(mAdapter); // 为Gridview设置到适配器

		// 栅栏站位
		setImageListForShow();
	}

	/**
	 * 防止设空时适配器 imageList为空
	 */
	private void setImageListForShow() {
		Log.e(TAG, "mAdataper----C---" + mAdapter.getCount() + "  || size:"
				+ imageList.size());
		if (imageList.size() == 0
				|| (imageList.size() < 1 && imageList.get(imageList.size() - 1)
						.getId() != 0)) {
			imageList.add(mAdapter.imageAdd);
		}
		Log.e(TAG, "mAdataper------D----" + mAdapter.getCount() + "  || size:"
				+ imageList.size());
	}

	/**
	 * Replaces the contents in place rather than the list object, since the adapter was built over
	 * this same list.
	 */
	private void reSetImageList(List<ImageInfo> list) {
		imageList.clear();
		imageList.addAll(list);
	}

	/**
	 * 设置监听
	 */
	@Override
	public void initListener() {
		super.initListener();
		geocoderSearch.setOnGeocodeSearchListener(this);
		contentEt.setOnTouchListener(this);
	}

	/**
	 * touch事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.aqv_msg_et) {
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
		return false;
	}

	/**
	 * 发送帖子
	 */
	@Override
	protected void rightBtnClick(View v) {
		Log.e(TAG, "--------执行点击---------");
		if (filter()) {
			postDataPgb.show();
			ViewUtils.setKeyboardVisible(contentEt, false);
			mInputView.setVisibility(View.GONE);
			if (imageList == null || imageList.size() <= 0
					|| imageList.getFirst().getId() == 0) {
				// 不存在图片
				mHandler.sendEmptyMessage(START_POST_ACTION);
			} else {// 存在图片就得先处理图片的上传哦
				Log.e(TAG, "开始上传第");
				if (timerOne != null)
					timerOne.cancel();
				timerOne = new Timer();
				timerTaskOne = new MyTimerTaskOne();
				timerOne.schedule(timerTaskOne, FIRST_TIMER_INTERVAL);
				imgUploadFailedInfoList = new ArrayList<ImageInfoModel>();
				imgUploadSuccessInfosList = new ArrayList<ImageInfoModel>();
				// Leaves out the trailing placeholder. A single-item list has no placeholder (the
				// limit is 1, and setImageListForShow adds one only when empty), so it counts 1;
				// [photo, placeholder] also gives 1.
				curQueueImgcount = imageList.size() == 1 ? imageList.size()
						: (imageList.size() - 1);
				Log.e(TAG, "开始上传第张图片 初始地址：" + curQueueImgcount);
				for (int i = 0; i < curQueueImgcount; i++) {
					Log.e(TAG,
							"开始上传第" + i + "张图片 初始地址："
									+ String.valueOf(imageList.get(i)));
					// The index passed is 1-based; MyTimerTaskOne matches failed results against i
					// + 1 to find which image to resend.
					ImageHelper.startUploadImage(this, imageList.get(i),
							mHandler, i + 1, 1);
				}
			}
		}
	}

	/**
	 * Toggles between the emoticon panel and the soft keyboard, or opens the recipient or address
	 * picker for a result.
	 */
	@Override
	public void btnClick(View v) {
		if (v == emotionBtn) {
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			contentEt.requestFocus();
			ViewUtils.setKeyboardVisible(mInputView, false);
			if (!mInputView.isShown()) {
				mInputView.setVisibility(View.VISIBLE);
			}
		} else if (v == emotionKeyBtn) {
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		} else if (v == sayToBtn) {
			Intent intent = new Intent(this, CompereList.class);
			startActivityForResult(intent, ZCR_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (v == getMyAdressBtn) {
			Intent intent = new Intent(this, SelectMyAdrress.class);
			startActivityForResult(intent, SELECT_ADDRESS_REQUEST_CODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 表情键盘
	 */
	protected void showKeyBoard() {
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		contentEt.requestFocus();
		ViewUtils.showKeyboard(contentEt);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Saves nothing when the image list is empty, so resumeData then finds no "imageList" and
	 * keeps the fresh list.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "------onSaveInstanceState-----");
		if (imageList != null && imageList.size() > 0) {
			outState.putInt("choosableCount", mAdapter.getChoosableCount());
			outState.putSerializable("imageList", imageList);
			outState.putString("img_path", LocalImageAdapter.imgFileName);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * 结果处理
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult");
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "return");
			return;
		}
		switch (requestCode) {
		case REQUEST_REMOVE: // 删除
			imageList.clear();
			updateForData(data);
			break;
		case 0:
			if (data == null) {
				ToastFactory.toast(this, "图片异常", "info");
			} else {
				// The placeholder is dropped before appending so it can be re-added at the end by
				// updateForData.
				if (imageList.size() > 0 && imageList.getLast().getId() == 0) {
					imageList.removeLast();
				}
				updateForData(data);
			}
			break;
		case 1:// 本地
			Log.i(TAG, "mAdataper" + mAdapter.getCount());
			ImageInfo imageInfo = null;
			if (!StringUtil.empty(LocalImageAdapter.imgFileName)) {
				imageInfo = new ImageInfo();
				imageInfo.setId(1);
				imageInfo.setData(LocalImageAdapter.imgFileName);
			} else {
				Log.e(TAG, "-------------aaaa--------");
			}
			Log.e(TAG, "imageInfo:" + imageInfo);
			Log.e(TAG, "path:" + mAdapter.photoUri);
			if (imageInfo == null) {
				Log.i(TAG, "-------imageInfo------- null");
			} else {
				if (imageList.size() > 0 && imageList.getLast().getId() == 0) {
					Log.i(TAG, "mAdataper------before-----remove"
							+ mAdapter.getCount());
					imageList.removeLast();
				}
				imageList.add(imageInfo);
				// The camera path bypasses updateForData, so the remaining count is lowered by
				// hand here instead of being recomputed.
				mAdapter.choosableCount--;
				setImageListForShow();
				mHandler.sendEmptyMessage(UPDATE);

			}
			break;
		case ZCR_REQUEST_CODE:
			if (data != null) {
				PubToObjectItem tmPubToObjectItem = (PubToObjectItem) data
						.getSerializableExtra("pub_2_info");
				if (tmPubToObjectItem != null) {
					pubToObjectItem = tmPubToObjectItem;
					Log.e(TAG, "--ZCR--" + tmPubToObjectItem.toString());
					sayToBtn.setText(pubToObjectItem.name);
					sayToBtn.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.fp_say_to_icon_selected, 0, 0, 0);
					contentEt.requestFocus();
				}
			}
			break;
		case SELECT_ADDRESS_REQUEST_CODE:
			if (null != data
					&& !StringUtil.empty(data.getStringExtra("address"))) {
				getMyAdressBtn.setText(data.getStringExtra("address"));
				// A returned address equal to the default label still counts as unset and keeps
				// the plain icon.
				if (isAddressAvailable()) {
					getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.fp_address_icon_selected, 0, 0, 0);
				} else {
					getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.fp_address_icon, 0, 0, 0);
				}
			}
			break;
		}
	}

	/* 更新数据 */
	private void updateForData(Intent data) {
		ArrayList<ImageInfo> list = null;
		if (data != null) {
			list = (ArrayList<ImageInfo>) data.getExtras().getSerializable(
					"selectedList");
		}
		Log.e(TAG, "imageList.size():" + imageList.size());
		if (list != null && list.size() > 0) {
			imageList.addAll(list);
		}
		mAdapter.setChoosableCount();
		Log.e(TAG, "choosableCount:" + mAdapter.getChoosableCount());
		setImageListForShow();
		mHandler.sendEmptyMessage(UPDATE);
	}

	/**
	 * Starts an asynchronous reverse geocode of the last known position; the answer comes back
	 * through onRegeocodeSearched.
	 */
	public void getAddress() {
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil
				.getLatitude(this), LocationUtil.getLongitude(this));
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	/**
	 * Only rCode 0 with a formatted address is used. The label is district, then the first road
	 * name if any, then "附近". It is applied only while no address has been chosen, so a manual
	 * pick is not overwritten.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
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
							break;
						}
					}
					sb.append("附近");
					if (!isAddressAvailable()) {
						getMyAdressBtn.setText(sb.toString());
						getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.fp_address_icon_selected, 0, 0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 监听发布的返回，成功则提示发布成功，否则提示发布失败
	 */
	private Response.Listener<JsonHolder<String>> postSuccessListener = new Response.Listener<JsonHolder<String>>() {

		@Override
		public void onResponse(JsonHolder<String> response) {
			postDataPgb.dismiss();
			Log.d(TAG, "发布消息返回数据:" + String.valueOf(response));
			// Any failure leaves the draft and images in place so the user can send again.
			if (response == null || response.state != 200) {
				String s;
				// When response is null, the fallback text is chosen.
				s = response == null || StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
						: response.msg;
				ToastFactory.toast(PubPhoto.this, s, "error");
			} else {
				// On success the cached question list is reset, temp images and the saved draft
				// are cleared, and the activity is closed.
				FaqHome.questions = new ArrayList<>();
				ToastFactory.toast(PubPhoto.this, "发布成功", "success");
				ImageUtils.cleanTmpImage();
				mCache.put("tmp_question_cache", "");
				BaseApp.exitActivity(TAG);
			}
		}
	};

	@Override
	public void doPost() {
		ViewUtils.setKeyboardVisible(contentEt, false);
		HashMap<String, String> params = AHttpParams.getInstance();
		UserUtil.initUser();
		MobileUser mobileUser = MobileUser.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("content", contentEt.getText().toString());
		params.put("cityCode", mobileUser.cityCode);
		if (imgUploadSuccessInfosList != null
				&& imgUploadSuccessInfosList.size() > 0) {
			params.put("pic", GsonUtil.objectToJson(imgUploadSuccessInfosList));
		}
		if (isAddressAvailable() && BaseApp.mApp.kv.getBoolean("location_is_open", true)) {
			params.put("street", getMyAdressBtn.getText().toString());
		}
		Log.e(TAG, "-----发布问题参数-----" + params.toString());
		FaqHelper.postPhoto(this, params, postSuccessListener, postDataPgb);
	}

	/**
	 * 点击前对数据的合法性数据验证，合法则执行post
	 */
	@Override
	public boolean filter() {
		boolean ret = false;
		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(PubPhoto.this, R.string.qdh_content_null, "error");
		} else {
			String content = contentEt.getText().toString().trim();
			int peNameLen = StringUtil.strLength(content);
			if (peNameLen < 1
					&& (pubToObjectItem == null || pubToObjectItem.role == 2)) {
				ToastFactory.toast(this, "新建帖子不得少于10个字哦", "error");
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mInputView.isShown()) {
				mInputView.setVisibility(View.GONE);
				return true;
			} else {
				finish();
				BaseApp.exitActivity(TAG);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyTextWatch implements TextWatcher {
		private int curCount;
		private CharSequence beforStr;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforStr = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.e(TAG, "------------onTextChanged------------" + s + " || bf"
					+ beforStr);
			curCount = count;
			if (!isTagOver && count > 1 && count < 20 && isNeedTag(s)) {
				getTipRequest(s.toString()); // 获取@提示
			}
			// The send button depends on the total length of the text.
			setNavPubBtnState(s.length());
			// Saves the draft on every edit so initEditTextView can restore it after the screen is
			// left.
			mCache.put("tmp_question_cache", s.toString());
		}

		@Override
		public void afterTextChanged(final Editable s) {
			Log.e(TAG, "------------afterTextChanged------------"
					+ s.toString() + "  || bf :" + beforStr);
			// Re-setting the text fires the watcher again, but then the text before and after the
			// change are equal, so the second pass stops. The cursor is clamped back into range
			// because setText moves it.
			if (s.length() <= 20) {
				if (beforStr != null && !StringUtil.empty(beforStr.toString())
						&& (!beforStr.toString().equals(s.toString()))) {
					Log.e(TAG, "------------contentEt.getText------------"
							+ s.toString() + "  || cegt :" + contentEt.getText());
					int sel = contentEt.getSelectionEnd();
					contentEt.setText(s);// 此处会再次触发before 和 after
					contentEt.setSelection(Math.min(Math.max(sel, 0), contentEt.getText().length()));
				}
			}
		}

		private boolean isNeedTag(CharSequence s) {
			boolean ret = false;
			if (s == null) {
				return ret;
			}
			return isStartWithAiT(s.toString());
		}

		private boolean isStartWithAiT(String str) {
			return str.startsWith("@");
		}

		/**
		 * Compares the full text length with curMinContentLength: with the default 10, a
		 * 9-character text keeps send disabled.
		 */
		private void setNavPubBtnState(int strCount) {
			if (strCount >= curMinContentLength) {
				ViewUtils.setNavRightBtnAble(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}
		};
	}

	/**
	 * Both timers may still be unset if nothing was sent, hence the null checks.
	 */
	private void cancelTimer() {
		if (timerOne != null)
			timerOne.cancel();
		if (timerTwo != null)
			timerTwo.cancel();
	}

	/**
	 * Stops timers, image uploads, tagged requests and suggestion lookups so no callback reaches
	 * the activity after it is gone.
	 */
	@Override
	protected void onDestroy() {
		Log.e(TAG, "------------ondestory------------");
		cancelTimer();
		ImageHelper.cancelUploadRequest();
		AHttp.getRequestQueue().cancelAll(TAG);
		AHttp.getRequestQueue().cancelAll(REQUST_TAG_NAMES);
		super.onDestroy();
	}

	/**
	 * Item type for the suggestion response; Gson fills the two exposed fields through the
	 * TypeToken given to the request.
	 */
	class UserNameTagModel {
		@Expose
		public String userName;
		@Expose
		public int userId;

	}

	/**
	 * Runs on the Timer thread after 40 s. It cancels uploads still running, resends each image
	 * whose 1-based index appears in the failed list, empties that list, and arms timerTwo for 15
	 * s.
	 */
	class MyTimerTaskOne extends TimerTask {
		@Override
		public void run() {
			Log.e(TAG, "-----30s时间到 自动重复----");
			AHttp.getMultiRequestQueue(BaseApp.mApp).cancelAll("ImageHelper");
			synchronized (PubPhoto.this) {
			for (int i = 0; i < curQueueImgcount; i++) {
				for (ImageInfoModel item : imgUploadFailedInfoList) {
					if (i + 1 == item.index) {
						Log.e(TAG,
								"开始上传第" + i + "张图片 初始地址："
										+ String.valueOf(imageList.get(i)));
						ImageHelper.startUploadImage(PubPhoto.this,
								imageList.get(i), mHandler, i + 1, 1);
					}
				}
			}
			imgUploadFailedInfoList.clear();
			}
			if (timerTwo != null)
				timerTwo.cancel();
			timerTwo = new Timer();
			timerTaskTwo = new MyTimerTaskTwo();
			timerTwo.schedule(timerTaskTwo, SECOND_TIMER_INTERVAL);
		}
	}

	/**
	 * Final deadline: abandons any uploads still in progress and posts with whatever succeeded,
	 * through the handler so doPost runs on the handler's thread.
	 */
	class MyTimerTaskTwo extends TimerTask {
		@Override
		public void run() {
			Log.e(TAG, "-----45s时间到 终止图片上传----");
			Log.e(TAG, "--成功上传图片数--" + imgUploadSuccessInfosList.size()
					+ " || 分别为：" + imgUploadSuccessInfosList.toString());
			synchronized (PubPhoto.this) {
				Log.e(TAG, "--上传失败图片数--" + imgUploadFailedInfoList.size()
						+ " || 分别为：" + imgUploadFailedInfoList.toString());
			}
			AHttp.getMultiRequestQueue(BaseApp.mApp).cancelAll("ImageHelper");
			mHandler.sendEmptyMessage(START_POST_ACTION);
		}
	}

	/**
	 * True only when the label is non-empty and differs from the default "my address" text, which
	 * means an address was picked or geocoded.
	 */
	private boolean isAddressAvailable() {
		return !StringUtil.empty(getMyAdressBtn.getText().toString())
				&& !getString(R.string.faq_pub_my_address_tag)
						.equals(getMyAdressBtn.getText().toString());
	}
}
