/*
 * Lets a signed-in user create a circle from a name and a square avatar image, then opens the new
 * circle's posts screen. Tapping the avatar offers camera or gallery; either path leads to a
 * system crop request, and its result is compressed to a temporary file shown in the avatar view.
 * The right button validates input and calls doPost, which posts in two passes when an image is
 * pending. The first pass uploads the compressed file, and mHandler stores the upload result in
 * pic, clears the pending path and calls doPost again. The second pass sends the name, user id and
 * pic as JSON. The image paths and the upload flag are saved and restored across activity
 * recreation, so a camera or crop result can still find its files.
 */
package com.fm1031.app.faq.circle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.model.FaqCircleModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建圈子页面
 */
public class NewCircle extends APubActivity {
	public static final String TAG = NewCircle.class.getSimpleName();
	private File afterCropCompressFile;// 编辑结束之后保存的图片文件
	private MobileUser mobileUser;
	private FaqCircleModel fc;
	private EditText circleNameTv;
	private String name;
	private String circleId;
	private String theThumbnail;// 进行压缩处理的照片文件
	private String theLarge;// 原始图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	DisplayImageOptions options = ImageDisplayOptionFactory
			.creatLocalImgOption();
	/**
	 * Upload results sent as the JSON "pic" parameter; it is cleared just before each upload, so a
	 * retry after a failed create does not add a second entry.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
	private ImageView uploadImgIb;
	/**
	 * Set true once the user picks a source in the dialog; doPost uploads only when this is true
	 * and a compressed path exists.
	 */
	private boolean isUploadImg = false;
	private String circleIcon;
	/**
	 * Carries the icon, new circle id and title after a successful create; its icon is also passed
	 * on to the posts screen.
	 */
	private SystemMsg updateSm;
	private LoadingDialog mProgressDialog;

