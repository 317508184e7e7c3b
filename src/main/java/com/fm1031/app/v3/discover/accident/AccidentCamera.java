/*
 * Guides the user through photographing a minor accident from four sides, then uploads the
 * pictures one at a time under a serial number the server issues. initData requests that serial
 * number (LSH) when the screen starts. Each image view tap records the side in curType and opens
 * the camera; the capture goes to an image editor and comes back here to refresh the previews. The
 * next-step button checks that all four edited images exist, then uploadImg sends image 1 and uses
 * each server reply to start the next upload, until the reply 302 opens AccidentInfoUpload with
 * the serial number.
 */
package com.fm1031.app.v3.discover.accident;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.StringEntity;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyMultipartEntity;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telbefen.app.image.ImageEdit;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AccidentCamera extends MyActivity {
	
	public static final String TAG = "AccidentCamera";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	//页面UI
	LinearLayout bodyV;
	View headV;
	
	//标题
	TextView heightUnderLineTv;
	// 注意事项
	TextView infoTv;
	
	//选择照片
	@ViewInject(id=R.id.assv_front_iv,click="btnClick")
	ImageView frontIv;
	@ViewInject(id=R.id.assv_back_iv,click="btnClick")
	ImageView backIv;
	@ViewInject(id=R.id.assv_left_iv,click="btnClick")
	ImageView leftIv;
	@ViewInject(id=R.id.assv_right_iv,click="btnClick")
	ImageView rightIv;
	
	//照片高光显示
	TextView completeTv;
	//通知
	TextView noticeTitle;
	TextView noticeContent;
	
	private LoadingDialog mProgressDialog;
	private FinalHttp fh;
	
	
	
	//网络请求标识
	int curUploadNum = 1;
	/**
	 * Serial number returned by getLSH. It stays null until that request succeeds with Status 100,
	 * then goes into every image upload URL and is passed on to AccidentInfoUpload.
	 */
	public String LSH;//流水号
	
	private boolean isVisibile = true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_snapshoot_v);
	}
	
	/**
	 * The serial number request starts here, so its reply must arrive before the next-step button
	 * is pressed for uploads to carry a real LSH.
	 */
	public void initData() {
		super.initData();
		navTitleTv.setText("轻微事故上报");
		navRightBtn.setText("下一步");
		navRightBtn.setBackgroundResource(0);
		heightUnderLineTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.telbefen_blue_line);
		mProgressDialog = new LoadingDialog(this);
		fh = new FinalHttp();
		getLSH();
	}
	
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout)findViewById(R.id.body_v);
		headV = (View)findViewById(R.id.head_v);
		
		heightUnderLineTv = (TextView)findViewById(R.id.assv_camera_tv);
		infoTv = (TextView)findViewById(R.id.assv_info_tv);
		completeTv = (TextView)findViewById(R.id.assv_compelte_tv);
		noticeTitle = (TextView)findViewById(R.id.notice_title);
		noticeContent = (TextView)findViewById(R.id.notice_content);
		
		// Colours are read by resource name from the skin package only when an alternate theme is
		// active; otherwise the layout's own colours stay.
		if(BaseApp.mApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_w_content", skinPkgName, heightUnderLineTv,infoTv,completeTv);
			noticeTitle.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_l_content"));
			noticeContent.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_l_content"));
		}
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// Uploading starts only when validate finds all four images; a failed check just shows a
		// toast.
		if(validate()){
			uploadImg();
		}
	}

	@Override
	public void btnClick(View v) {
		// Each tap stores the side being photographed (1 front, 2 back, 3 left, 4 right), and
		// curType becomes part of the capture file name.
		if(v == frontIv)  {curType = FRONT_IMG_TYPE ; selectPicDilog(); }
			
		else if(v == backIv) { curType = BACK_IMG_TYPE; selectPicDilog(); }
			
		else if(v == leftIv)  {curType = LEFT_IMG_TYPE; selectPicDilog(); }
			
		else if(v == rightIv)  {curType = RIGHT_IMG_TYPE; selectPicDilog(); }
			
		
	}
	
	/**
	 * Checks the edited images in the temp directory in the fixed order front, back, left, right,
	 * and stops at the first missing one, so a single toast names only that side. The names are
	 * cops_camera_<time>_<n>.jpg, with the time part from MyTime.getRoughlyTime, so only files
	 * named with the current value of that call are found.
	 */
	private boolean validate(){
		boolean isValidate = false;
		String basePath = ImageUtils.getTmpImgPath()+"cops_"+"camera_"+MyTime.getRoughlyTime()+"_";
		String fullPath = basePath+"1.jpg";
		File file = new File(fullPath);
		if(file == null || !file.exists()){
			ToastFactory.toast(AccidentCamera.this, "正前方的图片不正确", "info");
		}else {
			fullPath = basePath+"2.jpg";
			file = new File(fullPath);
			if(file == null || !file.exists()){
				ToastFactory.toast(AccidentCamera.this, "正后方的图片不正确", "info");
			}else {
				fullPath = basePath+"3.jpg";
				file = new File(fullPath);
				if(file == null || !file.exists()){
					ToastFactory.toast(AccidentCamera.this, "左侧的图片不正确", "info");
				}else {
					fullPath = basePath+"4.jpg";
					file = new File(fullPath);
					if(file == null || !file.exists()){
						ToastFactory.toast(AccidentCamera.this, "右侧的图片不正确", "info");
					}else {
						isValidate = true;
					}
				}
			}
		}
		
		
		return isValidate;
	}
	
	protected void onResume() {
		MobclickAgent.onResume(this);
		isVisibile = true;
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}
	
	private void selectPicDilog() {
		startActionCamera();
	}
	
	public static final int FRONT_IMG_TYPE = 1;
	public static final int BACK_IMG_TYPE = 2;
	public static final int LEFT_IMG_TYPE = 3;
	public static final int RIGHT_IMG_TYPE = 4;
	
	public int curType = FRONT_IMG_TYPE;
	
	/**
	 * Needs mounted external storage, because ACTION_IMAGE_CAPTURE writes the full-size picture to
	 * the EXTRA_OUTPUT file. The directory is created on first use. For a back shot with time part
	 * T, the target becomes camera_T_2.jpg in the accident camera directory, and protraitPath
	 * keeps it for onActivityResult.
	 */
	private void startActionCamera() {
		String sdStatus = Environment.getExternalStorageState();
		if(sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getAccidentCameraPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String fileName = "camera_"+MyTime.getRoughlyTime()+"_"+curType+".jpg";
			protraitPath = ImageUtils.getAccidentCameraPath()+fileName;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					protraitPath)));
			startActivityForResult(intent,
					1);
		} else {
			ToastFactory.toast(AccidentCamera.this,
					"无法保存上传的图片，请检查SD卡是否挂载", "info");
		}
	}
	
	private String protraitPath;
	/**
	 * Results are handled only on RESULT_OK, so a cancelled capture or edit leaves the previews
	 * unchanged. Request code 1 (a capture) hands the picture to the editor; the editor's
	 * CAMERA_CROP_DATA result refreshes the previews.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case ImageEdit.CAMERA_CROP_DATA:
					displayAssImage();
					break;
				case 1:
					CameraUtil.startEditImg(this,protraitPath);
					break;
				}
			}
	}
	
	/**
	 * Reloads every slot whose edited file exists, so after any one edit all four previews match
	 * the files on disk. A missing file leaves its slot as it was. Suffix n maps to the same sides
	 * as curType.
	 */
	public void displayAssImage(){
		String basePath = ImageUtils.getTmpImgPath()+"cops_"+"camera_"+MyTime.getRoughlyTime()+"_";
		Log.e(TAG, "-----basePath----"+basePath);
		String fullPath = basePath+1+".jpg";
		File file = new File(fullPath);
		if(file != null && file.exists()){
			imageLoader.displayImage("file:///"+basePath+1+".jpg", frontIv);
		}
		
		fullPath = basePath+2+".jpg";
		file = new File(fullPath);
		if(file != null && file.exists()){
			imageLoader.displayImage("file:///"+basePath+2+".jpg", backIv);
		}
		
		fullPath = basePath+3+".jpg";
		file = new File(fullPath);
		if(file != null && file.exists()){
			imageLoader.displayImage("file:///"+basePath+3+".jpg", leftIv);
		}
		
		fullPath = basePath+4+".jpg";
		file = new File(fullPath);
		if(file != null && file.exists()){
			imageLoader.displayImage("file:///"+basePath+4+".jpg", rightIv);
		}
	}
	
	
	/**
	 * Posts the JSON body {"RequestType":"RequestLSH"} and sends nothing when NetUtil reports no
	 * connection. An unparseable reply, or any Status other than 100, leaves LSH unset and shows a
	 * toast.
	 */
	public void getLSH() {
		if (NetUtil.isConnected(AccidentCamera.this, navRightBtn)) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("RequestType", "RequestLSH");
				String paramsJson = GsonUtil.objectToJson(params);
				HttpEntity httpEntity;
				httpEntity = new StringEntity(paramsJson, "ISO-8859-1");
				fh.post(AccidentServer.base() + "/Accident.ashx?Pn=Accident",
						httpEntity, "Content-Type: application/json;charset=utf-8",
						new AjaxCallBack<String>() {
							
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								JsonHolder tmpHolder = (JsonHolder) GsonUtil.json2Object(t,
										JsonHolder.class);
								Log.d(TAG, "http 返回数据：" + t);
								if (tmpHolder == null
										|| tmpHolder.Status != 100) {
									ToastFactory.toast(
											AccidentCamera.this,
											"数据异常,稍后再试", "info");
								} else {
									LSH = tmpHolder.Content;
								}

							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								ToastFactory.toast(AccidentCamera.this,
										R.string.request_out_time, "info");
									super.onFailure(t, strMsg);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Sends one image per call and waits for the server's reply to choose the next, so the four
	 * uploads run strictly in sequence. The image number maps to a BH code: 1→101, 2→102, 3→201,
	 * 4→202. For example, the third call posts ...Pn=AccidentImage&LSH=<LSH>&BH=201 with
	 * cops_camera_<time>_3.jpg. If that file is absent, the post still goes out without the image
	 * part.
	 */
	public void uploadImg() {
		boolean isConnected = NetUtil.isConnected(AccidentCamera.this, navRightBtn);
		try {
			 if (isConnected) {
				StringBuilder sb = new StringBuilder();
				sb.append(AccidentServer.base() + "/Accident.ashx?Pn=AccidentImage");
				sb.append("&LSH=");
				sb.append(LSH);
				sb.append("&BH=");
				if(curUploadNum == 1) {
					sb.append("101");
				} else if(curUploadNum == 2) {
					sb.append("102");
				} else if(curUploadNum == 3) {
					sb.append("201");
				} else if(curUploadNum == 4) {
					sb.append("202");
				}
				final String myUrl = sb.toString();
				MyMultipartEntity httpEntity = new MyMultipartEntity();
				final String fileName = "cops_"+"camera_"+MyTime.getRoughlyTime()+"_"+curUploadNum+".jpg";
				File file = new File(ImageUtils.getTmpImgPath() + fileName);
				if(file != null && file.exists()){
					FileInputStream streams = new FileInputStream(file);
					httpEntity.addPart(streams, true);
				}
				fh.post(sb.toString(),
						httpEntity, null,
						new AjaxCallBack<String>() {
							
							@Override
							public void onStart() {
								mProgressDialog.setLoadText("正在上传第"+curUploadNum+"张图片");
								mProgressDialog.show();
								super.onStart();
							}
							
							@Override
							public void onLoading(long count, long current) {
								Log.e(TAG, "-------||"+count+"||"+current);
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Log.d(TAG, "第"+curUploadNum+" 张  http 返回数据 || filename : "+ fileName +"  || url"+myUrl);
								JsonHolder tmpHolder = (JsonHolder) GsonUtil.json2Object(
										t, JsonHolder.class);
								if(tmpHolder == null || tmpHolder.Content == null){
									mProgressDialog.dismiss();
									ToastFactory.toast(AccidentCamera.this, "数据异常,稍后再试",
											"info");
								}else {
									// The reply's Content names the next BH code the server
									// expects; the matching image number is set and the next
									// upload starts from inside this callback.
									if("102".equals(tmpHolder.Content)){
										curUploadNum = 2;
										uploadImg();
									} else if("201".equals(tmpHolder.Content)){
										curUploadNum = 3;
										uploadImg();
									} else if("202".equals(tmpHolder.Content)){
										curUploadNum = 4;
										uploadImg();
									} else if ("302".equals(tmpHolder.Content)) {
										mProgressDialog.dismiss();
										ImageUtils.cleanTmpImage();
										//事故信息提交页面
										Intent it = new Intent(AccidentCamera.this,AccidentInfoUpload.class);
										it.putExtra("lsh", LSH);
										startActivity(it);
										BaseApp.exitActivity("AccidentCamera");
										ToastFactory
										.toast(AccidentCamera.this,
												"图片上传成功", "info");
									} else {
										mProgressDialog.dismiss();
										ToastFactory.toast(AccidentCamera.this,
												tmpHolder.Content+"", "info");
									}
							
								}

							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								ToastFactory.toast(
										AccidentCamera.this,
										R.string.request_out_time,
										"info");
								mProgressDialog.dismiss();
									super.onFailure(t, strMsg);
							}

						});
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Back closes the upload dialog if it is showing; otherwise BaseApp removes this activity. In
	 * both cases the event still goes on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}else {
				BaseApp.exitActivity(TAG);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shape of the server's JSON replies. Status is checked for the serial number request, Content
	 * for the uploads.
	 */
	class JsonHolder {
		@Expose
		public int Status;
		@Expose
		public String Content;
	}
}
