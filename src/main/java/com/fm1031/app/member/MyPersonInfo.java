/*
 * Shows and edits the signed-in user's profile: name, sex, phone binding, signature, voice intro,
 * car model and up to four car photos, plus level, score and coins. Profile data is read from
 * ModifyUserInfoHelper, or requested from the server when that holds none, and initTrendsData
 * fills the views from it. An avatar change runs camera or gallery, a square crop, a compressed
 * copy and an upload, after which doMyPost sends the whole profile. A car photo runs camera or
 * gallery, an edit screen and an upload, after which the car image list is saved. picType, the
 * temp paths and curSlectImgIndex carry state across these activity results, and mHandler receives
 * the outcomes of loading, uploading and saving.
 */
package com.fm1031.app.member;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageEdit;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.my.BindPhone;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarSelect;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息
 */
public class MyPersonInfo extends APubActivity implements View.OnClickListener {
	public static final String TAG = "MyPersonInfo";
	/**
	 * Message code sent once the user info is loaded and cached; the handler then calls setData on
	 * the main thread.
	 */
	public static final int LOAD_OVER = 103;
	
	private ImageView headImage;
	
	private TextView uNameTag, sexTag, phoneTag;
	
	private TextView uNameTv, sexTv, phoneTv;
	
	private TextView carTagTv;
	private View imgContainerLl;
	private NoScrollGridView imgContainerGv;
	/**
	 * Grid adapter for the car photos in curImages, plus an add tile while fewer than four are
	 * shown.
	 */
	private ImgGvAdapter adapter = new ImgGvAdapter();
	
	private TextView signatureContent, voiceTime, personalSignature;
	private RelativeLayout voiceIntroductionRl, carSelectRl;
	//账户等级模块
	private LinearLayout userLevelcV;
	private MemberLevelView level;
	private TextView score;//积分
	private TextView coinTv;
	private RelativeLayout scoreRl,cornRl;//积分,金币
	
	/**
	 * Index of the grid tile last tapped; 5 (CLICK_ADD_IMG_BTN) marks the add tile and cannot
	 * clash with photo positions 0 to 3.
	 */
	private int curSlectImgIndex = 5;
	
	/**
	 * Paths of the camera shot, the crop output and the compressed avatar; onSaveInstanceState
	 * keeps them so they survive recreation while the camera or cropper is in front.
	 */
	String orignPath,cropPath,compressPath;
	/**
	 * Upload result for the new avatar; its pic_url becomes the profile's avatar.
	 */
	ImageInfoModel headImg;
	
	private PersonInfoBean myPersonInfo;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	DisplayImageOptions options;
	private ProgressBar loadBar;
	
	private ProgressBar proBar;
	private View dataV;
	
	private CarSelect carSelect = CarSelect.getInstance();

	/**
	 * Key of the voice intro, handed to the voice screen as a full media address.
	 */
	private String voiceAddressStr;
	
	/**
	 * Sentinel written to curSlectImgIndex when the add tile is tapped.
	 */
	private static final int CLICK_ADD_IMG_BTN =5;
	public static final int PIC_TYPE_HEAD=1;//头像
	public static final int PIC_TYPE_CAR=2;//爱车

	/**
	 * Flow the current picture belongs to, PIC_TYPE_HEAD or PIC_TYPE_CAR; onActivityResult
	 * branches on it because request codes 0 and 1 serve both flows.
	 */
	private int picType;
	
	/**
	 * theLarge is the local path of the car photo sent to the edit screen; theThumbnail is the
	 * edited path the edit screen returns.
	 */
	private String theLarge;
	private String theThumbnail;

	/**
	 * Compressed avatar file that uploadImage sends.
	 */
	private File afterCropCompressFile;
	
	private Uri orignUri;
	private Uri cropUri;
	private File orignFile;
	
	File cropFile;
	
	private boolean showLevel;
	
