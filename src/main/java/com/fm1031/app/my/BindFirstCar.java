/*
 * Drives the screen where a user binds their first car by entering a plate number and engine
 * number. rightBtnClick validates the fields locally, then doAuthenticate posts them and handles
 * the reply. On success it updates and saves the singleton user, then opens a fresh SwitchCarNum
 * screen and closes this one. A failure code of "1" offers a photo path instead: the camera or
 * gallery result sets theLarge, onActivityResult hands it to ImageHelper, and mHandler passes the
 * uploaded image info to startUpload. The fields theLarge and mProgressDialog are shared by both
 * flows.
 */
package com.fm1031.app.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarInfo;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 首次绑定车辆
 */
public class BindFirstCar extends MyActivity {
	/**
	 * Used as the log tag and also passed to BaseApp.exitActivity, which closes this screen after
	 * a successful bind.
	 */
	public static final String TAG = "BindFirstCar";
	/**
	 * Captured when the activity is constructed; doAuthenticate reads id and default1 from it,
	 * while the success handler fetches the instance again.
	 */
	private MobileUser user = MobileUser.getInstance();
	/**
	 * Created in initData2 and reused by the bind request, the image upload and the license
	 * request, so it must exist before rightBtnClick runs.
	 */
	private LoadingDialog mProgressDialog;
	
