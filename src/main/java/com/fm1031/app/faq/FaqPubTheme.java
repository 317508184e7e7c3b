/*
 * Screen for composing and posting a text entry with one optional picture. The picture flow runs
 * through onActivityResult: a camera shot or gallery pick goes to the image editor, and the edited
 * file's path becomes theThumbnail, shown as a preview. Posting is two-phase. doPost first uploads
 * the picture; mHandler stores the returned info in pic, clears theThumbnail and calls doPost
 * again, which now skips the upload and sends the post with pic as JSON. The progress dialog and
 * the disabled right button stay in that state across both phases and are restored on every
 * failure path.
 */
package com.fm1031.app.faq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageEdit;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.emotion.EmoteInputView;
import com.fm1031.app.emotion.EmoticonsEditText;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 发布话题
 */
public class FaqPubTheme extends APubActivity implements View.OnTouchListener{
	public static final String TAG = "FaqPubTheme";

	public static final int LOST_GET_INDEX = 1;
	public static final int CLIAM_LOST_INDEX = 2;
	public static final int GRATITUDE_INDEX = 3;

	@ViewInject(id = R.id.aliv_msg_et, click = "btnClick")
	EmoticonsEditText contentEt;
	
	@ViewInject(id = R.id.aliv_z_upload_ib, click = "btnClick")
	ImageView uploadImgIb;
	
	@ViewInject(id = R.id.pq_gallery_ib, click = "btnClick")
	Button galleryBtn;
	
	@ViewInject(id = R.id.chat_eiv_inputview)
	EmoteInputView mInputView;//表情管理管理
	
	@ViewInject(id = R.id.pq_emotion_ib, click = "btnClick")
	Button emotionBtn;							//表情	
	  
	@ViewInject(id = R.id.pq_key_ib, click = "btnClick")
	Button emotionKeyBtn;			//键盘
		
	@ViewInject(id = R.id.chat_textditor_ib_emote, click = "btnClick")
	private LoadingDialog mProgressDialog;
	
	private int curIndex = 3;//当前分类
	private boolean isUploadImg = false;//是否需要上传图片
	private String[] types;
	private String theLarge;// 大图路径
	private String theThumbnail;// 缩略图
	MobileUser mobileUser;
	private boolean isVisibile=true;
	private ArrayList<ImageInfoModel> pic=new ArrayList<ImageInfoModel>();//图片上传返回的信息
	private int theTheme;
	public static final int DISCLOSE = 1001;    //吐槽

