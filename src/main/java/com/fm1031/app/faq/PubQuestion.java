/*
 * Screen for writing and publishing a question made of text with emoji input, up to nine images,
 * an optional addressee and an optional street address. Publishing starts in rightBtnClick: it
 * validates the text and then either posts at once or first uploads each image through
 * ImageHelper. Upload results come back as messages to mHandler, which collects successes and
 * failures and calls doPost once every queued image has succeeded. Two timers back this up: after
 * 40 s the first re-sends failed images and arms the second, which 15 s later cancels any
 * remaining uploads and posts with whatever succeeded. Typed text is cached in ACache as a draft
 * on each change and cleared after a successful post, and a response code of 310 triggers an
 * automatic re-login that runs doPost again.
 */
package com.fm1031.app.faq;

import android.content.Context;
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
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.im.util.MD5;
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
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 发布问题界面
 */
public class PubQuestion extends APubActivity implements View.OnTouchListener, GeocodeSearch.OnGeocodeSearchListener{
	
	//Tag
	public static final String TAG = "PubQuestion";
	/**
	 * Tag set on every user-name suggestion request, so that picking an entry from the dropdown
	 * can cancel any lookups still in flight with cancelAll.
	 */
	public static final String REQUST_TAG_NAMES = "request_name";
	
	//CONSTANT
	public static final int UPDATE = 101;
	/**
	 * Upper bound on images; it is passed to LocalImageAdapter, and setImageListForShow stops
	 * appending the add tile once the list holds this many entries.
	 */
	public static final int MAX_IMGSIZE = 9;
	    
	/**
	 * Request code whose result replaces the whole image list: imageList is cleared before the
	 * returned selection is appended.
	 */
	public static final int REQUEST_REMOVE = 4;	
	/**
	 * Delay, started by MyTimerTaskOne, after which MyTimerTaskTwo stops all uploads; added to the
	 * first delay this gives about 55 s from the publish click to a forced post.
	 */
	public static final int SECOND_TIMER_INTERVAL = 15 * 1000;
	/**
	 * Delay after the publish click before MyTimerTaskOne re-sends the images that reported
	 * failure.
	 */
	public static final int FIRST_TIMER_INTERVAL = 40 * 1000;		                                                                                                                                                                                   

	/**
	 * Request codes for the address picker and the addressee list; onActivityResult dispatches on
	 * them.
	 */
	public static final int SELECT_ADDRESS_REQUEST_CODE = 848;
	private static final int ZCR_REQUEST_CODE = 0x250;
	
	/**
	 * Message codes handled by mHandler; posting through START_POST_ACTION runs doPost on the
	 * handler's thread even when a timer thread asks for it.
	 */
	public static final int START_POST_ACTION = 0x200;	
	public static final int ALERT_COMPRESS = 11;			
	public static final int DO_UPLOAD = 12;		
		
    /**
     * Images to publish, plus, at the tail, an ImageInfo with id 0 that serves as the add tile;
     * counting and removal code treats id 0 as that placeholder, and real images carry a non-zero
     * id.
     */
    private LinkedList<ImageInfo> imageList = new LinkedList<ImageInfo>();	//发布的照片
    /**
     * Number of real images sent for upload; mHandler compares it with the size of the success
     * list to detect that all uploads are done.
     */
    private int curQueueImgcount = 0;
	
	/**
	 * Addressee of the question; null means an unaddressed post, and doPost then keeps its default
	 * toId, role and is_public values.
	 */
	private PubToObjectItem pubToObjectItem;
	private ACache mCache;
	private String content;
	private LocalImageAdapter mAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Timer timerOne;
	private Timer timerTwo;
	//自动重复任务 定时器
	private MyTimerTaskOne timerTaskOne;
	private MyTimerTaskTwo timerTaskTwo;
	
	private GeocodeSearch geocoderSearch;
	
	/*
	 * 获取用户名提示
	 */
	private NewGsonRequest<JsonHolder<LinkedList<UserNameTagModel>>> getTipResponse;
	private HashMap<String, Integer> uNameTags = new HashMap<String, Integer>();
	private boolean isTagOver = false;
	
	private ArrayAdapter<String> userNameTagAdapter;
	
	/**
	 * Minimum text length that enables the publish button; doGetBundleData lowers it to 1 when the
	 * given addressee has role 0.
	 */
	private int curMinContentLength = 10;
	