	/**
	 * Car photos as upload results, in grid order; the whole list is saved after each change.
	 */
	private ArrayList<ImageInfoModel> carImgInfoList = new ArrayList<ImageInfoModel>();
	/**
	 * Grid addresses: remote ones built from carImgInfoList, or file addresses of photos just
	 * edited and still uploading.
	 */
	private List<String> curImages = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_person_info_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		this.showLevel = this.getIntent().getBooleanExtra("showLevel", false);
	}
	
	@Override
	public void initUi() {
		super.initUi();
		
		loadBar = (ProgressBar) this.findViewById(R.id.nav_right_pbar);
		proBar = (ProgressBar) this.findViewById(R.id.loading_pb);
		dataV = this.findViewById(R.id.data_v);

		headImage = (ImageView) findViewById(R.id.headImage_Iv);
		
		uNameTag = (TextView) findViewById(R.id.username);
		uNameTv = (TextView) findViewById(R.id.username_Content);
		sexTag = (TextView) findViewById(R.id.gender);
		sexTv = (TextView) findViewById(R.id.genderContent);
		phoneTag = (TextView) findViewById(R.id.phonenumber);
		phoneTv = (TextView) findViewById(R.id.phonenumberContent);
		
		signatureContent = (TextView) findViewById(R.id.personal_signature_Content);
		personalSignature = (TextView) findViewById(R.id.personal_signature_tv);
		
		voiceIntroductionRl = (RelativeLayout) findViewById(R.id.introduction_voice_rl);
		voiceTime = (TextView) findViewById(R.id.introduction_voice_content);
		
		carTagTv = (TextView) findViewById(R.id.lcv_car_tag_tv);
		imgContainerLl = findViewById(R.id.lcv_imgs_container_ll);
		imgContainerGv = (NoScrollGridView) findViewById(R.id.lcv_img_gv);
		carSelectRl = (RelativeLayout) findViewById(R.id.lcv_car_tv);
		
		userLevelcV = (LinearLayout) findViewById(R.id.mpi_level_cv);
		level = (MemberLevelView) findViewById(R.id.mpi_user_level_v);
		scoreRl = (RelativeLayout) findViewById(R.id.mapi_score_rl);
		score = (TextView) findViewById(R.id.mpi_user_score_v);
		
		cornRl = (RelativeLayout) findViewById(R.id.mapi_coin_rl);
		coinTv = (TextView) findViewById(R.id.mpi_user_coin_v);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		headImage.setOnClickListener(this);
		uNameTag.setOnClickListener(this);
		sexTag.setOnClickListener(this);
		phoneTag.setOnClickListener(this);
		phoneTv.setOnClickListener(this);
		personalSignature.setOnClickListener(this);
		voiceIntroductionRl.setOnClickListener(this);
		carSelectRl.setOnClickListener(this);
		scoreRl.setOnClickListener(this);
		cornRl.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		
		// Runs on each return from an edit screen: re-reads the profile from ModifyUserInfoHelper,
		// refreshes the views and, when an edit screen has set isChange, posts the changed
		// profile.
		this.myPersonInfo = ModifyUserInfoHelper.getPersonInfo();
		
		if (myPersonInfo != null) {
			initTrendsData();
			
			if ( ModifyUserInfoHelper.isChange) {
				
				doMyPost();
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	};
	
	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("我的资料");
		navRightBtn.setVisibility(View.GONE);
		
		// Images are cached in memory and on disk and drawn with corners rounded by radius 10.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
		
		imgContainerGv.setAdapter(adapter);
		
		// A profile already held by the helper is shown at once; otherwise the data view stays
		// hidden until loadPersonInfoData finishes and LOAD_OVER triggers setData.
		myPersonInfo = ModifyUserInfoHelper.getPersonInfo();
		if (myPersonInfo == null) {
			
			loadPersonInfoData();
		} else {
			
			this.setData();
		}
		
	}
	
	/**
	 * Requests the current user's info. A reply counts only with state 200 and non-null data;
	 * otherwise the server message, or a generic failure text when it is empty, is toasted. On
	 * success the data is stored in ModifyUserInfoHelper, read back from it, and LOAD_OVER makes
	 * the handler call setData.
	 */
	private void loadPersonInfoData() {
		
		UserUtil.initUser();
		
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", String.valueOf(MobileUser.getInstance().id));
		Log.i(TAG, "---获取用户信息---api:http://api.app.example:81/v32/User/UserInfo\n---params:" + params);

		getDataResponse = new NewGsonRequest<JsonHolder<PersonInfoBean>>(1, "http://api.app.example:81/v32/User/UserInfo", 
				new TypeToken<JsonHolder<PersonInfoBean>>() {},
				new Response.Listener<JsonHolder<PersonInfoBean>>() {
					@Override
					public void onResponse(JsonHolder<PersonInfoBean> response) {
						Log.e(TAG, "---response----:"+ response);
						proBar.setVisibility(View.GONE);
						
						if (response == null || response.state != 200 ||  response.data == null) {
							String s = "获取数据失败";
							if (response != null && !StringUtil.empty(response.msg))
								s = response.msg;

							ToastFactory.toast(MyPersonInfo.this, s, "failed");
							return;
						}
						
						ModifyUserInfoHelper.setPersonInfoBean(response.data);
						
						myPersonInfo = ModifyUserInfoHelper.getPersonInfo();
						mHandler.sendEmptyMessage(LOAD_OVER);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						proBar.setVisibility(View.GONE);
						ToastFactory.toast(MyPersonInfo.this, "获取数据失败", "failed");
					}
				}, params);
		
		// Tag 1001 marks the request in the queue; caching is off so each call fetches fresh data.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	class JsonHolderLevel {
		@Expose
		public String signature;
		@Expose
		public String level;
		@Expose
		public String score;
		@Expose
		public int coin;
	}
	
	/**
	 * Fills what initTrendsData fills plus score, coins and level, then shows the data view. The
	 * level must be exactly four characters: "12" or an empty value falls back to "0001", while
	 * "0003" is used as is.
	 */
	protected void setData() {
		initTrendsData();
		
		this.score.setText(String.valueOf(myPersonInfo.score));
		
		this.coinTv.setText(String.valueOf(myPersonInfo.coin));
		if(StringUtil.empty(myPersonInfo.level) || myPersonInfo.level.length() != 4 ){
			level.setLevel("0001");
		}else {
			level.setLevel(myPersonInfo.level);
		}
		dataV.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Fills the profile views from myPersonInfo and rebuilds the car grid; an empty avatar,
	 * signature, audio or car model leaves that view as it was.
	 */
	private void initTrendsData() {
		
		final PersonInfoBean myPersonInfoBean = myPersonInfo;
		
		Log.e(TAG, "------myPersonInfoBean-----:" + myPersonInfoBean);
		
		UserUtil.initUser();

		// Sex "1" shows 男; any other value, null included, shows 女.
		String tmpSexStr = ("1".equals(myPersonInfo.sex) ? "男" : "女");
		sexTv.setText(tmpSexStr);
		uNameTv.setText(String.valueOf(myPersonInfo.userName));
		if (!StringUtil.empty(myPersonInfo.avatar)) {
			imageLoader.displayImage("http://media.app.example/get.php?id="+myPersonInfo.avatar, headImage, options);
		}

		if (!StringUtil.empty(myPersonInfo.signature)) {
			signatureContent.setText(myPersonInfo.signature);
		}
		if (myPersonInfo.audio != null) {
			voiceTime.setText(myPersonInfo.audio.voiceLen);
			voiceAddressStr = myPersonInfo.audio.voiceKey;
		}
		
		phoneTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.second_arrow, 0);

		// With no bound mobile the text reads 未绑定 and is clickable, so tapping it opens BindPhone;
		// once bound it is not clickable, though the label still is.
		if (StringUtil.emptyAll(myPersonInfo.mobile)) {
			
			phoneTv.setText("未绑定");
			phoneTv.setClickable(true);
		}else {
			
			phoneTv.setText(String.valueOf(myPersonInfo.mobile));
			phoneTv.setClickable(false);
		}
		if (!StringUtil.empty(myPersonInfo.brandSeriesType)) {
			carTagTv.setText(String.valueOf(myPersonInfo.brandSeriesType));
		}
		notifyCarImgs();
	}
	
	/**
	 * Copies car photos from the profile only when it has some, so an empty list from the server
	 * keeps the current grid. With no photos at all it returns before touching curImages;
	 * otherwise it rebuilds curImages as one media address per pic_url and redraws the grid.
	 */
	private void notifyCarImgs() {
		if (myPersonInfo.carPic != null && myPersonInfo.carPic.size() > 0) {
			
			carImgInfoList.clear();
			carImgInfoList.addAll(myPersonInfo.carPic);
		}
		
		if (carImgInfoList == null || carImgInfoList.size() <= 0) return;
		
		curImages.clear();
		for(int i = 0; i < carImgInfoList.size(); i++)  {
			
			curImages.add("http://media.app.example/get.php?id=" + carImgInfoList.get(i).pic_url);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Avatar source picker; picType 1 equals PIC_TYPE_HEAD, which routes later results to the
	 * avatar branches.
	 */
	private void selectPicDilog() {
		picType =1;
		CharSequence[] items = new CharSequence[] { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							startActionCamera();
							break;
						case 1:
							startImagePick();
							break;
							default:break;
						}
					}
				}).create();
		

		dialog.show();
	}
	
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
		// Request code 2 is the avatar gallery pick.
		startActivityForResult(Intent.createChooser(intent,"选择图片"), 2);
	}
	
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the temp file created by getCameraTempFile; the result returns as
		// request code 1.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}
	
	
	/**
	 * Camera and crop apps can cause this activity to be destroyed; keeping the temp paths and
	 * picType lets onActivityResult continue the same flow after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.e(TAG, "--------onSaveI------相机重建activity---------！！！！！！----------");
		
		if(!StringUtil.empty(orignPath)){
			 outState.putString("orign_img_path", orignPath);
		 }
		if(!StringUtil.empty(cropPath)){
			 outState.putString("crop_img_path", cropPath);
		 }
		if(!StringUtil.empty(compressPath)){
			 outState.putString("compress_img_path", compressPath);
		 }
		if(!StringUtil.empty(theLarge)){
			 outState.putString("large_img_path", theLarge);
		 }
		outState.putInt("pic_type", picType);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");

		// Only non-empty values are restored; orignFile and orignUri are rebuilt because request
		// code 1 crops from orignUri.
		String imgPath=savedInstanceState.getString("orign_img_path");
		if(!StringUtil.empty(imgPath)){
			orignPath = imgPath;
			orignFile = new File(orignPath);
			orignUri = Uri.fromFile(orignFile);
		}
		String tmpLargePath = savedInstanceState.getString("large_img_path");
		if(!StringUtil.empty(tmpLargePath)){
			theLarge = tmpLargePath;
		}
		// When the key is absent, picType keeps its current value.
		picType = savedInstanceState.getInt("pic_type", picType);
		String tmpCropPath =savedInstanceState.getString("crop_img_path");
		if(!StringUtil.empty(tmpCropPath)){
			cropPath = tmpCropPath;
		}
		String tmpCompPath =savedInstanceState.getString("compress_img_path");
		if(!StringUtil.empty(tmpCompPath)){
			compressPath = tmpCompPath;
		}
		
	}
	
	/**
	 * Creates the temp folder if needed and names the shot camera_ plus a timestamp, setting
	 * orignPath, orignFile and orignUri as side effects. When external storage is not mounted it
	 * shows a toast and returns null.
	 */
	private Uri getCameraTempFile() {
		Uri returnUri = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());	//创建文件夹  
			if (!savedir.exists()) {  
			    savedir.mkdirs();  
			}
			
			// 步骤一:创建存储照片的文件
			String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg" ;
			orignPath = ImageUtils.getTmpImgPath() + tempFileName;
			orignFile = new File(orignPath);
			orignUri =Uri.fromFile(orignFile);

			returnUri = orignUri;
		} else {
			
			ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
		}
		
		
		return returnUri;
	}
	
	/**
	 * Opens the system cropper with a 1:1 aspect, 300 by 300 output, scaling allowed and face
	 * detection off; it writes to the file from getUploadTempFile and answers as request code 0.
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");// 打开系统自带的裁剪图片的intent
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true);

		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, 0);
	}

	/**
	 * Finds the source's file path, first as a non-standard URI and then through the media store,
	 * only to keep its extension, defaulting to jpg. For example a.png yields crop_ plus the
	 * current time plus .png in the temp folder. Sets cropPath, cropFile and cropUri; returns null
	 * with a toast when storage is not mounted.
	 */
	private Uri getUploadTempFile(Uri uri){
		Uri returnUri = null;
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());	//创建文件夹  
			if (!savedir.exists()) {  
			    savedir.mkdirs();  
			}
			
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			
			//如果是标准Uri
			if(StringUtil.empty(thePath)){
				thePath = ImageUtils.getAbsoluteImagePath(MyPersonInfo.this, uri);
			}
			String ext = FileUtil.getFileFormat(thePath);
			if(StringUtil.empty(ext))
				ext = "jpg";
			// 步骤一:创建存储照片的文件
			String tempFileName = "crop_" + MyTime.getCurTime()+ "." +ext;
			cropPath = ImageUtils.getTmpImgPath() + tempFileName;
			cropFile = new File(cropPath);
			cropUri =Uri.fromFile(cropFile);

			returnUri = cropUri;
		} else {
			
			ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
		}
		
		return returnUri;
	}
	
	/**
	 * Dispatches on request code, then on picType: 1 is a camera shot, 2 an avatar gallery pick, 0
	 * either a finished avatar crop or a car gallery pick, and CAMERA_CROP_DATA an edited car
	 * photo. Results other than RESULT_OK skip everything, including the super call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				switch (picType) {
				case PIC_TYPE_HEAD:
					try {
						// Any failure opening the cropper ends in a toast instead of a crash.
						startActionCrop(orignUri);// 拍照后裁剪
					} catch (Exception e) {
						e.printStackTrace();
						ToastFactory.toast(this, "图片异常", "info");
					}
					break;
				case PIC_TYPE_CAR:
					CameraUtil.startEditImg(this, theLarge);
					break;
					default:break;
				} 
				break;
			case 2: // 如果是直接从相册获取
				if (data != null) {
					try {
						Uri thisUri = data.getData();
						// A non-standard URI yields a path directly; otherwise the path is looked
						// up through the media store before the cropper opens on that file.
						String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
						
						//如果是标准Uri
						if(StringUtil.empty(thePath)){
							startActionCrop(Uri.fromFile(new File(
									ImageUtils.getAbsoluteImagePath(MyPersonInfo.this, thisUri)))); 
						}else{
							//这个是你的图片路径啦
							startActionCrop(Uri.fromFile(new File(thePath)));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastFactory.toast(this, "图片异常", "info");
					}
				} else {
					// With no intent the method returns without calling super.
					return;
				}
				break;
			case 0:	//裁剪
				switch (picType) {
				case PIC_TYPE_HEAD:
					// Compresses the crop into compress_ plus the current time plus .jpg; the
					// upload starts only if that file exists, so an empty cropPath or a failed
					// compression ends the flow without a message.
					String compressName = "compress_" + MyTime.getCurTime()+ ".jpg" ;
					compressPath = ImageUtils.getTmpImgPath() + compressName;
					afterCropCompressFile = new File(compressPath);
					
					try {
						if(!StringUtil.empty(cropPath))
							ImageUtils.createImageThumbnail(MyPersonInfo.this,  cropPath, compressPath,
									720, 80);
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
						// Shows the local compressed image at once, and the nav spinner until
						// mHandler hears from the upload.
						String afterCropCompressPath = "file:///" + compressPath;
						imageLoader.displayImage(afterCropCompressPath, headImage, options, animateFirstListener);

						loadBar.setVisibility(View.VISIBLE);

						uploadImage();
					}
					break;
					
				case PIC_TYPE_CAR:
					// 爱车图片从相册选取后进入编辑
					if (data == null) {
						ToastFactory.toast(this, "图片异常", "info");
						return;
					}
					Uri thisUri = data.getData();
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
					
					//如果是标准Uri
					if(StringUtil.empty(thePath)){
						theLarge = ImageUtils.getAbsoluteImagePath(MyPersonInfo.this, thisUri);
					}else{
						theLarge = thePath;
					}
					
					// Only files whose extension maps to content type "photo" reach the edit
					// screen.
					if (!"photo".equals(MediaUtils.getContentType(FileUtil.getFileFormat(theLarge)))) {
						Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
						return;
					}
					CameraUtil.startEditImg(this, theLarge);
					break;
					default:break;
				}
				break;
			case ImageEdit.CAMERA_CROP_DATA:
				theThumbnail = data == null ? null : data.getStringExtra("path");
				if (data != null) {
					Log.e(TAG, "---重新加载---"+data.toString()+data.getStringExtra("path"));
					
					
				}
				// Without an edited path nothing is uploaded or previewed.
				if (data == null || StringUtil.empty(theThumbnail)) break;
				
				ImageInfo imageInfo = new ImageInfo();
				imageInfo.setData(theThumbnail);
				// The outcome of this upload reaches mHandler as the success or failure code.
				ImageHelper.startUploadImage(this,imageInfo, mHandler, 1, 2); // 上传图片
				
				postDataPgb.show();
				if (!StringUtil.emptyAll(theThumbnail)) {
					String curPath = "file:///" + theThumbnail;
					// Preview before the upload answers: tapping the photo at index 2 replaces
					// curImages entry 2, while the add tile's sentinel 5 appends a new entry.
					if(curSlectImgIndex != CLICK_ADD_IMG_BTN){
						
						curImages.set(curSlectImgIndex, curPath);
					}else {
						
						curImages.add(curPath);
					}
					
					adapter.notifyDataSetChanged();
				}
				break;
				default:break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends the compressed avatar only if it exists; the result reaches mHandler.
	 */
	private void uploadImage() {
		if (afterCropCompressFile != null && afterCropCompressFile.exists()) {

			ImageHelper.uploadImage(this, afterCropCompressFile, mHandler, 0, 4); // 上传图片
		}
	}
	/**
	 * Main-thread handler for every outcome. By their toasts, 0 and 1 are failure and success of a
	 * profile save, 101 and 102 of a car image save; the upload codes come from ImageHelper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_OVER:
				
				setData();
				
				break;
				
			case 0:
				postDataPgb.dismiss();
				// After a failed save the profile is reloaded from the server, so the views drop
				// the unsaved edits.
				loadPersonInfoData();
				
				ToastFactory.toast(MyPersonInfo.this, "修改失败",
						"error");

				break;

			case 1:
				
				postDataPgb.dismiss();
				// Clearing isChange stops onResume from posting the same changes again.
				ModifyUserInfoHelper.isChange = false;
				ToastFactory.toast(MyPersonInfo.this, "修改成功", "info");
				break;
				
			case 2052:

				postDataPgb.dismiss();
				
				// Marks the failed upload in ImageHelper and closes the progress dialog, without a
				// toast.
				ImageHelper.uploadFailedTag();
				
				Log.e(TAG, "上传失败返回值："+msg.obj.toString());
				
				break;

			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:
				postDataPgb.dismiss();
				ToastFactory.toast(MyPersonInfo.this, "图片上传失败,请重新上传", "info");
				loadBar.setVisibility(View.GONE);
				break;

			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE: // 上传成功
				// For the avatar, the uploaded key becomes myPersonInfo.avatar and the whole
				// profile is posted; temp images are deleted and the spinner hidden whether or not
				// a key came back.
				if (picType ==PIC_TYPE_HEAD) {
					headImg = (ImageInfoModel) msg.obj;
					
					Log.i(TAG, headImg.toString());
					if (!StringUtil.empty(headImg.pic_url)) {
						
						imageLoader.displayImage("http://media.app.example/get.php?id=" + headImg.pic_url, headImage, options);
						
						myPersonInfo.avatar = headImg.pic_url;
						doMyPost();
					}

					ImageUtils.cleanTmpImage();
					loadBar.setVisibility(View.GONE);
				}else if (picType ==PIC_TYPE_CAR) {
					postDataPgb.dismiss();
					if(msg.obj !=null){

						Log.e(TAG, "上传成功返handler"+ ((ImageInfoModel) msg.obj).toString());
						Log.e(TAG, "---------position---------"+curSlectImgIndex);
						
						// The result replaces the tapped photo, or is appended when
						// curSlectImgIndex is past the end, as the sentinel 5 always is. With 3
						// photos and index 5 the list grows to 4; with index 1 entry 1 is swapped.
						// The whole list is then saved.
						if(curSlectImgIndex >= carImgInfoList.size()){
							
							carImgInfoList.add((ImageInfoModel) msg.obj);
						}else {
							
							carImgInfoList.remove(curSlectImgIndex);
							carImgInfoList.add(curSlectImgIndex, (ImageInfoModel) msg.obj);
						}
						
						UserUtil.saveUserCarImgs(carImgInfoList, mHandler);
					}
				}
				break;
				
			// Car images saved: the profile takes a copy of the list, and the grid is rebuilt from
			// it.
			case 101:
				if (myPersonInfo != null) {
					if(myPersonInfo.carPic == null) {
						myPersonInfo.carPic = new ArrayList<ImageInfoModel>(carImgInfoList);
					}else {
						myPersonInfo.carPic.clear();
						myPersonInfo.carPic.addAll(carImgInfoList);
					}
					notifyCarImgs();
				}
				break;
			case 102:
				ToastFactory.toast(MyPersonInfo.this, "修改爱车图片失败", "failed");
				// notifyCarImgs reloads carImgInfoList from the profile's car photos when it has
				// any, so the grid goes back to the last saved set.
				notifyCarImgs();
				break;
				default:break;
			}
		}
	};
	
	/**
	 * Sends the whole profile rather than one field, with the user id from MobileUser and audio as
	 * JSON; the outcome reaches mHandler.
	 */
	private void doMyPost() {
		postDataPgb.show();
		
		UserUtil.initUser();

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", String.valueOf(MobileUser.getInstance().id));
		params.put("userName", myPersonInfo.userName);
		params.put("sex", String.valueOf(myPersonInfo.sex));
		params.put("avatar", myPersonInfo.avatar);
		params.put("signature", String.valueOf(myPersonInfo.signature));
		params.put("Brand_Series_code", String.valueOf(myPersonInfo.brandSeriesCode));
		params.put("audio", String.valueOf(GsonUtil.objectToJson(myPersonInfo.audio)));
		
		Log.i(TAG, params.toString());
		
		ModifyUserInfoHelper.changeUserInfo(this, params, mHandler);
	}

	@Override
	public void doPost() {
		
	}

	@Override
	public boolean filter() {
		return false;
	}

	
	/**
	 * Edit screens are started without a result; onResume re-reads the profile from
	 * ModifyUserInfoHelper when the user comes back.
	 */
	@Override
	public void onClick(View view) {

		if (view == uNameTag) {
			Intent intent = new Intent(MyPersonInfo.this, ResetUserName.class);
			startActivity(intent);
			
		} else if (view == headImage) {
			
			selectPicDilog();
			
		} else if (view == sexTag) {
			
			Intent intent = new Intent(MyPersonInfo.this, ResetUserInfo.class);
			startActivity(intent);
			
		} else if (view == phoneTag || view == phoneTv) {
			
			Intent intent = new Intent(MyPersonInfo.this, BindPhone.class);
			startActivity(intent);
			
		} else if (view == personalSignature) {
			
			Intent intent = new Intent(MyPersonInfo.this, ResetSignature.class);
			// The current signature is passed so the editor starts from it.
			intent.putExtra("signatureContent", signatureContent.getText().toString());
			startActivity(intent);
			
		} else if (view == voiceIntroductionRl) {
			
			Intent intent = new Intent(MyPersonInfo.this, VoiceIntrodution.class);
			if (voiceAddressStr != null)
				intent.putExtra("voiceAddressStr", "http://media.app.example/get.php?id=" + voiceAddressStr);
			startActivity(intent);
			
		} else if (view == carSelectRl) {

			carSelect.closeCarSelect = false;
			
			Intent intent = new Intent(MyPersonInfo.this,CarBrand.class);
			intent.putExtra("intent", 5);		//从我的资料-选择爱车进入汽车品牌选择页面，选择汽车后返回当前页面
			startActivity(intent);
		} else if(view == scoreRl){
			Intent it = new Intent(this,AdWebDetail.class);
			it.putExtra("cur_url", "http://www.app.example:81/t/down/fm103/jfxz.html");
			it.putExtra("title","积分细则");
			startActivity(it);
		} else if(view == cornRl){
			Intent intent = new Intent(MyPersonInfo.this, AdWebDetail.class);
			// The coin page address is built by UrlProduce from id 0 and the user's id.
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("id", "0");
			params.put("uid", String.valueOf(MobileUser.getInstance().id));
			String url=UrlProduce.getUrl("http://api.app.example:81/v32/ShakePrize/EarnCoins", params);
			Log.i(TAG, url);
			intent.putExtra("cur_url",url);
			startActivity(intent);
		}
	}

	/**
	 * Car source picker; setting PIC_TYPE_CAR routes the shared request codes to the car branches.
	 */
	private void selectCarPicDilog() {
		picType = PIC_TYPE_CAR;
		CharSequence[] items = new CharSequence[] { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							startCarActionCamera();
							break;
						case 1:
							startCarImagePick();
							break;
							default:break;
						}
					}
				}).create();
		

		dialog.show();
	}
	
	private void startCarImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
		// Request code 0, shared with the avatar crop and told apart by picType.
		startActivityForResult(Intent.createChooser(intent,"选择图片"), 0);
	}
	@SuppressLint("SimpleDateFormat")
	private void startCarActionCamera() {
		// CameraUtil picks the file name; theLarge keeps it so request code 1 can hand it to the
		// edit screen.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(this, theLarge);
		
	}
	
	public class ImgGvAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		@Override
		public int getCount() {

			// Four photos fill the grid with no add tile; fewer add one extra tile. For example 2
			// photos give 3 tiles, position 2 being the add tile.
			return  curImages.size() == 4 ? curImages.size() : (curImages.size()+1);
		}

		@Override
		public Object getItem(int position) {

			// The add tile's position returns an empty string.
			return position == curImages.size() ? "" : (curImages.get(position));
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// Each call inflates a fresh view rather than reusing the one passed in.
			view = getLayoutInflater().inflate(R.layout.upload_img_item_v, null);

			ViewHolder itemHolder = new ViewHolder();
			itemHolder.coverIv = (ImageView) view.findViewById(R.id.nli_thum_iv);
			Log.e(TAG, "count is:"+getCount()+"  || size :"+curImages.size()+"  || position is :"+position);
			
			// Below four photos the last position shows the add image; every other position loads
			// its address if it is not blank.
			if (curImages.size() != 4) {
				
				if(position == curImages.size()){
					itemHolder.coverIv.setImageResource(R.drawable.question_image_bg);
					Log.e(TAG, "-----add-btn------");
				}else {
					
					if (!StringUtil.emptyAll(curImages.get(position))) {
						imageLoader.displayImage(curImages.get(position), itemHolder.coverIv, options, animateFirstListener);
					}
				}
			}else {
				
				if (!StringUtil.emptyAll(curImages.get(position))) {
					imageLoader.displayImage(curImages.get(position), itemHolder.coverIv, options, animateFirstListener);
				}
			}
			// A tap records which tile was chosen, the sentinel for the add tile, before opening
			// the car picture picker.
			itemHolder.coverIv.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(curImages.size() == position){
						curSlectImgIndex = CLICK_ADD_IMG_BTN;
						Log.e(TAG, "-------添加按钮------");
					}else {
						
						curSlectImgIndex = position;
						Log.e(TAG, "-------添加图片------");
					}
					
					if (curImages.size() >= position) {
						
						selectCarPicDilog();
					}
				}
			});
			return view;
		}

		private class ViewHolder {
			ImageView coverIv;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the state held in ModifyUserInfoHelper when this screen is destroyed.
		ModifyUserInfoHelper.clear();
	}
	
	
}
