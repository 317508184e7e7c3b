/*
 * Shows one user's profile. The user id comes from the intent. initData posts a request for that
 * user's details and fills the header, tags, car photo grid, voice clip and bottom buttons from
 * the returned MyCarFriend. For another logged-in user, the nav button toggles follow and
 * unfollow. For the profile's owner, tapping the background starts a chain through
 * onActivityResult: camera (code 1) or gallery (code 2), then the system crop (code 0) into a temp
 * file, then a compressed copy that is previewed and uploaded. The upload result reaches mHandler,
 * which calls doMyPost to save the new background. The fields orignUri, cropPath, compressPath,
 * afterCropCompressFile and headImgBg carry state from one step of this chain to the next, so each
 * step relies on the one before it having set them.
 */
package com.fm1031.app.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.sdk.ui.ConversationActivity;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.image.UrlPicBrowser;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.circle.CircleDetailActivity;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarFriend;
import com.fm1031.app.util.AudioRecordUtils;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户详情
 */
public class CarFriendDetail extends APubActivity implements View.OnClickListener {

	public static final String TAG = "CarFriendDetail";

	/**
	 * Snapshot taken when the activity is built. Several methods call MobileUser.getInstance()
	 * again before comparing ids, so those checks see the current login.
	 */
	MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Grid adapter bound to carImgs. It shows whatever that list holds after notifyDataSetChanged.
	 */
	private UrlCoverImageAdapter adapter;

	private ProgressBar pb;
	private FrameLayout mainFl;

	private ImageView infoBgIv;
	private TextView bgHintTv;
	private RelativeLayout tableRL;
	private TableLayout tableV;
	private ImageView headImage;
	private ImageView voiceIV;
	private TextView uName;// 用户名|手机号码
	private MemberLevelView level;
	private TextView signatureTag;// 签名 文字高度？,图标
	private TextView signature;// 签名

	private TextView circle;

	private TextView carModleTag;// 车型|身份,图标
	private TextView carModle;// 车型|身份

	private TextView carPhotoTag;// ,图标
	private NoScrollGridView carPhoto;// 爱车图

	private View lastQuestionV;// 最近问答，报名 布局
	private TextView lastQuestionTag;// ,图标
	private EmoticonsTextView lastQuestionETV;// 最近问答

	private View positionView;
	private TextView curPositionTag;
	private TextView curPosition;// 当前位置

	private LinearLayout bottomViewHolder;
	private TextView sendPersonalBtn;
	private TextView blackListBtn;
	private View divider;

	/**
	 * Image model returned by a successful upload. Set in mHandler and sent by doMyPost as the
	 * single entry of the pic JSON array.
	 */
	private ImageInfoModel headImgBg;
	/**
	 * Camera output file, created by getCameraTempFile before the camera is launched.
	 */
	private File orignFile;

	// 拍照的图片Uri
	private Uri orignUri;
	// 裁剪的图片Uri
	private Uri cropUri;
	
	/**
	 * Crop output file. Its path is kept in cropPath, which the crop result branch reads.
	 */
	File cropFile;
	
	/**
	 * Compressed copy of the cropped image. It is previewed and uploaded only if it exists on
	 * disk.
	 */
	private File afterCropCompressFile;

	/**
	 * When a result arrives with this request code, the page closes itself and reopens for the
	 * same user id, whatever the result code.
	 */
	public static final int REQUEST_UPDATE = 101;
	private static final int HAVE_CAR_IMG = 1;
	/**
	 * Compared with carFriend.sex. The value 1 picks the male icon; every other value, including
	 * 0, picks the female icon.
	 */
	private static final int MAN_ICON = 1;
	/**
	 * String values of carFriend.is_friend. A value equal to neither leaves the nav button label
	 * untouched in doAction, and rightBtnClick then takes the Delete branch.
	 */
	public static final String NO_FRIEND = "0";
	public static final String IS_FRIEND = "1";