	/*
	 * UI
	 */
	@ViewInject(id=R.id.aqv_msg_et)
	AutoCompleteEmoticonsEditText contentEt;
	@ViewInject(id=R.id.aqv_pics_gv)
	NoScrollGridView gridView;	
	@ViewInject(id=R.id.aq_say_to_tv, click="btnClick")
	TextView sayToBtn;
	@ViewInject(id=R.id.pq_emotion_ib, click="btnClick")
	Button emotionBtn;
	@ViewInject(id=R.id.pq_key_ib, click="btnClick")
	Button emotionKeyBtn;
	@ViewInject(id=R.id.aq_my_address_tv, click="btnClick")
	TextView getMyAdressBtn;
	@ViewInject(id=R.id.chat_eiv_inputview)
	AutoCompleteEmoteInputView mInputView;
	
	/**
	 * Failure list shared with the MyTimerTaskOne thread, so reads and writes of it lock on the
	 * activity; both lists are recreated on each publish click.
	 */
	private ArrayList<ImageInfoModel> imgUploadFailedInfoList;
	
	private ArrayList<ImageInfoModel> imgUploadSuccessInfosList;
	/**
	 * 获取图片线程收集handler
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the activity, which lets timer tasks hand work such
			// as posting and adapter refreshes back to it through messages.
			switch (msg.what) {
			//如果图片 上传失败
			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:
				if(msg.obj != null){
					synchronized(PubQuestion.this){
						imgUploadFailedInfoList.add((ImageInfoModel)msg.obj);
					}
				}
				Log.e("PubQuestion", "上传失败返回值：" + msg.obj.toString());
				break;
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:
				if(msg.obj != null){
					imgUploadSuccessInfosList.add((ImageInfoModel)msg.obj);
					Log.e("PubQuestion", "上传成功返handler" + ((ImageInfoModel)msg.obj).index);
				}
				// Completion check: with three images queued, the third success message makes the
				// sizes equal, so both timers are cancelled before doPost, which keeps the retry
				// and give-up tasks from acting on a post already sent.
				if(curQueueImgcount == imgUploadSuccessInfosList.size()){			
					Log.e("PubQuestion", "上传图片完毕");
					if(timerOne != null){
						timerOne.cancel();						
					}						
					if(timerTwo != null){
						timerTwo.cancel();
					}	
					doPost();
				}
				//上传成功
				Log.e("PubQuestion", "上传成功消息");
				break;
			// Direct post request, sent when there are no images or when MyTimerTaskTwo gives up
			// on unfinished uploads.
			case START_POST_ACTION:
				doPost();
				break;
			case ALERT_COMPRESS:
				//正在压缩图片
				ToastFactory.toast(PubQuestion.this, "正在压缩图片", "info");
				break;
			case DO_UPLOAD:
				//开始上传
				ToastFactory.toast(PubQuestion.this, "开始上传", "info");
				break;
			// Refreshes the grid after imageList has changed; the adapter holds the same list, so
			// only a notify is needed.
			case UPDATE:
				Log.e(TAG, "---notifyDataSetChanged---");	
				mAdapter.notifyDataSetChanged();
				break;
				default:
					break;
			}
		}
	};

		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		Log.e(TAG, "----onCreate----");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_question_v);	
		// Restores the saved image state and attaches the adapter after the layout is set, since
		// the grid and adapter are needed at that point.
		resumeData(savedInstanceState);
				
	}
	
	
	@Override
	public void initUi() {
		super.initUi();
		// Pre-fills the text passed in the starting intent under "content_str".
		if(!StringUtil.empty(content)){
			contentEt.setText(content);
		}
	}	

	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		geocoderSearch = new GeocodeSearch(this);
	}
	
	@Override
	public void doGetBundleData() {
		pubToObjectItem = (PubToObjectItem) getIntent().getSerializableExtra("pub_2_info");
		String imgPath = getIntent().getStringExtra("snapshot_img_path");
		content = getIntent().getStringExtra("content_str");	
		
		// A snapshot image is added only if the file exists, and with id 1 so that it counts as a
		// real image rather than the add tile.
		if (!StringUtil.empty(imgPath)) {
			File file = new File(imgPath);
			if (file.exists()) {					
				ImageInfo img = new ImageInfo();
				img.setId(1);
				img.setData(imgPath);
				imageList.add(img);
			}

		}
		
		// An addressee whose toId prints as empty is dropped; otherwise the say-to button shows
		// the name and is locked so it cannot be changed, and role 0 relaxes the minimum length to
		// one character.
		if(pubToObjectItem == null || StringUtil.empty(pubToObjectItem.toId+"")){
			pubToObjectItem = null;
		}else{
			Log.i(TAG, "name:" + pubToObjectItem.name);
			sayToBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_say_to_icon_selected, 0, 0, 0);
			sayToBtn.setText(pubToObjectItem.name);		
			sayToBtn.setClickable(false);
			if(pubToObjectItem.role == 0){
				curMinContentLength = 1;
			}
		}
		
	}
	
	@Override
	
	public void initData() {
		super.initData();
		
		navTitleTv.setText(R.string.new_title);
		// The publish button starts disabled; a restored draft or the text watcher enables it.
		ViewUtils.setNavRightBtnUnable(navRightBtn);
				
		initEditTextView();
		// Starts the asynchronous reverse geocode; this relies on geocoderSearch having been
		// created in doBeforSetUI.
		getAddress();
		Log.e(TAG, "columns:" + ScreenUtil.getGalleryColumns());
		gridView.setNumColumns(ScreenUtil.getGalleryColumns());
		// The adapter is given imageList itself, so later changes to the list appear after
		// notifyDataSetChanged with no need to rebuild the adapter.
		mAdapter = new LocalImageAdapter(this, R.layout.faq_gv_item_three, imageList, MAX_IMGSIZE);
	}

	
	private void initEditTextView(){
		mCache = ACache.get(this);
		// Restores an unsent draft, puts the cursor at its end and enables publishing right away.
		if(!StringUtil.emptyAll(mCache.getAsString("tmp_question_cache"))){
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
				//去掉补全请求
				AHttp.getRequestQueue().cancelAll(REQUST_TAG_NAMES);
				if (contentEt.isPopupShowing()) {
					contentEt.dismissDropDown();
				}
				TextView nameTv = (TextView)view.findViewById(R.id.uli_title_tv);
				String curName = nameTv.getText().toString();
				
				Log.e(TAG, "test:" + curName + "|| AA" + uNameTags.toString());
				// Looks up the id by the exact text shown, including the "@" prefix and trailing
				// space that were used as the map key.
				Integer uid = uNameTags.get(curName);
				Log.e(TAG, "uid:"+ uid);
				isTagOver = true;
				// The pick becomes the addressee with role 0; only the button label loses the "@",
				// while the stored name keeps it, and getContent later strips that name from the
				// posted text.
				pubToObjectItem = new PubToObjectItem(uid, 0, curName);
				sayToBtn.setText(pubToObjectItem.name.replace("@", ""));
				sayToBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_say_to_icon_selected, 0, 0, 0);
			}
		});
	}
		
	/**
	 * Asks the server for user names matching the typed fragment with "@" removed; it does nothing
	 * while offline.
	 */
	protected void getTipRequest(String tipIndex) {
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			String uNameStr = tipIndex.replace("@", "");
			params.put("keyword", uNameStr);
			Log.e(TAG, "获取用户名提示参数: "+ params.toString());
			getTipResponse  = new NewGsonRequest<JsonHolder<LinkedList<UserNameTagModel>>>(
					1,
					"http://api.app.example:81/v32/Questions/GetUserName",
					new TypeToken<JsonHolder<LinkedList<UserNameTagModel>>>(){},
					new Response.Listener<JsonHolder<LinkedList<UserNameTagModel>>>() {
						@Override
						public void onResponse(JsonHolder<LinkedList<UserNameTagModel>> response) {
							Log.e(TAG, "获取用户名信息获取成功" + response.toString());
							// A reply that is not 200, or is null or empty, leaves the previous
							// suggestions and map untouched.
							if(response.state == 200 && response.data != null&&response.data.size() >0){
								uNameTags.clear();
								ArrayList<String> uNames = new ArrayList<String>();
								for(UserNameTagModel item : response.data){
									String tmpStr = "@"+item.userName + " ";
									uNameTags.put(tmpStr,item.userId);
									uNames.add(tmpStr);
								}
								userNameTagAdapter = new ArrayAdapter<String>(
										PubQuestion.this,
										R.layout.usual_list_item,
										R.id.uli_title_tv,
										uNames);
								
								// Closes any open dropdown before swapping in the new adapter,
								// then reopens it with the fresh names.
								if (contentEt.isPopupShowing()) {
									contentEt.dismissDropDown();
								}
								contentEt.setAdapter(userNameTagAdapter);
								contentEt.showDropDown();
							}
						}
					}, 
					new Response.ErrorListener() {	
						@Override
						public void onErrorResponse(VolleyError volleyError) {							
							// On a network or parse error, only the dropdown is closed.
							contentEt.dismissDropDown();
						}
					},
					params);
			getTipResponse.setTag(REQUST_TAG_NAMES);
			// Caching is turned off so each keyword gets fresh matches.
			getTipResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getTipResponse);
		}
	}
	
	
	private void resumeData(Bundle savedInstanceState){
		if(savedInstanceState != null) {
			Log.e(TAG, "----savedInstanceState != null----");
			// Restores the camera output path, the remaining-pick count and the image list that
			// onSaveInstanceState stored.
			LocalImageAdapter.imgFileName = savedInstanceState.getString("img_path");
			mAdapter.choosableCount = savedInstanceState.getInt("choosableCount");	
			
			@SuppressWarnings("unchecked")
			List<ImageInfo> list = (ArrayList<ImageInfo>)savedInstanceState.getSerializable("imageList");
			if(list != null && list.size() > 0){
				reSetImageList(list);
				// Called again at the end of the method, but the second call adds nothing when the
				// list already ends with the placeholder.
				setImageListForShow();
			}
		}
		Log.e(TAG, "---setAdapter---");
		gridView.setAdapter(mAdapter);
		setImageListForShow();
	}

	private void setImageListForShow(){
		Log.e(TAG, "mAdataper----C---" + mAdapter.getCount() + "  || size:" + imageList.size());
		// Adds the add tile when the list is empty, or when it holds fewer than nine entries and
		// the last one is a real image; for example, three images give four entries, while nine
		// images get no tile.
		if(imageList.size() == 0 || (imageList.size()<MAX_IMGSIZE && imageList.get(imageList.size()-1).getId() != 0)){
			imageList.add(mAdapter.imageAdd);			
		}
		Log.e(TAG, "mAdataper------D----" + mAdapter.getCount() + "  || size:" + imageList.size());
	}
	
	private void reSetImageList(List<ImageInfo> list){
		// Clears and refills the list rather than replacing it, because the adapter holds a
		// reference to this same list.
		imageList.clear();
		imageList.addAll(list);
	}
	
		
	@Override
	public void initListener() {
		super.initListener();
		geocoderSearch.setOnGeocodeSearchListener(this);
		contentEt.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.aqv_msg_et){
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
		// Returns false so the edit text still handles the touch itself, placing the cursor and
		// taking focus.
		return false;
	}
	
	@Override
	protected void rightBtnClick(View v) {
		Log.e(TAG, "--------执行点击---------");
		if(filter()){
			postDataPgb.show();
			ViewUtils.setKeyboardVisible(contentEt, false);
			mInputView.setVisibility(View.GONE);
			// Takes the upload path only when the first entry is a real image; a list holding only
			// the add tile goes straight to posting.
			if(imageList != null && imageList.size() > 0 && imageList.getFirst().getId() != 0){
					//http上传
					Log.e(TAG, "开始上传第");		
					if(timerOne != null){
						timerOne.cancel();
					}
					// The retry timer is armed before the uploads start, and any timer left from
					// an earlier attempt is cancelled first.
					timerOne = new Timer();
					timerTaskOne = new MyTimerTaskOne();
					timerOne.schedule(timerTaskOne, FIRST_TIMER_INTERVAL);
					imgUploadFailedInfoList=new ArrayList<ImageInfoModel>();
					imgUploadSuccessInfosList = new ArrayList<ImageInfoModel>();
					// Excludes the trailing add tile: [image, image, tile] gives 2, and nine real
					// images with no tile give 9.
					curQueueImgcount = imageList.getLast().getId() != 0 ? imageList.size() : imageList.size() - 1;
					Log.e(TAG, "开始上传第张图片 初始地址：" + curQueueImgcount);
					for(int i=0; i<curQueueImgcount; i++){
						Log.e(TAG, "开始上传第" + i + "张图片 初始地址：" + imageList.get(i));
						
						// Images are numbered from 1, and MyTimerTaskOne matches failure reports
						// by this same index.
						ImageHelper.startUploadImage(this, imageList.get(i), mHandler, i+1, 1);
					}
			
			}else{
				mHandler.sendEmptyMessage(START_POST_ACTION);
			}
		}
		
		
	}
	
	@Override
	public void btnClick(View v) {
		// Switches to the emoji panel: the keyboard is hidden and the panel shown, and the two
		// buttons swap visibility so the other one offers the way back.
		if(v == emotionBtn){
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			contentEt.requestFocus();
			ViewUtils.setKeyboardVisible(mInputView, false);
			if(!mInputView.isShown()){
				mInputView.setVisibility(View.VISIBLE);
			}
		}else if(v == emotionKeyBtn){
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}else if(v == sayToBtn){
				// Opens the addressee list; its pick comes back to onActivityResult under
				// ZCR_REQUEST_CODE.
				Intent intent = new Intent(this, CompereList.class);
				startActivityForResult(intent, ZCR_REQUEST_CODE);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(v == getMyAdressBtn){
				Intent intent =new Intent(this,SelectMyAdrress.class);
				startActivityForResult(intent, SELECT_ADDRESS_REQUEST_CODE);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	
	/**
	 * 隐藏表情偏键盘
	 */
	protected void showKeyBoard(){
		// Hides the emoji panel before showing the soft keyboard so that both never take screen
		// space together.
		if(mInputView.isShown()){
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
	 * Activity将要结束时保存数据
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG,"------onSaveInstanceState-----");
		// State is saved only when images exist; on restore, resumeData then finds no "imageList"
		// and keeps the list built from the intent.
		if(imageList != null && imageList.size() > 0){
			outState.putInt("choosableCount", mAdapter.getChoosableCount());
			outState.putSerializable("imageList", imageList);
			
			outState.putString("img_path", LocalImageAdapter.imgFileName);
		}
		super.onSaveInstanceState(outState);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG,"onActivityResult");
		
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			Log.e(TAG,"return");
		}
		else{
			switch (requestCode) {
				// Gallery result: the add tile is removed first so that the selection is appended
				// after the real images, and updateForData adds the tile back.
				case 0:
				    //从相册返回的数据
					if(data == null){
						ToastFactory.toast(this, "图片异常", "info");
						break;
					}
				    if(imageList.size()>0 && imageList.getLast().getId() == 0){
					    	imageList.removeLast();
				    }
					updateForData(data);
					break;
				case 1:
					//from camera
					Log.i(TAG, "mAdataper" + mAdapter.getCount());
					ImageInfo imageInfo = null;
					// Camera result: the adapter stored the photo path in its static imgFileName
					// before launching the camera; without it there is nothing to add.
					if(!StringUtil.empty(LocalImageAdapter.imgFileName)){
						imageInfo = new ImageInfo();
						imageInfo.setId(1);
						imageInfo.setData(LocalImageAdapter.imgFileName);
					}else{
						Log.e(TAG, "-------------aaaa--------");
					}
					
					Log.e(TAG, "imageInfo:"+ imageInfo);
					Log.e(TAG, "path:"+mAdapter.photoUri);
					if(imageInfo == null){
						Log.i(TAG, "-------imageInfo------- null");
						return ;
					}
					if (imageList.size() > 0 && imageList.getLast().getId() == 0) {
						Log.i(TAG, "mAdataper------before-----remove" + mAdapter.getCount());
						imageList.removeLast();
					}
					imageList.add(imageInfo);
					// One fewer image may now be picked; this count is restored from saved state
					// in resumeData.
					mAdapter.choosableCount--;
					setImageListForShow();			

					mHandler.sendEmptyMessage(UPDATE);
					break;
				case REQUEST_REMOVE:
					imageList.clear();
					updateForData(data);
					break;
				case ZCR_REQUEST_CODE:
					if(data != null){
						// A pick that returns no "pub_2_info" leaves the current addressee
						// unchanged.
						PubToObjectItem tmPubToObjectItem = (PubToObjectItem) data.getSerializableExtra("pub_2_info");
						if(tmPubToObjectItem != null){
							pubToObjectItem = tmPubToObjectItem;
							Log.e(TAG, "--ZCR--"+tmPubToObjectItem.toString());
							sayToBtn.setText(pubToObjectItem.name);
							sayToBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_say_to_icon_selected, 0, 0, 0);
							contentEt.requestFocus();
						}
					}
					break;
				case SELECT_ADDRESS_REQUEST_CODE:
					if(data!=null){
						if(!StringUtil.empty(data.getStringExtra("address"))){
							getMyAdressBtn.setText(data.getStringExtra("address"));
							// The icon shows the selected state only when the returned text is a
							// real address and not the default placeholder label.
							if(isAddressAvailable()){
								getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon_selected, 0, 0, 0);
							}else{
								getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon, 0, 0, 0);
							}
						}
					}
				break;
				default:
					break;
			}
		}
			
	}
	
	private void updateForData(Intent data) {
		ArrayList<ImageInfo> list = null;
		//复用前面两种处理办法对应的list
		if (data != null) {
			// Reads the "selectedList" extra that both the gallery and removal screens return.
			list = (ArrayList<ImageInfo>)data.getExtras().getSerializable("selectedList");
		}
				

		Log.e(TAG, "imageList.size():"+imageList.size());
		if(list != null && list.size() > 0)
		imageList.addAll(list);
		// The adapter recomputes how many more images may be picked before the add tile is
		// appended and the grid refreshed.
		mAdapter.setChoosableCount();
		Log.e(TAG, "choosableCount:"+mAdapter.getChoosableCount());
		setImageListForShow();
		mHandler.sendEmptyMessage(UPDATE);	
		
	}
	
	/**
	 * 根据经纬度，获得地址
	 */
	public void getAddress(){
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),LocationUtil.getLongitude(this));
		// Reverse-geocodes the last known position within a 200 m radius, using AMap coordinates;
		// the result arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
	/**
	 * 地理编码
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}
	/**
	 * 逆地理编码
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Treats rCode 0 as success and builds the label as district plus first road plus "附近",
		// for example district "A区" and road "B路" give "A区B路附近".
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null&& result.getRegeocodeAddress().getFormatAddress() != null) {
				try{
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					StringBuilder sb = new StringBuilder();
					sb.append(regeocodeAddress.getDistrict());
					if(regeocodeAddress.getRoads().size()>0){
						Iterator<RegeocodeRoad> iterator = result.getRegeocodeAddress().getRoads().iterator();
						if(iterator.hasNext()){
							RegeocodeRoad road = iterator.next();
							sb.append(road.getName());
						}
					}
					sb.append("附近");
					// An address the user has already chosen is not overwritten by the automatic
					// one.
					if(!isAddressAvailable()){
						getMyAdressBtn.setText(sb.toString());
						getMyAdressBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fp_address_icon_selected, 0, 0, 0);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * True when the address text is non-empty and differs from the default label, that is, when a
	 * real address is shown.
	 */
	private boolean isAddressAvailable(){
		return !StringUtil.empty(getMyAdressBtn.getText().toString())
				&&!getString(R.string.faq_pub_my_address_tag).equals(getMyAdressBtn.getText().toString());
	}
	
	@Override
	public void doPost() {
		ViewUtils.setKeyboardVisible(contentEt, false);
		HashMap<String, String> params = AHttpParams.getInstance();	
		UserUtil.initUser();
		MobileUser mobileUser = MobileUser.getInstance();
		
		// Defaults for an unaddressed public question; the addressee block further down overrides
		// toId, role, is_public and content.
		params.put("userId", mobileUser.id + "");
		params.put("content", contentEt.getText().toString());		
		params.put("cityCode", mobileUser.cityCode);
		params.put("is_public", "1");
		params.put("role", "0");
		params.put("toId", "0");
		params.put("is_public", "1");
		if(imgUploadSuccessInfosList != null && imgUploadSuccessInfosList.size() > 0){
			// Only successfully uploaded images are sent, as JSON; images that failed before
			// MyTimerTaskTwo gave up are left out.
			params.put("pic", GsonUtil.objectToJson(imgUploadSuccessInfosList));
		}
		
		// The street is sent only if the location setting is on, and it counts as on when the
		// setting has never been stored.
		if(isAddressAvailable() && BaseApp.mApp.kv.getBoolean("location_is_open", true)){
			params.put("street", getMyAdressBtn.getText().toString());
		}
		
		if(pubToObjectItem != null && !StringUtil.emptyAll(pubToObjectItem.toId + "")){
			params.put("toId", pubToObjectItem.toId + "");
			params.put("role", pubToObjectItem.role + "");
			params.put("is_public", pubToObjectItem.getPubType() + "");
			// Removes the addressee's name from the text so that it is not posted as part of the
			// question.
			String content = this.getContent(contentEt.getText().toString());
			params.put("content",content);
		}
			
		Log.e(TAG, "-----发布问题参数-----" + params.toString());
		postDataPgb.show();	
		
		FaqHelper.postQuestion(this,params, postSuccessListener, postDataPgb);	
		
	}
	
	private Response.Listener<JsonHolder<String>> postSuccessListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			// On code 200, the cached question list, the temporary images and the draft are all
			// reset before the screen closes; code 310 re-logs in and retries.
			postDataPgb.dismiss();
			Log.d(TAG, "发布消息返回数据:" + String.valueOf(response));
			if(response != null && response.state == 200){
				FaqHome.questions = new ArrayList<>();
				ToastFactory.toast(PubQuestion.this, "发布成功", "success");
				ImageUtils.cleanTmpImage();
				mCache.put("tmp_question_cache", "");
				BaseApp.exitActivity("PubQuestion");
			}else if(response != null && 310 == response.code){
				autoLogin(PubQuestion.this);
			}else{
				String s = response == null || StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
				ToastFactory.toast(PubQuestion.this, s, "error");
			}
		
		}
	};
	
	/**
	 * Re-logs in with the stored user name and decoded password plus location and device details,
	 * and on success updates the user and tokens and then calls doPost again.
	 */
	public void autoLogin(final Context context) {
		final LoadingDialog ld = new LoadingDialog(this);
		ld.setLoadText("正在重新登录...");
		ld.show();
		Log.d(TAG, "start auto login");
		String username = BaseApp.mApp.kv.getString("userName", "");
		final String password = UserUtil.decodePwd(BaseApp.mApp);
		if(StringUtil.empty(username) || StringUtil.empty(password)){
			return;
		}
		
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userName", username);
		params.put("password", password);
		
		// location
		params.put("latitude",String.valueOf(LocationUtil.getLatitude(BaseApp.mApp)));
		params.put("longitude",String.valueOf(LocationUtil.getLongitude(BaseApp.mApp)));
		
		// device info
		params.put("deviceToken", BaseApp.mApp.udid);// 获取透传设备标识
		params.put("deviceNumber", UUIDHelper.create(context));
		params.put("versionName", context.getString(R.string.version));
		params.put("login_client", "1");
		params.put("device_info",
				DeviceInfo.getMetrics(BaseApp.mApp));// 手机尺寸代码
		
		// A copy of the parameters without the password is used only for logging.
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("password");
		Log.d(TAG," 自动登录请求参数:" + logParams.toString());
		NewGsonRequest<JsonHolder<User>> getDataResponse  = new NewGsonRequest<JsonHolder<User>>(
				1,
				"http://api.app.example:81/v32/User/login",
				new TypeToken<JsonHolder<User>>(){},
				new Response.Listener<JsonHolder<User>>() {
					@Override
					public void onResponse(JsonHolder<User> response) {
						Log.d(TAG, " 自动登录成功:" + response.toString());
						if(response.state == 200 && response.data!=null){
							MobileUser mobileUser = MobileUser.getInstance();
							mobileUser.convertToThis(response.data);
							AHttp.getRequestQueue().cancelAll("RedHintHelper");
							UserUtil.saveUserSerializableStr(response.data);
							NewSocketManage.sendEmptyMessage(5);
							// Decrypts the returned token with the lowercase MD5 of the password
							// as the key.
							String myToken = AESHelper.getDecryptStr(MD5.getMD5Str(password).toLowerCase(), mobileUser.token);
							Log.e(TAG, "--------my--token---");
							BaseApp.mApp.kv.put("short_dev_num", myToken);
							BaseApp.mApp.kv.put("s_token", mobileUser.shortDevNum);
							BaseApp.mApp.kv.commit();
							// Repeats the post that failed with code 310, now under the new
							// session.
							doPost();
						}else {
							String s = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
							ToastFactory.toast(PubQuestion.this, s, "error");
						}
						ld.dismiss();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ld.dismiss();
						ToastFactory.toast(PubQuestion.this, R.string.qdh_pub_failed, "error");
					}
				},
				params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	
	/**
	 * 过滤发布的数据
	 */
	@Override
	public boolean filter(){
		// Rejects empty text; trimmed text shorter than one character is also rejected when there
		// is no addressee or the addressee's role is 2.
		boolean isFienshFilter = false;
		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(this, R.string.qdh_content_null, "error");
		} else {
			String content = contentEt.getText().toString().trim();
			int peNameLen = StringUtil.strLength(content);
			if (peNameLen < 1 && (pubToObjectItem == null || pubToObjectItem.role == 2)) {
				ToastFactory.toast(this, "新建帖子不得少于10个字哦", "error");
				return false;
			}
			isFienshFilter = true;
		}
		return isFienshFilter;
	}
	
	private String getContent(String originalContent){
		// Removes every occurrence of the addressee's name, so pubToObjectItem must not be null
		// when this is called.
		String replaceStr = pubToObjectItem.name;
		return originalContent.replace(replaceStr, "");
	}
	
	/**
	 * 取消超时定时器
	 */
	private void cancelTimer(){
		if(timerOne != null){
			timerOne.cancel();						
		}
		if(timerTwo != null){
			timerTwo.cancel();						
		}	
	}
	
	
	
	@Override
	protected void onDestroy() {
		Log.e(TAG, "------------ondestory------------");
		// Stops the timers, pending image uploads and requests tagged with TAG so that none of
		// them call back into a destroyed screen.
		cancelTimer();
		ImageHelper.cancelUploadRequest();
		AHttp.getRequestQueue().cancelAll(TAG);
		super.onDestroy();
	}
	
	/**
	 * 物理键盘按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press of back only closes the emoji panel; the next press finishes the
			// screen.
			if(mInputView.isShown()){
				mInputView.setVisibility(View.GONE);
				return true;
			}else{
				finish();
				BaseApp.exitActivity(TAG);
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	
	
	class MyTextWatch implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}

		@Override
		public void onTextChanged(CharSequence s, int p, int before, int count) {
			Log.e(TAG, "------------onTextChanged------------" + s);
			// The button state uses the untrimmed length, while filter trims the text, so
			// whitespace can enable the button but still fail validation.
			setNavPubBtnState(s.length());

			// Saves the draft on every change so that it survives leaving the screen without
			// posting.
			mCache.put("tmp_question_cache", s.toString());
		}

		/**
		 * 判断是否是@标签
		 */
		private boolean isNeedTag(CharSequence s){
			return s == null ? false : isStartWithAiT(s.toString());
		}
		
		/**
		 * 检测字符串 是否是 @开头
		 */
		private boolean isStartWithAiT(String str){
			return str.startsWith("@");
		}
		
		/**
		 * 根据内容长度启用 发布状态
		 */
		private void setNavPubBtnState(int strCount) {
			Log.e(TAG, "---------------textwathc---" + strCount);
			// With the default of 10, nine characters keep publishing disabled and ten enable it.
			if (strCount >= curMinContentLength) {
				ViewUtils.setNavRightBtnAble(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}
		}
	
	}	
	
	/*
	 *第一个超时定时器：重新上传失败的图片，并启动第二个定时器
	 */
	class MyTimerTaskOne extends TimerTask{

		@Override
		public void run() {
			Log.e(TAG, "-----30s时间到 自动重复----");
			//把所有失败的列表取出，循环进行上传，再更新失败的list和成功的list
			AHttp.getMultiRequestQueue(BaseApp.mApp).cancelAll("ImageHelper");
			synchronized(PubQuestion.this){
			for(int i=0; i<curQueueImgcount; i++){
				for(ImageInfoModel item : imgUploadFailedInfoList){
					// Failure reports carry the 1-based index passed to startUploadImage, so index
					// i+1 selects the matching image.
					if(i+1==item.index){
						Log.e(TAG, "开始上传第" + i + "张图片 初始地址：" + imageList.get(i));	
						ImageHelper.startUploadImage(PubQuestion.this, imageList.get(i), mHandler, i+1, 1);						
					}
				}
			}
			// Cleared while still locked, so that new failures from the retries start a fresh
			// list.
			imgUploadFailedInfoList.clear();
			}
			if(timerTwo != null){
				timerTwo.cancel();
			}
			timerTwo = new Timer();
			timerTaskTwo = new MyTimerTaskTwo();
			timerTwo.schedule(timerTaskTwo, SECOND_TIMER_INTERVAL);
		}
		
	}
	
	/*
	 *超时定时器,如果超过 15s 停止上传
	 */
	class MyTimerTaskTwo extends TimerTask{

		@Override
		public void run() {
			Log.e(TAG, "-----45s时间到 终止图片上传----");
			Log.e(TAG, "--成功上传图片数--"+imgUploadSuccessInfosList.size() + " || 分别为：" + imgUploadSuccessInfosList.toString());
			synchronized(PubQuestion.this){
				Log.e(TAG, "--上传失败图片数--"+imgUploadFailedInfoList.size() + " || 分别为：" + imgUploadFailedInfoList.toString());
			}
			// Cancels uploads still pending and posts through the handler, so doPost runs on the
			// handler's thread with only the images that succeeded.
			AHttp.getMultiRequestQueue(BaseApp.mApp).cancelAll("ImageHelper");
			mHandler.sendEmptyMessage(START_POST_ACTION);
		}
		
	}	
	
	class UserNameTagModel{
		/**
		 * 需要提示的用户userId
		 */
		@Expose
		public int userId;
		/**
		 * 需要提示的用户用户名
		 */
		@Expose
		public String userName;
	}
}