	public NewCircle() {
		mobileUser = MobileUser.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_circle_lv);
	}

	@Override
	public void initUi() {
		super.initUi();
		circleNameTv = (EditText) findViewById(R.id.circle_name_et);
		uploadImgIb = (ImageView) findViewById(R.id.circle_avatar_iv);
		navTitleTv.setText("创建圈子");
		mProgressDialog = new LoadingDialog(this);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Both extras may be absent, leaving the fields null; circleIcon is copied into updateSm
		// in initData.
		circleId = getIntent().getStringExtra("circleId");
		circleIcon = getIntent().getStringExtra("msg_icon");
	}

	/**
	 * 保存图片路径，以便activity被重建后恢复
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "--------onSaveInstanceState----------");
		// Each path is stored only when non-empty, so a restore never overwrites a field with an
		// empty value.
		if (!StringUtil.empty(theLarge)) {
			outState.putString("orign_img_path", theLarge);
		}
		if (!StringUtil.empty(cropPath)) {
			outState.putString("crop_img_path", cropPath);
		}
		if (!StringUtil.empty(theThumbnail)) {
			outState.putString("compress_img_path", theThumbnail);
		}
		outState.putBoolean("is_upload_img", isUploadImg);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 恢复activity被重建前保存的图片路径
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");
		String imgPath = savedInstanceState.getString("orign_img_path");
		if (!StringUtil.empty(imgPath)) {// 上传图片
			this.theLarge = imgPath;
		}
		String tmpCropPath = savedInstanceState.getString("crop_img_path");
		if (!StringUtil.empty(tmpCropPath)) {// 上传图片
			this.cropPath = tmpCropPath;
		}
		String tmpCompPath = savedInstanceState.getString("compress_img_path");
		if (!StringUtil.empty(tmpCompPath)) {// 上传图片
			this.theThumbnail = tmpCompPath;
		}
		// The current field value is the default, so a bundle without the key leaves the flag
		// unchanged.
		isUploadImg = savedInstanceState.getBoolean("is_upload_img", isUploadImg);
	}

	@Override
	public void initData() {
		super.initData();
		initSystemMsg();
	}

	private void initSystemMsg() {
		updateSm = new SystemMsg();
		updateSm.setIcon(circleIcon);
		updateSm.setType(6);
	}

	@Override
	public void initListener() {
		super.initListener();
		uploadImgIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one view has this listener, so the check always passes; the keyboard is
				// hidden before the chooser dialog opens.
				if (v == uploadImgIb) {
					ViewUtils.setKeyboardVisible(circleNameTv, false);
					selectPicDilog();
				}
			}
		});
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// filter also reads the name field into name, which doPost and the success callback rely
		// on.
		if (filter()) {
			doPost();
		}
	}

	@Override
	public void doPost() {
		ViewUtils.setKeyboardVisible(circleNameTv, false);
		mProgressDialog.show();
		mProgressDialog.setCanceledOnTouchOutside(false);// 禁止点击外不消失
		mProgressDialog.setLoadText("正在创建");
		// The button stays disabled until an error path re-enables it, which blocks a second
		// create while one is running.
		navRightBtn.setEnabled(false);
		// On the second pass theThumbnail has been nulled by mHandler, so this branch is skipped
		// and the form is sent; if the file no longer exists, the form is sent with whatever pic
		// already holds.
		if (!StringUtil.empty(theThumbnail) && isUploadImg) {
			File file = new File(theThumbnail);
			if (file != null && file.exists()) {
				pic.clear();
				// Returns at once; the result comes back asynchronously through mHandler, which
				// calls doPost again.
				ImageHelper.uploadImage(this, file, mHandler, 0, 1);
				return;
			}
		}
		mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("name", name);
		// The numeric user id is sent as its decimal string, e.g. 42 becomes "42".
		params.put("userId", new StringBuilder(String.valueOf(mobileUser.id))
				.toString());
		params.put("pic", GsonUtil.objectToJson(pic));
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.newcircle.example:81/v32/Circle/Add/",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						if (response != null) {
							Intent mIntent;
							String msg = response.msg;
							// Only state 200 counts as success. A null response leaves the dialog
							// shown and the right button disabled.
							if (response.state == 200) {
								if (StringUtil.empty(msg)) {
									msg = "创建成功";
								}
								ToastFactory.toast(NewCircle.this, msg,
										"success");
								fc = new FaqCircleModel();
								// The response data is taken as the new circle's id and passed to
								// CirclePosts as "circleId".
								fc.id = response.data;
								fc.name = name;
								mIntent = new Intent(NewCircle.this,
										CirclePosts.class);
								mIntent.putExtra("name", name);
								mIntent.putExtra("circleId", fc.id);
								mIntent.putExtra("msg_icon",
										updateSm.getIcon());
								try {
									// A non-numeric id leaves the cid unset, but the toast and
									// navigation still happen.
									updateSm.setCid(Integer.valueOf(fc.id));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								updateSm.setTitle(fc.name);
								updateSm.setContent("");
								startActivity(mIntent);
								leftBtnClick(navLeftBtn);
							} else {
								if (StringUtil.empty(msg)) {
									msg = "创建失败";
								}
								ToastFactory.toast(NewCircle.this, msg, "error");
								mProgressDialog.dismiss();
								navRightBtn.setEnabled(true);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only restore the UI; no message is shown here.
						mProgressDialog.dismiss();
						navRightBtn.setEnabled(true);
					}
				}, params);
		getDataResponse.setTag(1001);
		// Caching is turned off so a repeated create always reaches the server.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 选择上传图片的类型
	 */
	private void selectPicDilog() {
		// The item order matches the switch cases below: index 0 opens the camera, index 1 opens
		// the gallery.
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							isUploadImg = true;
							startActionCamera();// 相机拍照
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

	// 从SD卡的相册中选取
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 is handled by the gallery case in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	// 从相机获取图片
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// theLarge is set before the camera starts because the camera result carries no path;
		// onSaveInstanceState keeps it if the activity is recreated meanwhile.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(this, theLarge);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so a pending image from an earlier pick stays
		// in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 选自相册
				if (data != null) {
					Uri thisUri = data.getData();
					// A non-standard URI path is tried first; if that yields nothing, the path is
					// resolved through the content resolver instead.
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(thisUri);
					if (StringUtil.empty(thePath)) {
						theLarge = ImageUtils.getAbsoluteImagePath(this,
								thisUri);
					} else {
						theLarge = thePath;
					}
					// Only files whose extension maps to the "photo" content type are cropped; any
					// other pick shows a toast and changes nothing else.
					if ("photo".equals(MediaUtils.getContentType(FileUtil
							.getFileFormat(theLarge)))) {
						// 这里获取到的是原始图片,所以可以进行手动裁剪
						startActionCrop(Uri.fromFile(new File(theLarge)));
					} else {
						Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					ToastFactory.toast(this, "图片异常", "info");
				}
				break;
			case CameraUtil.REQUEST_CAMERA:// 拍照完成
				startActionCrop(Uri.fromFile(new File(theLarge)));
				break;
			case 2:// 裁剪完成，压缩裁剪后的图片并显示
				// A time-stamped name keeps each compressed file distinct, and theThumbnail is
				// assigned even when compression later fails or is skipped.
				String compressName = "compress_" + MyTime.getCurTime()
						+ ".jpg";
				theThumbnail = ImageUtils.getTmpImgPath() + compressName;
				afterCropCompressFile = new File(theThumbnail);
				try {
					if (!StringUtil.empty(cropPath)) {
						ImageUtils.createImageThumbnail(this, cropPath,
								theThumbnail, 720, 80);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The preview is shown only if the compressed file was actually written.
				if (afterCropCompressFile != null
						&& afterCropCompressFile.exists()) {
					String afterCropCompressPath = "file:///"
							+ theThumbnail;
					imageLoader.displayImage(afterCropCompressPath,
							uploadImgIb, options, animateFirstListener);
				}
				break;
			}
		}
	}

	/**
	 * Set by getUploadTempFile when a crop starts and read when the crop result arrives; it is
	 * saved in onSaveInstanceState under "crop_img_path".
	 */
	String cropPath;

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param data
	 */
	private void startActionCrop(Uri data) {
		Log.i(TAG, "------startActionCrop------");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		Log.i(TAG, "------aaa------");
		// The crop writes its output to a new file under the temp image folder, and this call also
		// sets cropPath; if storage is not mounted the output extra is null.
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		// Asks for a 1:1 crop scaled to 300 by 300 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		Log.i(TAG, "------bbb------");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// Request code 2 sends the result to the compress-and-display case in onActivityResult.
		startActivityForResult(intent, 2);
		Log.i(TAG, "------ccc------");
	}

	// 将进行剪裁后的图片地址数据换为Uri
	private Uri getUploadTempFile(Uri uri) {
		Uri itemUri = null;
		String ext;
		String state = Environment.getExternalStorageState();
		// The temp folder is created when missing; without mounted external storage a toast is
		// shown and null is returned.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
			return null;
		}
		ext = FileUtil.getFileFormat(theLarge);
		// The extension of the source image is kept, e.g. "png" gives "crop_<time>.png", and an
		// empty extension falls back to "jpg".
		ext = StringUtil.empty(ext) ? "jpg" : ext;
		String cropFileName = "crop_" + MyTime.getCurTime() + "." + ext;
		cropPath = ImageUtils.getTmpImgPath() + cropFileName;
		File cropFile = new File(cropPath);
		itemUri = Uri.fromFile(cropFile);
		return itemUri;
	}

	@Override
	public boolean filter() {
		boolean flag = false;
		// The untrimmed text is stored and sent, while only the trimmed text is tested for
		// emptiness.
		name = circleNameTv.getText().toString();
		if (StringUtil.empty(name.trim())) {
			ToastFactory.toast(this, "名称不能为空", "error");
			return flag;
		}
		// theThumbnail is set only after a crop finishes, so picking an image without cropping
		// does not pass this check; after a refused create the uploaded avatar in pic still counts.
		if (StringUtil.empty(theThumbnail) && pic.isEmpty()) {
			ToastFactory.toast(this, "请选择头像", "error");
			return flag;
		}
		// When the user is not logged in, false is returned here with no message of its own.
		if (!UserUtil.isUserLogin(NewCircle.this)) {
			return flag;
		}
		flag = true;
		return flag;
	}

	/**
	 * Runs on the main thread and receives the result of the avatar upload started in doPost.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {// 图片上传成功
				if (msg.obj != null) {
					ImageInfoModel uploadState = (ImageInfoModel) msg.obj;
					pic.add(uploadState);
					ImageUtils.cleanTmpImage();
					// Nulling the path makes the next doPost skip the upload branch and send the
					// form, with the uploaded image now in pic.
					theThumbnail = null;// 清空作为图片加载标识的字段
					doPost();
				}
			} else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {// 图片上传失败
				// The dialog and button are restored so the user can try again; the compressed
				// file path is kept for the retry.
				mProgressDialog.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(NewCircle.this, "图片上传失败", "info");
			}
		};
	};

}