	/**
	 * Id of the profile being shown, read from the car_friend_id extra. Defaults to 0 when the
	 * extra is missing.
	 */
	private int myCarFriendId;
	private MyCarFriend carFriend;
	/**
	 * Backing list shared with the adapter. doAction appends the loaded pictures with addAll and
	 * then notifies the adapter.
	 */
	private ArrayList<ImageInfoModel> carImgs = new ArrayList<ImageInfoModel>();// 爱车图片
	private AnimationDrawable anima;
	private MediaPlayer player;

	private String address;

	private boolean isVisible;

	/**
	 * Path of the compressed image, rebuilt with the current time on each crop result.
	 */
	String compressPath;


	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);

	/**
	 * Only sets the layout. The lookups in initUi need it to have run first, or findViewById would
	 * return null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_car_friend_detail);
	}

	/**
	 * Binds every view and routes five of them to this activity's onClick. The nav right button is
	 * hidden here and is shown again only in doAction, once the profile is known to belong to
	 * someone else.
	 */
	@Override
	public void initUi() {
		super.initUi();
		navRightBtn.setSingleLine(true);

		float td = getResources().getDimension(R.dimen.top_nav_size);
		Log.i(TAG, "------尺寸大小----" + td);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX. getDimension already returns pixels, so giving the
		// value as sp would scale it a second time.
		navRightBtn.setTextSize(0, getResources().getDimension(
				R.dimen.top_nav_size));
		navRightBtn.setVisibility(View.GONE);

		mainFl = (FrameLayout) findViewById(R.id.main_id);
		pb = (ProgressBar) findViewById(R.id.qst_progress);
		infoBgIv = (ImageView) findViewById(R.id.info_bg_iv);
		bgHintTv = (TextView) findViewById(R.id.bg_hint_tv);
		tableRL = (RelativeLayout) findViewById(R.id.table_rl);
		tableV = (TableLayout) findViewById(R.id.table);
		headImage = (ImageView) findViewById(R.id.qdh_avatar_iv);
		voiceIV = (ImageView) findViewById(R.id.info_voice_iv);
		uName = (TextView) findViewById(R.id.qdh_uname_tv);
		level = (MemberLevelView) findViewById(R.id.qdh_user_level_v);

		signatureTag = (TextView) findViewById(R.id.signature_tag_tv);
		signature = (TextView) findViewById(R.id.signature_content);
		circle = (TextView) findViewById(R.id.circle_content);
		carModleTag = (TextView) findViewById(R.id.mcfd_id_tag_tv);
		carModle = (TextView) findViewById(R.id.car_modle_content);
		carPhotoTag = (TextView) findViewById(R.id.mcfd_img_tag_tv);
		carPhoto = (NoScrollGridView) findViewById(R.id.lcv_img_gv);
		lastQuestionV = findViewById(R.id.take_act_row);
		lastQuestionTag = (TextView) findViewById(R.id.take_act_tag_tv);
		lastQuestionETV = (EmoticonsTextView) findViewById(R.id.take_act_probability_tv);
		positionView = findViewById(R.id.current_position_row);
		curPositionTag = (TextView) findViewById(R.id.position_tag_tv);
		curPosition = (TextView) findViewById(R.id.current_position_content);
		bottomViewHolder = (LinearLayout) findViewById(R.id.bottom_view_holder_ll);
		sendPersonalBtn = (TextView) findViewById(R.id.send_personal_btn);
		blackListBtn = (TextView) findViewById(R.id.black_list_btn);
		divider = findViewById(R.id.divider);

		headImage.setOnClickListener(this);
		sendPersonalBtn.setOnClickListener(this);
		blackListBtn.setOnClickListener(this);
		circle.setOnClickListener(this);
		lastQuestionV.setOnClickListener(this);
	}

	/**
	 * Dispatches by comparing view identity. Every branch that uses carFriend first returns when
	 * it is null, because a tap can come before doAction's response has arrived.
	 */
	@Override
	public void onClick(View v) {
		if (v == headImage) {

			// Opens the picture browser with a one-item list built from Brand_logo_name, the same
			// key addFriendInfo uses for the avatar.
			if (carFriend == null
					|| StringUtil.empty(carFriend.Brand_logo_name))
				return;

			ArrayList<ImageInfoModel> imgList = new ArrayList<ImageInfoModel>();
			ImageInfoModel imgIM = new ImageInfoModel();
			imgIM.pic_url = carFriend.Brand_logo_name;
			imgList.add(imgIM);

			Intent intent = new Intent(this, UrlPicBrowser.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ImageInfoModelList", imgList);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == sendPersonalBtn) {// 向TA发送私信
			// Private messages need a logged-in viewer and a loaded profile with a nonzero id. The
			// id is passed on as a string.
			if (!UserUtil.isUserLogin(this) || carFriend == null
					|| carFriend.id == 0) {
				return;
			}
			Intent intent = new Intent(this, ConversationActivity.class);
			intent.putExtra("cur_target_id", this.carFriend.id+"");
			startActivity(intent);
		} else if (v == blackListBtn) {// 屏蔽他
			showBlackListDialog();
		} else if (v == circle) {// 圈子
			if (carFriend == null
					|| StringUtil.empty("" + carFriend.circleId)
					|| StringUtil.empty(carFriend.circle))
				return;
			Intent intent = new Intent(this, CircleDetailActivity.class);
			intent.putExtra("circle_id", carFriend.circleId + "");
			intent.putExtra("circle_name", carFriend.circle);
			intent.putExtra("circle_icon", carFriend.circleLogo);
			startActivity(intent);
		} else if (v == lastQuestionV) {// 最新问答
			if (carFriend == null
					|| StringUtil.emptyAll(myCarFriendId + ""))
				return;

			// Opens the question list for the viewed user, passing myCarFriendId as a string.
			Intent intent = new Intent(this, CarFriendQuesList.class);
			intent.putExtra("userId", "" + myCarFriendId);
			startActivity(intent);
		}
	}

	/**
	 * The background image only reacts for the profile's owner. The user instance is fetched again
	 * so the id comparison uses the current login, and anyone else's tap does nothing.
	 */
	@Override
	public void initListener() {
		super.initListener();
		infoBgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onLongClick");
				mobileUser = MobileUser.getInstance();
				if (mobileUser == null || carFriend == null
						|| carFriend.id != mobileUser.id) {
					return;
				}
				selectPicDilog();
			}
		});
	}

	/**
	 * Worked path from the gallery: code 2 crops data.getData(), the crop returns code 0, and
	 * cropPath is then compressed, previewed and uploaded. The camera branch uses the orignUri
	 * stored before launch because it sets EXTRA_OUTPUT, so the result intent is not used. A crop
	 * or picker failure inside startActionCrop only shows a toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_UPDATE) {// 资料更新
			BaseApp.exitActivity("CarFriendDetail");
			Intent intent = new Intent(this, CarFriendDetail.class);
			intent.putExtra("car_friend_id", myCarFriendId);
			startActivity(intent);
		}
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:// 从相册选取
				try {
					startActionCrop(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
					ToastFactory.toast(this, "图片异常", "info");
				}
				break;
			case 1:// 拍照
				try {
					startActionCrop(orignUri);
				} catch (Exception e) {
					e.printStackTrace();
					ToastFactory.toast(this, "图片异常", "info");
				}
				break;
			case 0:// 裁剪
				// The name carries the current time, so each crop result writes a new compressed
				// file instead of overwriting the last one.
				String compressName = "compress_"+MyTime.getCurTime()+".jpg";
				compressPath = ImageUtils.getTmpImgPath()+compressName;
				afterCropCompressFile = new File(compressPath);
				
				try {
					// cropPath stays empty when storage was unmounted at crop time. Compression is
					// then skipped, the exists check below fails, and the flow stops without a
					// message.
					if(!StringUtil.empty(cropPath)) {
						ImageUtils.createImageThumbnail(CarFriendDetail.this, cropPath, compressPath, 720, 80);

					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// An IOException from compression leaves no file, so the preview and upload happen
				// only when a real compressed image is on disk. The path is given the file scheme
				// for the image loader.
				if(afterCropCompressFile != null && afterCropCompressFile.exists()) {
					// 统一使用file://来加载
					String afterCropCompressPath = "file:///"+compressPath;
	
					// 预览
					setHeadImgBg(afterCropCompressPath);
					
					// 上传
					uploadImage();
				}
				

				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns early when there is no compressed file. Otherwise ImageHelper performs the upload
	 * and reports back by posting to mHandler.
	 */
	private void uploadImage() {
		if(afterCropCompressFile == null || !afterCropCompressFile.exists()) {
			return;
		}
		
		ImageHelper.uploadImage(CarFriendDetail.this, afterCropCompressFile,
				mHandler, 0, 4);
	}
	
	/**
	 * Saves the uploaded image as the user's background. The pic parameter is a JSON array holding
	 * the single headImgBg model. The loading dialog is dismissed on both outcomes, and the result
	 * is only logged.
	 */
	private void doMyPost() {
		Log.i(TAG, "-----doMyPost-----");
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText("正在修改");
		postDataPgb.show();
		mobileUser = MobileUser.getInstance();
		NewGsonRequest<?> getDataRequest;
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		
		ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
		pic.add(headImgBg);
		String jsonImgUrl = GsonUtil.objectToJson(pic);
		params.put("pic", jsonImgUrl);
		Log.i(TAG,"--------修改背景图片params:"+params.toString());
		getDataRequest = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.carapp.example:81/v32/User/EditBack/", new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();
						if (response != null && response.state == 200) {
							Log.i(TAG, "-----成功----");
						} else {
							Log.i(TAG, "------失败------");
                        }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						Log.i(TAG, "------失败------" );
					}
				}, params);

		// Caching is off so every save reaches the server. The tag groups this request with the
		// page's other requests.
		getDataRequest.setTag(1001);
		getDataRequest.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataRequest);
	}
	
	/**
	 * Created with no arguments in a field initializer, so it is bound to the Looper of the thread
	 * that builds the activity. Messages from the uploader are therefore handled there, and that
	 * is where views are touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The new background is saved only when the upload returned a URL. The temp folder is
			// cleaned either way, because the local camera, crop and compressed files are no
			// longer needed.
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:// 上传图片成功
				headImgBg = (ImageInfoModel)msg.obj;
				Log.i(TAG, headImgBg.toString());
				if(headImgBg.pic_url != null) {
					doMyPost();
				}
				// 清理临时文件夹
				ImageUtils.cleanTmpImage();
				break;
			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:// 上传图片失败
				ToastFactory.toast(CarFriendDetail.this, "图片上传失败,请重新上传", "info");
				// An empty path puts the hint text back. The image view keeps whatever preview was
				// loaded.
				setHeadImgBg("");
				break;
			case 0:// 修改失败
				ToastFactory.toast(CarFriendDetail.this, "修改失败", "error");
				setHeadImgBg("");
				break;
			case 1:// 修改成功
				ToastFactory.toast(CarFriendDetail.this, "修改成功", "info");
				break;
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * The path overload is for previews and rollbacks. A non-empty path hides the hint and loads
	 * that image; an empty path only shows the hint.
	 */
	public void setHeadImgBg(String afterCropCompressPath) {
		if(!StringUtil.empty(afterCropCompressPath)) {
			bgHintTv.setVisibility(View.GONE);
			imageLoader.displayImage(afterCropCompressPath, infoBgIv, animateFirstListener);
		} else {
			bgHintTv.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Item 0 opens the camera and item 1 opens the gallery. Both results return through
	 * onActivityResult.
	 */
	private void selectPicDilog() {
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("选取背景图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// 拍照
							startActionCamera();
							break;
						case 1:
							// 从图库中选择图片
							startImagePick();
							break;
						}
					}
				}).create();
		dlg.show();
	}

	/**
	 * Request code 2 is the gallery branch in onActivityResult, which hands the returned URI to
	 * the cropper.
	 */
	private void startImagePick() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "选择图片"),
				2);
	}

	/**
	 * getCameraTempFile returns null when external storage is not mounted. After its toast the
	 * camera is still launched, with no output target.
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 1);
	}

	String orignPath;

	/**
	 * Creates the temp folder if needed and names the file camera_ followed by a timestamp. As a
	 * side effect it stores orignPath, orignFile and the orignUri field for the camera result
	 * branch; the local variable shadows that field.
	 */
	private Uri getCameraTempFile() {
		Uri orignUri = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String tempFileName = "camera_"+MyTime.getTimStamp()+".jpg";
			
			orignPath = ImageUtils.getTmpImgPath() + tempFileName;
			orignFile = new File(orignPath);
			orignUri = this.orignUri = Uri.fromFile(orignFile);

		} else {
			ToastFactory.toast(CarFriendDetail.this,
					"无法保存上传的图片，请检查SD卡是否挂载", "info");
		}

		return orignUri;
	}

	String cropPath;

	/**
	 * Requests a 7:3 crop scaled to 350 by 150 pixels, which is the same ratio, written to the
	 * file from getUploadTempFile. The result comes back as request code 0.
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");// 打开系统自带的裁剪图片的intent
		intent.setDataAndType(data, "image/*");
		// This call also sets cropPath, which the crop result branch reads, so it must run before
		// the crop activity starts.
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 7);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 150);
		
		intent.putExtra("noFaceDetection", true);// no face detection
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);
	}

	/**
	 * Keeps the source image's extension for the crop file. It first tries to read a path from a
	 * non-standard URI, then resolves it through the content resolver. For example, a source
	 * ending in .png gives crop_ plus the time plus .png, and an unresolved path gives a .jpg
	 * name. Returns null and shows a toast when storage is not mounted.
	 */
	private Uri getUploadTempFile(Uri uri) {
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

			// 如果是标准Uri
			if (StringUtil.empty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(CarFriendDetail.this,
						uri);
			}

			String ext = FileUtil.getFileFormat(thePath);
			ext = StringUtil.empty(ext) ? "jpg" : ext;

			String cropFileName = "crop_" +MyTime.getCurTime()+ "." + ext;
			cropPath = ImageUtils.getTmpImgPath() + cropFileName;
			cropFile = new File(cropPath);
			cropUri = this.cropUri = Uri.fromFile(cropFile);
		} else {
			ToastFactory.toast(CarFriendDetail.this,
					"无法保存上传的图片，请检查SD卡是否挂载", "info");
		}
		return cropUri;
	}

	/**
	 * Chooses Add when is_friend equals NO_FRIEND and Delete otherwise. It sends the viewer's id
	 * and the viewed user's id. The reply is handled by operationResponseListener, and a network
	 * failure by operationErrorListener.
	 */
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		String postUrl = "";
		mobileUser = MobileUser.getInstance();
		if (carFriend != null && NO_FRIEND.equals(carFriend.is_friend)) {
			postUrl = "http://api.carapp.example:81/v32/Friends/Add/";
		} else {
			postUrl = "http://api.carapp.example:81/v32/Friends/Delete/";
		}

		postDataPgb.setLoadText("正在更新");
		postDataPgb.show();
		mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("friendId", carFriend.id + "");

		NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, postUrl,
				new TypeToken<JsonHolder<String>>() {
				}, operationResponseListener(), operationErrorListener, params);

		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Network failure only dismisses the dialog and shows a toast. is_friend and the button label
	 * stay as they were.
	 */
	private Response.ErrorListener operationErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			postDataPgb.dismiss();
			ToastFactory.toast(CarFriendDetail.this, "请求失败", "error");

		}
	};

	/**
	 * Prefers the server's msg for the failure toast and falls back to a fixed text. On state 200
	 * it flips is_friend from its current local value. For example, "0" becomes "1" and the button
	 * shows the unfollow label. The new value is returned to the caller as the activity result.
	 */
	private Response.Listener<JsonHolder<String>> operationResponseListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				postDataPgb.dismiss();
				String msg = null;
				if (response != null) {
					msg = response.msg;
				}

				if (response == null || response.state != 200) {
					msg = msg == null ? "请求失败" : msg;
					ToastFactory.toast(CarFriendDetail.this, msg, "error");
				} else {
					if (IS_FRIEND.equals(carFriend.is_friend)) {
						navRightBtn.setText("关注");
						carFriend.is_friend = NO_FRIEND;
					} else {
						navRightBtn.setText("取消关注");
						carFriend.is_friend = IS_FRIEND;
					}

					Intent intent = new Intent();
					intent.putExtra("is_friend", carFriend.is_friend);
					setResult(Activity.RESULT_OK, intent);
				}
			}
		};
	}

	/**
	 * The no-argument overload shows the server background, building its URL from the background
	 * key. When there is no background and the viewer owns this profile, the hint is shown so the
	 * owner sees that the area can be set. The comparison uses the mobileUser field after
	 * UserUtil.initUser.
	 */
	private void setHeadImgBg() {
		Log.i(TAG, "------setHeadImgBg-------");
		if (!StringUtil.empty(carFriend.background)) {
			imageLoader.displayImage("http://media.carapp.example/get.php?id="
					+ carFriend.background, infoBgIv, options);
		} else {  
			UserUtil.initUser();
			if (mobileUser.id == carFriend.id) {
				bgHintTv.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Reads the extras before calling the base method. initData uses address and doAction uses
	 * myCarFriendId, so this has to run before them.
	 */
	@Override
	public void doGetBundleData() {
		myCarFriendId = getIntent().getIntExtra("car_friend_id", 0);
		address = getIntent().getStringExtra("address");
		super.doGetBundleData();
	}

	/**
	 * Hides the bottom buttons for guests. The address row is made visible only for a non-blank
	 * address; otherwise only the text changes. The voice icon's drawable is cast to
	 * AnimationDrawable, so the layout must supply one. The player is created at most once, and
	 * then doAction loads the profile.
	 */
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("个人资料");
		if (!UserUtil.isUserLogin()) {
			bottomViewHolder.setVisibility(View.GONE);
		}
		if (address != null && address.trim().length() > 0) {
			positionView.setVisibility(View.VISIBLE);
			curPosition.setText(address);
		} else {
			curPosition.setText("未知");
		}

		carPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new UrlCoverImageAdapter(CarFriendDetail.this,
				R.layout.user_detail_car_img_item_v, carImgs);
		carPhoto.setAdapter(adapter);
		anima = (AnimationDrawable) voiceIV.getDrawable();
		if (player == null)
			player = new MediaPlayer();
		doAction();
	}

	/**
	 * Does nothing when the network is down, so the progress bar stays up. userId is the viewed
	 * user and uid is the viewer. On success it fills the page. On error it still reveals the
	 * empty content area and shows a toast.
	 */
	private void doAction() {
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", myCarFriendId + "");
			params.put("uid", "" + mobileUser.id);
			Log.i(TAG,"获取车友信息参数:"+params+",api:"+"http://api.carapp.example:81/v32/User/UserInfoiPhone");
			getDataResponse = new NewGsonRequest<JsonHolder<MyCarFriend>>(
					1, "http://api.carapp.example:81/v32/User/UserInfoiPhone",
					new TypeToken<JsonHolder<MyCarFriend>>() {
					}, new Response.Listener<JsonHolder<MyCarFriend>>() {
						@Override
						public void onResponse(JsonHolder<MyCarFriend> response) {
							pb.setVisibility(View.GONE);
							mainFl.setVisibility(View.VISIBLE);
							if (response != null && response.data != null) {
								carFriend = response.data;
								// userId is overwritten with the requested id. showBlackListDialog
								// relies on this for its self check and for the blackId parameter.
								carFriend.userId = myCarFriendId;
								Log.i(TAG, "------------"+carFriend.toString());
								setHeadImgBg();

								// Owner: title set to "me" and the nav button stays hidden. Other
								// logged-in user: the button shows a follow or unfollow label.
								// Guest: the button stays hidden.
								if (UserUtil.isUserLogin()
										&& carFriend.id == mobileUser.id) {
									navTitleTv.setText("我");
									navRightBtn.setVisibility(View.GONE);
								} else if (UserUtil.isUserLogin()
										&& carFriend.id != mobileUser.id) {
									navRightBtn.setVisibility(View.VISIBLE);
									if (NO_FRIEND.equals(carFriend.is_friend)) {
										navRightBtn.setText("关注");
									} else if (IS_FRIEND
											.equals(carFriend.is_friend)) {
										navRightBtn.setText("取消关注");
									}
								}

								// Guarantees at least one grid cell. For example, a null pic list
								// becomes an empty list, then one blank ImageInfoModel, and the
								// grid shows a single placeholder.
								if (carFriend.pic == null) {
									carFriend.pic = new ArrayList<ImageInfoModel>();
								}
								// 至少占位
								if (carFriend.pic.size() == 0) {
									carFriend.pic.add(new ImageInfoModel());
								}
								if (carFriend.pic != null
										&& carFriend.pic.size() > 0) {
									carImgs.addAll(carFriend.pic);
									adapter.notifyDataSetChanged();
								}

								addFriendInfo();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pb.setVisibility(View.GONE);
							mainFl.setVisibility(View.VISIBLE);
							ToastFactory.toast(CarFriendDetail.this,
									R.string.net_data_error, "error");
						}
					}, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
	
		}
	}

	/**
	 * Fills the views from carFriend, so callers must set it first. A nonzero role makes the
	 * avatar use the compere thumbnail URL and changes several labels below.
	 */
	private void addFriendInfo() {
		if (!StringUtil.empty(carFriend.Brand_logo_name)) {
			if (carFriend.role != 0) {
				imageLoader.displayImage(ImageHelper.getCompereHeadThumb(carFriend.Brand_logo_name),
						headImage, options, animateFirstListener);
			}else {

				imageLoader.displayImage(ImageHelper.getThumbImageUrl(carFriend.Brand_logo_name),
						headImage, options, animateFirstListener);
			}
		}

		uName.setText(carFriend.userName);
		if (MAN_ICON == carFriend.sex) {
			uName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.comment_male, 0);
		} else {
			uName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.comment_femal, 0);
		}
		// The level is applied only when it is exactly four characters long. The view is reset to
		// "0000" first, so nothing from an earlier setting remains.
		if (!StringUtil.empty(carFriend.level)
				&& carFriend.level.length() == 4) {
			level.setLevel("0000");
			level.setLevel(carFriend.level);
		}

		if (!StringUtil.emptyAll(carFriend.signature)) {
			signature.setText(carFriend.signature);
		} else {
			signature.setText("");
		}
		circle.setText(carFriend.circle);
		String carSeries;
		if (StringUtil.emptyAll(carFriend.Brand_Series_type)) {
			carSeries = "未知车型";
		} else {
			carSeries = carFriend.Brand_Series_type;
		}
		carModle.setText(carSeries);

		// 有声音
		if (carFriend.audio != null && carFriend.audio.voiceKey != null) {
			final String attach = "http://media.carapp.example/get.php?id=" + carFriend.audio.voiceKey;
			voiceIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AudioRecordUtils.loadVoice(CarFriendDetail.this, player,
							anima, attach, voiceIV, voiceIV, null);
				}
			});
		} else {
			voiceIV.setVisibility(View.GONE);
		}

		Log.e(TAG, "role" + carFriend.role + " uid" + carFriend.userId);

		// For a nonzero role the message button is relabelled, the blacklist button and its
		// divider are hidden, and two tag labels change.
		if (carFriend.role != 0) // 是否为主播
		{
			sendPersonalBtn.setText("发消息");
			ViewUtils.setGone(true, blackListBtn, divider);
			carModleTag.setText("身份");
			carPhotoTag.setText("主播靓照");
		}
		if (!StringUtil.empty(carFriend.content)) {
			lastQuestionETV.setText(carFriend.content);
		}
		if (carFriend.activity != null) {
			carFriend.activity.size();
		}
		
		// Hides the whole bottom bar on the viewer's own profile, even when logged in.
		if (UserUtil.isMyself(myCarFriendId)) {
			ViewUtils.setGone(true, bottomViewHolder);
		} 

	}

	/**
	 * Shows a confirmation that cannot be cancelled from outside, so the user must press a button.
	 * On confirm it refuses to block the viewer's own id, then posts the viewer and target ids.
	 * Success closes this page. Otherwise the server's data string, or a fallback message, is
	 * shown.
	 */
	private void showBlackListDialog() {
		if (carFriend == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("屏蔽此人，你将不再看到对方的任何帖子和回复，也不再收到对方发来的私信");
		builder.setTitle("屏蔽此人");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Compares with userId, which doAction set to the requested profile id.
						if (mobileUser.id == carFriend.userId) {
							ToastFactory.toast(CarFriendDetail.this, "不能将自己屏蔽",
									"error");
							return;
						}
						HashMap<String, String> params = AHttpParams
								.getInstance();
						params.put("userId", "" + mobileUser.id);
						params.put("blackId", "" + carFriend.userId);
						Log.d(TAG, "请求屏蔽某人params is :" + params.toString());
						postDataPgb.show();
						getDataResponse = new NewGsonRequest<JsonHolder<String>>(
								1, "http://api.carapp.example:81/v32/BlackList/Add",
								new TypeToken<JsonHolder<String>>() {
								},
								new Response.Listener<JsonHolder<String>>() {
									@Override
									public void onResponse(
											JsonHolder<String> response) {
										postDataPgb.dismiss();
										if (response != null
												&& response.state == 200) {
											ToastFactory.toast(
													CarFriendDetail.this,
													"添加成功", "success");
											BaseApp.exitActivity("CarFriendDetail");
										} else if (response != null
												&& !StringUtil
														.empty(response.data)) {
											ToastFactory.toast(
													CarFriendDetail.this,
													response.data, "error");
										} else {
											ToastFactory.toast(
													CarFriendDetail.this,
													"添加失败，稍后再试", "error");
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										ToastFactory.toast(
												CarFriendDetail.this,
												R.string.request_out_time,
												"info");
										postDataPgb.dismiss();
									}
								}, params);
						getDataResponse.setShouldCache(false);
						AHttp.getRequestQueue().add(getDataResponse);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false).create().show();
	}

	/**
	 * Pauses the clip and stops the animation only while playing, so returning to the page does
	 * not resume anything on its own.
	 */
	@Override
	protected void onPause() {
		isVisible = false;
		// 暂停播放
		if (player != null && player.isPlaying() && anima != null) {
			player.pause();
			anima.stop();
		}

		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the native player and clears the reference so nothing uses it after release.
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
	@Override
	public void doPost() {

	}

	@Override
	public boolean filter() {
		return false;
	}

	/**
	 * Callback type that receives the clicked view and its position.
	 */
	public interface OnCarLogoCoverClick {
		public void onclick(View v, int position);
	}

}