	EditText curCarNumEt;
	EditText curCarEngineEt;
	View topV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car_num_v);
		// initData2 dereferences navTitleTv and curCarNumEt, so the views assigned in initUi must
		// already be set when it runs.
		initData2();
	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		curCarNumEt = (EditText) findViewById(R.id.cdn_car_num_tv);
		curCarEngineEt = (EditText) findViewById(R.id.cdn_car_engine_et);
		// The header colour is overridden only when a skin package name is set and differs from
		// this app's package; the colour is looked up by resource name in that package.
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}
	}

	private void initData2() {
		this.navTitleTv.setText("绑定车牌");
		mProgressDialog = new LoadingDialog(this);
		
		curCarNumEt.requestFocus();
	}
	
	/*
	 * 添加车本地校验
	 */
	private boolean addCarNumValidate() {
		// Checks run in order and only the first failure shows a toast. For example, a filled
		// plate with engine "12" fails the length check, while "1234" passes.
		boolean result = false;
		if (TextUtils.isEmpty(curCarNumEt.getText().toString())) {
			ToastFactory.toast(this, "车牌号不能为空", "info");
		} else if (TextUtils.isEmpty(curCarEngineEt.getText())) {
			ToastFactory.toast(this, "发动机号不能为空", "error");
		} else if (curCarEngineEt.getText().toString().length() < 4) {
			ToastFactory.toast(this, "车主,为了核实你的车主身份保证隐私安全,请输入你爱车的发动机号后四位", "error");
		} else {
			result = true;
		}
		return result;
	}

	// 服务器返回验证失败信息
	private void authenticateFailAction(String errCode) {
		// The code arrives as response.data.code turned into a string. "1" offers a photo upload,
		// "2" reports a mismatch, and "5" shows the non-VIP dialog; "4" and any other code show
		// the same timeout toast.
		if ("1".equals(errCode)) { // 该车牌尚未入库，无法验证此车牌信息
			Log.d(TAG, "该车牌尚未入库，无法验证此车牌信息");
			showDialogCannotVerify();
		} else if ("2".equals(errCode)) { // 验证失败，车牌号与发动机号不匹配
			Log.d(TAG, "验证失败，车牌号与发动机号不匹配");
			showDialogVerifyFailed();
		} else if ("4".equals(errCode)) { // 验证成功，数据保存失败
			Log.d(TAG, "验证成功，数据保存失败（当做错误处理）");
			ToastFactory.toast(this, R.string.request_out_time, "error", false);
		} else if ("5".equals(errCode)) { // 非VIP用户绑定车
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.home_dialog_no_vip)
					.setTitle(R.string.home_dialog_no_vip_title)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			Dialog noVIPDialog = builder.create();
			// The dialog cannot be cancelled, so the user has to close it with one of its buttons.
			noVIPDialog.setCancelable(false);
			noVIPDialog.show();
		} else {
			ToastFactory.toast(this, R.string.request_out_time, "error", false);
		}
	}
	
	// 车牌尚未入库时提示拍照上传
	private void showDialogCannotVerify() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_two_content_txt)
				.setTitle(R.string.au_dialog_two_title_txt)
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// This button is how the user reaches the camera/gallery chooser, and
						// through it the license upload flow.
						selectPicDilog();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	// 车牌与发动机号不匹配提示
	private void showDialogVerifyFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_content_txt)
				.setTitle(R.string.au_dialog_title_txt)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected void rightBtnClick(View v) {
		// Validation must pass before the keyboard is hidden and the request is sent, so invalid
		// input never reaches the server.
		if (addCarNumValidate()) {
			ViewUtils.setKeyboardVisible(curCarNumEt, false);
			doAuthenticate();
		}
	}

	
	/**
	 * 执行认证（绑定车辆）
	 */
	private void doAuthenticate() {
		// Without a connection the method returns without showing the loading dialog or queuing a
		// request.
		if (NetUtil.isConnected(this, null)) {
			mProgressDialog.setLoadText("正在保存");
			mProgressDialog.show();
			HashMap<String, String> params = AHttpParams.getInstance();
			// The input is uppercased and prefixed with a fixed province character, so "a12345" is
			// sent as 鲁A12345. The value is final so the response listener can store the same
			// string.
			final String carNoStr = "鲁"+curCarNumEt.getText().toString().toUpperCase();
			params.put("userId", user.id + "");
			params.put("carNo", carNoStr);
			params.put("carEengine", curCarEngineEt.getText().toString());
			
			// An empty default1 falls back to slot "1". The success handler applies the same
			// fallback to index, so the saved car matches the slot that was sent.
			if (StringUtil.empty(user.default1)) {
				params.put("ssid", "1");
			}else {
				params.put("ssid", user.default1);//当前选中车辆下标
			}
			Log.e(TAG, "----添加车牌---参数" + params.toString());
			NewGsonRequest<JsonHolder<MyCarInfo>> getDataResponse = new NewGsonRequest<JsonHolder<MyCarInfo>>(
					1, "http://api.carservice.example:81/v32/Car/addCarNo", // 1: POST
					new TypeToken<JsonHolder<MyCarInfo>>() {
					}, new Response.Listener<JsonHolder<MyCarInfo>>() {
						@Override
						public void onResponse(JsonHolder<MyCarInfo> response) {
							mProgressDialog.dismiss();
							Log.d("BindFirstCar", " 添加车牌---返回值"+response.toString());
							// Success needs both state 200 and a non-null data object; otherwise
							// control goes to the failure branch.
							if (response.state == 200 && response.data!=null) {
								// The server's car object is filled with the locally sent slot,
								// plate and engine number before it is merged into the user and
								// saved.
								response.data.index = StringUtil.empty(user.default1)?"1":user.default1;
								response.data.carNo = carNoStr;
								response.data.carEengine = curCarEngineEt.getText().toString();
								MobileUser mUser = MobileUser.getInstance();
								mUser.updateEditCar(response.data);
								UserUtil.saveUserSerializableStr(mUser);
								ToastFactory.toast(BindFirstCar.this, "车牌添加成功", "success");
								Log.i(TAG, mUser.toString());
								// Any existing SwitchCarNum or MyIllegalInfo screens are removed
								// first, so only the newly started SwitchCarNum holds the updated
								// car list. This screen then exits by its TAG.
								if (BaseApp.mApp.getAppManager().containsName("SwitchCarNum")) {
									BaseApp.mApp.getAppManager().removeActivity("SwitchCarNum");
								}
								
								if (BaseApp.mApp.getAppManager().containsName("MyIllegalInfo")) {
									BaseApp.mApp.getAppManager().removeActivity("MyIllegalInfo");
								}
								Intent it = new Intent(BindFirstCar.this, SwitchCarNum.class);
								startActivity(it);
								BaseApp.exitActivity(BindFirstCar.TAG);
								
							} else {
								// A non-zero business code goes to authenticateFailAction.
								// Otherwise the server message is shown, or a generic network
								// error if that message is blank.
								if (response.data != null && response.data.code !=0) {//已针对code校验，判断系统逻辑失败拼接
									authenticateFailAction(response.data.code+"");
								}else {//未校验，判断原因失败拼接
									String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.net_data_error) : response.msg;
									ToastFactory.toast(BindFirstCar.this, msg, "error", false);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mProgressDialog.dismiss();
							ToastFactory.toast(BindFirstCar.this, R.string.net_data_error, "error", false);
						}
					}, params);
			// Caching is off so every submit reaches the server instead of replaying an earlier
			// reply.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}
	
	
	/**
	 * 上传驾照
	 */
	private void selectPicDilog() {
		// The item order fixes the indexes used below: 0 opens the camera and 1 opens the gallery.
		final CharSequence[] items = { "相机拍摄", "手机相册"};
		AlertDialog dia = new AlertDialog.Builder(this).setTitle("选取").setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							startActionCamera();
							break;
						case 1:
							startImagePick();
							break;
						default:
							break;
						}
					}
				}).create();
		dia.show();
	}
	
	 /**
     * 从手机相册选择图片
     */
    private void startImagePick() {
	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	intent.addCategory(Intent.CATEGORY_OPENABLE);
	intent.setType("image/*");
	// Request code 0 matches the gallery case in onActivityResult.
	startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
    }
    
    /**
     * Absolute path of the image to upload. It is set before the camera starts or after a gallery
     * pick, and read by saveAndUploadImg.
     */
    private String theLarge;
	@SuppressLint("SimpleDateFormat")
    private void startActionCamera() {
		// 判断是否挂载了SD卡
		String storageState = Environment.getExternalStorageState();
		// The target directory is created only when external storage is mounted.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FileUtil.FILE_MY_DOWN_IMG);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		// 没有挂载SD卡，无法保存文件
		if (StringUtil.empty(FileUtil.FILE_MY_DOWN_IMG)) {
			ToastFactory.toast(BindFirstCar.this, "无法保存照片，请检查SD卡是否挂载", "info");
			return;
		}
		// The timestamp is to the second, giving names of the form camera_ plus 14 digits plus
		// .jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "camera_" + timeStamp + ".jpg";// 照片命名
		Log.e(TAG,"照片文件aa："+FileUtil.FILE_MY_DOWN_IMG+fileName);
		File out = new File(FileUtil.FILE_MY_DOWN_IMG, fileName);
		Uri uri = Uri.fromFile(out);
		// Stored now because the camera writes to EXTRA_OUTPUT, so case 1 in onActivityResult uses
		// this path rather than reading the returned intent.
		theLarge = FileUtil.FILE_MY_DOWN_IMG + fileName;
		Log.e(TAG,"照片文件bb"+theLarge);
		// 该处返回码非常重要，在onActivityResult中可根据所设置的返回码进行业务划分。
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so theLarge keeps its previous value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 0、手机相册
			case 0:
				if (data == null) {
					ToastFactory.toast(BindFirstCar.this, "图片异常", "info");
					return;
				}
				Uri thisUri = data.getData();
				// A path resolved from a non-standard URI is tried first; when that comes back
				// empty, the URI is resolved as a standard content URI.
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
				// 如果是标准Uri
				if (StringUtil.empty(thePath)) {
					theLarge = ImageUtils.getAbsoluteImagePath(BindFirstCar.this, thisUri);
				} else {
					theLarge = thePath;
				}
				// The file extension is mapped to a content type, and only "photo" goes on to
				// upload.
				String photo = MediaUtils.getContentType(FileUtil.getFileFormat(theLarge));
				if ("photo".equals(photo)) { // 判断是否是图片
					saveAndUploadImg();
				} else {
					Toast.makeText(BindFirstCar.this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			// 1,相机拍照
			case 1:
				saveAndUploadImg();
				break;

			default:
				break;
			}
		}
	}
    
	private void saveAndUploadImg() {
		Log.e(TAG,"照片文件cc"+theLarge);
		mProgressDialog.setLoadText(R.string.aheady_view_uploading);
		mProgressDialog.show();
		
		String largeFilePath = "";
		//源大图
		String savePath = FileUtil.FILE_MY_DOWN_IMG;
		String largeFileName = FileUtil.getFileName(theLarge);
		largeFilePath = theLarge;
		ImageInfo imageInfo = new ImageInfo();
		// The local path is wrapped in an ImageInfo; ImageHelper uploads it and reports the
		// outcome to mHandler by message code.
		imageInfo.setData(largeFilePath);
		ImageHelper.startUploadImage(BindFirstCar.this, imageInfo, mHandler, 1, 5);
	}
    
    // 上传图片线程Handler
  	private Handler mHandler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
  			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:// 上传成功
  				// 开始获取返回值
  				if (msg.obj != null) {
  					Log.e(TAG, "上传成功返handler"+((ImageInfoModel)msg.obj).toString());
  					startUpload((ImageInfoModel)msg.obj);
  				}
  				Log.e(TAG, "上传成功消息");
  				break;
  			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:// 上传失败
  				// An upload failure dismisses the loading dialog here, because no license request
  				// will follow.
  				mProgressDialog.dismiss();
  				ImageHelper.uploadFailedTag();
  				Log.e(TAG, "上传失败返回值："+msg.obj.toString());
  				break;
  			case SAVE_IMG_SUCCESS:// 保存数据库成功消息
  				break;
  			default:
  				break;
  			}
  		};
  	};
  	/**
  	 * Message code for a database save; the handler's case for it does nothing.
  	 */
  	public static final int SAVE_IMG_SUCCESS = 32;// 保存数据库成功消息
  	
  	/**
  	 * Sends the uploaded image info for manual license review; only a state-200 reply counts as
  	 * success.
  	 */
  	public void startUpload(ImageInfoModel picInfo){
  		mProgressDialog.setLoadText(R.string.aheady_pbg_post_save);

  		HashMap<String,String> params = AHttpParams.getInstance();

  		// The user is reinitialised before its id is read, so the id comes from the stored user.
  		UserUtil.initUser();
  		MobileUser mobileUser = MobileUser.getInstance();
  		params.put("userId", mobileUser.id+"");
  		ArrayList<ImageInfoModel> imgLists = new ArrayList<ImageInfoModel>();
  		imgLists.add(picInfo);
  		
  		// The single image is sent as a one-element JSON array under the "pic" key.
  		params.put("pic", GsonUtil.objectToJson(imgLists));
        Log.e(TAG, "上传驾照参数 "+params.toString());
  		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.carservice.example:81/v32/Car/SendLicense", // 1: POST
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						mProgressDialog.dismiss();
						Log.d(TAG, " 上传驾照:"+response.toString());
						if (response.state == 200) {
							DialogFactory.getTagDialog(BindFirstCar.this, "上传成功", "工作人员会在1个工作日内为你绑定车牌").show();
						} else {
							ToastFactory.toast(BindFirstCar.this, R.string.net_data_error, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
						ToastFactory.toast(BindFirstCar.this, R.string.net_data_error, "error", false);
					}
				}, params);
		getDataResponse.setShouldCache(false);
		// Tag 1001 identifies this request on the queue, separate from the untagged bind request.
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
  	}
	
}