	/**
	 * Receives the result of ImageHelper.uploadImage on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {
				if (null != msg.obj) {
					ImageInfoModel uploadState = (ImageInfoModel) msg.obj;
					pic.add(uploadState);
					ImageUtils.cleanTmpImage();
					// Clearing theThumbnail before the second doPost call is what stops it
					// uploading the same file again.
					theThumbnail = null;//上传图片后就将其清空
					doPost();
				} 
			} else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {
				// On upload failure the post is not sent; the dialog closes and the button is
				// re-enabled so the user can retry.
				mProgressDialog.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(FaqPubTheme.this, "图片上传失败", "info");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_faq_theme_v);
		// Must run after setContentView, because contentEt is injected from that layout.
		initListen();
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Defaults to 0 when the caller passes no theme, so the normal hint stays.
		theTheme = getIntent().getIntExtra("theme", 0);
	}
	
	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("新建");
		if (theTheme == DISCLOSE) {	
			contentEt.setHint(R.string.disclose_hint);
		}
		types = getResources().getStringArray(R.array.lost_type);
		// Opens the keyboard on entry so the user can start typing right away.
		ViewUtils.showKeyboard(contentEt);
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
		// Links the emoticon panel to the text field so that picked emoticons are inserted into
		// it.
		mInputView.setEditText(contentEt);
		mProgressDialog = new LoadingDialog(this);
	}
	
	private void initListen() {	
		contentEt.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tapping the field switches from the emoticon panel back to the keyboard and shows the
		// emoticon button again.
		if(v.getId() == R.id.aliv_msg_et){
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
		// Returning false lets the EditText still handle the touch itself, for example to place
		// the cursor.
		return false;
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// The right navigation button is the publish action.
		doPost();
	}

	@Override
	public void btnClick(View v){
		// Buttons are compared by reference against the injected views; a view that matches none
		// does nothing.
		if(v == uploadImgIb){
			//上传图片
			ViewUtils.setKeyboardVisible(contentEt, false);
			selectPicDilog();
		}else if(v == emotionBtn){
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			// The field is focused first so that getCurrentFocus in hideKeyBoard has a window
			// token to use. Both branches hide the keyboard, but only the second shows the panel,
			// so a second tap while the panel is open leaves it visible.
			contentEt.requestFocus();
			if (mInputView.isShown()) {
				hideKeyBoard();
			} else {
				hideKeyBoard();
				mInputView.setVisibility(View.VISIBLE);
			}
		} else if (v == emotionKeyBtn) {
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}else if(v == galleryBtn){
			//图片选择
			selectPicDilog();
		}
	}

	protected void showKeyBoard() {
		// The emoticon panel and the soft keyboard are kept mutually exclusive, so the panel is
		// hidden before the keyboard opens.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		contentEt.requestFocus();
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.showSoftInput(contentEt, 0);
	}

	/**
	 * 关闭键盘事件
	 */
	protected void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the currently focused view's token, so some view must hold focus when this runs.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// This flag tells responseListener whether the screen is still in the foreground before it
		// touches the dialog.
		isVisibile = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisibile = true;
	}

	/**
	 * @Title: selectPicDilog
	 * @Description: TODO（上传图片提示）
	 * @return void 返回类型
	 */
	private void selectPicDilog() {
		// Item index 0 opens the camera and index 1 opens the gallery; either choice sets
		// isUploadImg even if no picture is finally chosen.
		CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							isUploadImg = true;
							startActionCamera();
							break;
						case 1:
							isUploadImg = true;
							startImagePick();
							break;
						}
					}

				}).create();
		dialog.show();
	}

	/**
	 * @Title: startImagePick
	 * @Description: TODO（选择图片）
	 * @return void 返回类型
	 */
	private void startImagePick() {
		Intent intent;
		intent = new Intent();
		// Request code 0 identifies this gallery pick in onActivityResult.
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	/**
	 * @Title: startActionCamera
	 * @Description: TODO（照相）
	 * @return void 返回类型
	 */
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// The target file name is stored in theLarge before the camera starts, because the camera
		// result carries no path and the REQUEST_CAMERA branch reads theLarge.
		theLarge = CameraUtil.getFileName();
		 Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(this, theLarge);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so any earlier preview and theThumbnail stay as
		// they were.
		if (resultCode == RESULT_OK) {
			Uri thisUri;
			String thePath;
			Bitmap bitmap;
			switch (requestCode) {
			case 0://相册
				
				if (data == null) {
					ToastFactory.toast(this, "图片异常", "info");
					return;
				}
				thisUri = data.getData();			
			 // The non-standard URI lookup is tried first; if it finds nothing, the path is
			 // resolved as a standard content URI.
			 thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
			// 如果是标准Uri
			 if (StringUtil.empty(thePath)) {
			 theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
			 } else {
			 theLarge = thePath;
			 }
			 
              // Only files whose format MediaUtils classes as "photo" go on to the editor;
              // anything else just gets a toast.
              String type = FileUtil.getFileFormat(theLarge);
              
				 if("photo".equals(MediaUtils.getContentType(type))){
					 //是照片类型
					 CameraUtil.startEditImg(this, theLarge);
				 } else {
					 Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
				 }
			     break;
			case CameraUtil.REQUEST_CAMERA://相机
				// The camera has already written to theLarge, so that path goes straight to the
				// editor.
				CameraUtil.startEditImg(this, theLarge);
				
				break;
		
			case ImageEdit.CAMERA_CROP_DATA://编辑过的

				if (data == null) {
					return;
				}
				Log.e(TAG, "---重新加载---" + data.toString() + data.getStringExtra("path"));

				// The editor returns the edited file's path in the "path" extra; it becomes the
				// picture that doPost uploads.
				theThumbnail = data.getStringExtra("path");
				if (data == null || StringUtil.empty(theThumbnail)) {
					return;
				}
				
				 // The edited file is decoded only to show it as the preview on the upload button.
				 bitmap = BitmapFactory.decodeFile(theThumbnail);
				
				uploadImgIb.setImageBitmap(bitmap);
				uploadImgIb.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	  if (keyCode == KeyEvent.KEYCODE_BACK
	    && event.getAction() == KeyEvent.ACTION_DOWN) {
	   
	   // Back first closes an open emoticon panel and consumes the key; it only leaves the screen
	   // when the panel is hidden.
	   if (mInputView.isShown()) {
	    mInputView.setVisibility(View.GONE);
	    return true;
	   }

	   // The screen is closed through BaseApp, and the key is still passed to super.
	   BaseApp.exitActivity(TAG);
	  }
	  return super.onKeyDown(keyCode, event);
	 }
	 
		/**
		 * 请求连接服务器
		 */
		private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				Log.i(TAG, "response:" + String.valueOf(response));
				// If the user has left the screen, the dialog and button are left alone.
				if (isVisibile) {
					mProgressDialog.dismiss();
					navRightBtn.setEnabled(true);
				}
				if (response != null && response.state == 200){
					ToastFactory.toast(FaqPubTheme.this, "发布成功", "success");
					// Temporary images are only cleaned when a picture was chosen.
					if (isUploadImg) {
						ImageUtils.cleanTmpImage();
					}
					setResult(RESULT_OK);
					BaseApp.exitActivity(TAG);
				} else {
					// Shows the server's msg when there is one, otherwise a generic failure text.
					String s = (response == null || StringUtil.empty(response.msg)) ? "发布失败" : response.msg;
					ToastFactory.toast(FaqPubTheme.this, s, "error");
				}
			}
		};

		/**
		 * 请求出错处理
		 */
		private Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgressDialog.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(FaqPubTheme.this, R.string.net_busy, "error");
			}
		};
 

		/**
		 * 提交数据
		 * @Title: doPost
		 * @Description: TODO（提交数据）
		 * @return void 返回类型
		 */
		@Override
		public void doPost() {
			// Nothing happens unless filter passes, so the dialog and the button lock only start
			// for valid content.
			if (filter()) {
				ViewUtils.setKeyboardVisible(contentEt, false);
				mProgressDialog.show();// 请等待动画  
				mProgressDialog.setCanceledOnTouchOutside(false);//设置该进度条不能取消 
				mProgressDialog.setLoadText("正在发布");
				//发布的时候关闭右侧按钮
				 navRightBtn.setEnabled(false);
				
				// An upload is only started when an edited picture path is set, a picture was
				// chosen and the file exists; the early return hands control to mHandler, which
				// calls doPost again.
				if (!StringUtil.empty(theThumbnail) && isUploadImg) {
					File file = new File(theThumbnail);
					if (file != null && file.exists()) {

						// The result comes back to mHandler as UPLOAD_IMAGE_SUCCESS_CODE or
						// UPLOAD_IMAGE_FAILED_CODE.
						ImageHelper.uploadImage(this, file, mHandler, 0, 1);
						return;
					}
				}
				
				// The request parameters start from the shared AHttpParams map, and the user id,
				// text and picture list are then added.
				Map<String, String> params = AHttpParams.getInstance();
				params.put("userId", mobileUser.id + "");
				params.put("content", contentEt.getText().toString());
				// pic holds one entry per successful upload in this session and is an empty list
				// when no picture was sent.
				params.put("pic", GsonUtil.objectToJson(pic));
				Log.i(TAG, "找到了-发布请求参数 " + params.toString()); 
			    // The request is sent only when online. Otherwise the dialog is closed and the
			    // button is enabled again.
			    if(NetUtil.isConnected(this, navRightBtn)){
		    	    getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					    1, "http://api.radio.example:81/v32/TipOff/Add",
					new TypeToken<JsonHolder<String>>() {
					}, responseListener, errorListener, params);
	            	getDataResponse.setShouldCache(false);
					//加入请求队列
					AHttp.getRequestQueue().add(getDataResponse);
			    } else {
					mProgressDialog.dismiss();
					navRightBtn.setEnabled(true);
			    }
		 	}
		}

		/**
		 * 验证
		 */
		@Override
		public boolean filter() {
		// Stays false unless the text is non-empty and long enough.
		boolean result = false;
         	if (TextUtils.isEmpty(contentEt.getText())){
				ToastFactory.toast(this, R.string.qdh_content_null, "error" );
			}else{
				String content = contentEt.getText().toString().trim();
				// The trimmed text's StringUtil.strLength must be at least 20; for example, a
				// value of 19 is rejected with a toast and 20 passes.
				int cc = StringUtil.strLength(content);
				if(cc<20){
					ToastFactory.toast(this,"发布内容不得少于10个字", "error");
				} else {
					result = true;
				}
			}
			return result;
		}
	}
