/*
 * Lets a user add a car plate and engine number to one of two car slots, and falls back to
 * photo-based verification when the server cannot check the plate. The save button is enabled by a
 * text watcher and re-checked by filter before doPost sends the plate, engine number, user id and
 * slot. A successful reply updates the shared MobileUser, persists it and reopens the car-switch
 * screen. A non-200 reply carrying a state code is routed through authenticateFailAction, and code
 * 1 leads to a camera or gallery pick. That image is uploaded through ImageHelper, whose handler
 * callback then posts the uploaded picture info in startUpload.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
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

public class AddCarNum extends APubActivity {

    public static final String TAG = "AddCarNum";

    public static final int SAVE_IMG_SUCCESS = 32;

    /**
     * Singleton captured when the activity is built; doPost reads its id, while the success path
     * fetches the instance again before updating it.
     */
    private MobileUser user = MobileUser.getInstance();

    /**
     * Full path of the image to upload, shared between startActionCamera, onActivityResult and
     * saveAndUploadImg; the camera result carries no path, so it must be set before the capture
     * intent starts.
     */
    private String theLarge;

    /**
     * Slot number sent as "ssid" and stamped onto the saved car; it is a string, "1" or "2", or
     * whatever the launching intent supplied.
     */
    private String addWhickCarIndex = "2";

    View topV;

    EditText curCarNumEt;

    EditText curCarEngineEt;

    /**
     * Progress dialog spanning both upload stages: shown in saveAndUploadImg and dismissed only by
     * the upload-failed branch or by startUpload's callbacks.
     */
    private LoadingDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_car_num_v);

    }

    @Override
    public void initUi() {
        super.initUi();
        topV = findViewById(R.id.top_v);
        curCarNumEt = (EditText) findViewById(R.id.cdn_car_num_tv);
        curCarEngineEt = (EditText) findViewById(R.id.cdn_car_engine_et);

        // Recolors the top bar only when a skin package is set and differs from this app's own
        // package; the color is looked up by name in that package.
        if (!StringUtil.empty(skinPkgName)&&!getPackageName().equals(skinPkgName)) {
            topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
        }
    }

	@Override
	public void doGetBundleData() {
        // Yields null if the launching intent has no "car_index" extra; initData may replace it.
        addWhickCarIndex = getIntent().getStringExtra("car_index");
	}
	
	@Override
	public void initData() {
	    super.initData();
	    navTitleTv.setText("添加车牌");
        // The button starts disabled and only infoCheckWatcher turns it on.
        ViewUtils.setNavRightBtnUnable(navRightBtn);

	    mProgressDialog = new LoadingDialog(this);

	    // Slot 1 is checked last so it wins: both slots empty gives "1", only slot 2 empty gives
	    // "2", and with both filled the earlier value of the field is kept.
	    if (StringUtil.empty(user.carNo2)) {
	        addWhickCarIndex = "2";
        }

        if (StringUtil.empty(user.carNo1)) {
            addWhickCarIndex = "1";
        }

	    curCarNumEt.requestFocus();

	    curCarEngineEt.addTextChangedListener(infoCheckWatcher);
        curCarNumEt.addTextChangedListener(infoCheckWatcher);
	}

	/**
	 * Shared by both fields, so an edit in either one re-evaluates both lengths.
	 */
	private TextWatcher infoCheckWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Enables saving only for a plate of at least 6 characters and an engine number of at
            // least 4, e.g. plate "AB1234" with engine "5678" enables it, while "AB123" does not.
            if (!TextUtils.isEmpty(curCarEngineEt.getText())
                    && !TextUtils.isEmpty(curCarNumEt.getText())
                    && curCarNumEt.getText().length() > 5
                    && curCarEngineEt.getText().length() > 3) {
                ViewUtils.setNavRightBtnAble(navRightBtn);
            } else {
                ViewUtils.setNavRightBtnUnable(navRightBtn);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

	/**
	 * 1 该车牌尚未入库，需要提供照片认证
	 * 2 验证失败，车牌号与发动机号不匹配
	 * 4 验证成功，数据保存失败（当做错误处理）
	 * 5 非专属vip
	 */
    private void authenticateFailAction(String state) {
        // Maps the server's state code to feedback: 1 asks for photo verification, 2 reports a
        // plate/engine mismatch, 4 and any unknown code show the timeout toast, and 5 shows the
        // non-VIP notice.
        if ("1".equals(state)) {
            Log.d(TAG, "该车牌尚未入库，无法验证此车牌信息");
            showDialogCannotVerify();
        } else if ("2".equals(state)) {
            Log.d(TAG, "验证失败，车牌号与发动机号不匹配");
            showDialogVerifyFailed();
        } else if ("4".equals(state)) {
            Log.d(TAG, "验证成功，数据保存失败（当做错误处理）");
            ToastFactory.toast(this,
                    R.string.request_out_time, "error", false);
        } else if ("5".equals(state)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.home_dialog_no_vip)
                    .setTitle(R.string.home_dialog_no_vip_title)
                    .setPositiveButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                            })
                    .setNegativeButton(R.string.dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            Dialog dialog = builder.create();
            // Not cancelable, so back or an outside tap will not close it; either button closes
            // it, since AlertDialog buttons dismiss by default.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            ToastFactory.toast(this, R.string.request_out_time,
                    "error", false);
        }
    }

    /**
     * Offers the photo path for plates the server has no record of; the positive button opens the
     * camera/gallery chooser.
     */
    private void showDialogCannotVerify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.au_dialog_two_content_txt)
                .setTitle(R.string.au_dialog_two_title_txt)
                .setPositiveButton("拍照",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                selectPicDilog();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showDialogVerifyFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.au_dialog_content_txt)
                .setTitle(R.string.au_dialog_title_txt)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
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
		super.rightBtnClick(v);
		// filter repeats the empty and engine-length checks with messages; the plate's 6-character
		// minimum is enforced only by the watcher's button state.
		if (filter()) {
            ViewUtils.setKeyboardVisible(curCarNumEt, false);
            doPost();
        }
	}
	
	/*
	 * 发送请求
	 */
	@Override
	public void doPost() {
        // With no connection nothing here is sent and the progress bar is not shown.
        if (NetUtil.isConnected(this, null)) {
            postDataPgb.show();
            HashMap<String, String> params = AHttpParams.getInstance();
            // The typed plate is upper-cased and given a fixed one-character prefix, so the user
            // enters only the rest; final so the response listener can reuse the exact string that
            // was sent.
            final String carNoStr = "鲁" + curCarNumEt.getText().toString().toUpperCase();
            params.put("userId", user.id + "");
            params.put("carNo", carNoStr);
            params.put("carEengine", curCarEngineEt.getText().toString());
            params.put("ssid", addWhickCarIndex);

            Log.d(TAG, " 添加车牌请求参数:" + params.toString());
            NewGsonRequest<JsonHolder<MyCarInfo>> getDataResponse = new NewGsonRequest<JsonHolder<MyCarInfo>>(1,
                    "http://api.carservice.example:81/v32/Car/addCarNo",
                    new TypeToken<JsonHolder<MyCarInfo>>(){},
                    new Response.Listener<JsonHolder<MyCarInfo>>() {
                        @Override
                        public void onResponse(JsonHolder<MyCarInfo> response) {
                            postDataPgb.dismiss();
                            Log.d(TAG, " 编辑车牌:" + response.toString());
                            if (response.state == 200 && response.data != null) {
                                // The slot, plate and engine number are written from local values
                                // over whatever the server returned; the engine number is read
                                // from the field when the response arrives.
                                response.data.index = addWhickCarIndex;
                                response.data.carNo = carNoStr;
                                response.data.carEengine = curCarEngineEt.getText().toString();
                                MobileUser mobileUser = MobileUser.getInstance();
                                mobileUser.updateEditCar(response.data);
                                // Persists the updated user so the new car survives a restart.
                                UserUtil.saveUserSerializableStr(mobileUser);

                                ToastFactory.toast(AddCarNum.this, "车牌设置成功", "success");
                                Log.i(TAG, mobileUser.toString());
                                // Drops any open SwitchCarNum and MyIllegalInfo screens so the
                                // freshly started SwitchCarNum shows the new car and no stale copy
                                // stays on the stack.
                                if (BaseApp.mApp.getAppManager().containsName("SwitchCarNum")) {
                                    BaseApp.mApp.getAppManager().removeActivity("SwitchCarNum");
                                }
                                if (BaseApp.mApp.getAppManager().containsName("MyIllegalInfo")) {
                                    BaseApp.mApp.getAppManager().removeActivity("MyIllegalInfo");
                                }
                                Intent it = new Intent(AddCarNum.this,SwitchCarNum.class);
                                startActivity(it);
                                BaseApp.exitActivity(TAG);
                            } else {
                                // A non-zero code means a verification outcome; otherwise the
                                // server message is shown, or a generic network error when it is
                                // blank.
                                if (response.data != null && response.data.code != 0) {
                                   authenticateFailAction(response.data.code + "");
                                } else {
                                    String s = StringUtil.emptyAll(response.msg) ?
                                            getString(R.string.net_data_error) : response.msg;
                                    ToastFactory.toast(AddCarNum.this,s , "error", false);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport failures always show the generic network error, whatever
                            // the cause.
                            postDataPgb.dismiss();
                            ToastFactory.toast(AddCarNum.this, R.string.net_data_error,
                                    "error", false);
                        }
                    }
                    ,params);
            getDataResponse.setShouldCache(false);
            getDataResponse.setTag(1001);
            AHttp.getRequestQueue().add(getDataResponse);
        }
	}

    /*
	 * 过滤提交的数据是否合格
	 * 
	 * */
	@Override
	public boolean filter() {
		boolean isNice = false;
		// Checks run in order and only the first failure is reported; returns true only when the
		// plate is non-empty and the engine number has at least 4 characters.
		if (TextUtils.isEmpty(curCarNumEt.getText().toString())) {
			ToastFactory.toast(AddCarNum.this, "车牌号不能为空",
					"info");
		} else if (TextUtils.isEmpty(curCarEngineEt.getText())) {
			ToastFactory.toast(AddCarNum.this, "发动机号不能为空",
					"error");
		} else if (curCarEngineEt.getText().toString().length()<4){
			ToastFactory.toast(AddCarNum.this, "车主,为了核实你的车主身份保证隐私安全,请输入你爱车的发动机号后四位", "error");
		} else {
			isNice = true;
		}
		return isNice;
	}
	
	/**
     * 选择查询类型，拍照还是相册读取
     */
    private void selectPicDilog() {
        CharSequence[] items = { "相机拍摄", "手机相册" };
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选取")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Index 0 is the camera and index 1 the gallery, matching the order of
                        // items.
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
        dialog.show();
    }
    
    /**
     * 相册读取
     */
    private void startImagePick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 0 marks a gallery result in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
    }
    
    /**
     * 相机拍摄
     */
    @SuppressLint("SimpleDateFormat")
    private void startActionCamera() {
        // The folder is created only when external storage is mounted; otherwise the camera may be
        // asked to write into a folder that does not exist.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FileUtil.FILE_MY_DOWN_IMG);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        if (StringUtil.empty(FileUtil.FILE_MY_DOWN_IMG)) {
            ToastFactory.toast(this,
                    "无法保存照片，请检查SD卡是否挂载", "info");
            return;
        }

        // A yyyyMMddHHmmss stamp gives a 14-digit name such as camera_ followed by the digits and
        // .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "camera_" + timeStamp + ".jpg";

        Log.e(TAG, "照片文件aa：" + FileUtil.FILE_MY_DOWN_IMG + fileName);
        File out = new File(FileUtil.FILE_MY_DOWN_IMG, fileName);
        Uri uri = Uri.fromFile(out);
        // This plain join matches the path of the File above only when the directory constant ends
        // with a separator.
        theLarge = FileUtil.FILE_MY_DOWN_IMG + fileName;
        Log.e(TAG, "照片文件bb" + theLarge);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 1 marks a camera result; the photo is written to the file passed as
        // EXTRA_OUTPUT.
        startActivityForResult(intent, 1);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored silently.
		if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0: // 本地图片
                if (data==null) {
                    ToastFactory.toast(this, "图片异常",
                            "info");
                    return;
                }
                Uri thisUri = data.getData();
                // Tries a non-standard URI first and falls back to the content resolver lookup
                // when no path comes back.
                String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
                // 如果是标准Uri
                if (StringUtil.empty(thePath)){
                    theLarge = ImageUtils.getAbsoluteImagePath(this,
                            thisUri);
                } else {
                    theLarge = thePath;
                }
                // The type is judged by the file extension only; anything not classed as "photo"
                // is rejected before upload.
                if (!"photo".equals(MediaUtils.getContentType(FileUtil.getFileFormat(theLarge)))) {
                    Toast.makeText(this,
                            "请选择图片文件！",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                   saveAndUploadImg();
                }
                break;
            case 1: // 拍摄照片
                // Relies on theLarge having been set in startActionCamera before the capture.
                saveAndUploadImg();
                break;
            default:
                break;
            }
        }
	}

    /**
     * First stage of the two-step upload: ImageHelper sends the file and reports back through
     * mHandler, which starts the second stage.
     */
    private void saveAndUploadImg() {
        Log.e(TAG, "照片文件cc" + theLarge);
        mProgressDialog.setLoadText(R.string.aheady_view_uploading);
        mProgressDialog.show();
        String savePath = FileUtil.FILE_MY_DOWN_IMG;
        String largeFileName = FileUtil.getFileName(theLarge);
        String largeFilePath = theLarge;
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setData(largeFilePath);
        ImageHelper.startUploadImage(this, imageInfo, mHandler, 1, 5);
    }

    /**
     * Second stage: posts the uploaded picture info, wrapped as a one-element JSON list, with the
     * user id so the plate can be bound by hand later.
     */
    public void startUpload(ImageInfoModel picInfo){
        mProgressDialog.setLoadText(R.string.aheady_pbg_post_save);
        HashMap<String, String> params = AHttpParams.getInstance();
        // Reloads the user before the singleton is read, so the id comes from the refreshed state.
        UserUtil.initUser();
          MobileUser mobileUser = MobileUser.getInstance();
        params.put("userId", mobileUser.id+"");
        ArrayList<ImageInfoModel> imgLists = new ArrayList<ImageInfoModel>();
        imgLists.add(picInfo);
        params.put("pic", GsonUtil.objectToJson(imgLists));
        Log.e(TAG, "上传驾照参数 " + params.toString());
        NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
                "http://api.carservice.example:81/v32/Car/SendLicense",
                new TypeToken<JsonHolder<String>>(){},
                new Response.Listener<JsonHolder<String>>() {
                    @Override
                    public void onResponse(JsonHolder<String> response) {
                        // Closes the dialog kept open since saveAndUploadImg, on success or
                        // failure.
                        mProgressDialog.dismiss();
                        Log.d(TAG, " 上传驾照:" + response.toString());
                        // Only state 200 counts as success; any other state gets the generic error
                        // toast.
                        if (response.state == 200) {
                            DialogFactory.getTagDialog(AddCarNum.this,"上传成功","工作人员会在1个工作日内为你绑定车牌").show();
                        } else {
                            ToastFactory.toast(AddCarNum.this, R.string.net_data_error,
                                    "error");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressDialog.dismiss();
                        ToastFactory.toast(AddCarNum.this, R.string.net_data_error,
                                "error", false);
                    }
                }
                ,params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /***
     * 上传图片call Back
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Runs on the main thread via this Handler, so it can update the dialog directly.
            switch (msg.what) {
            case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE: // 上传成功
                // A success message without a payload skips startUpload, leaving the progress
                // dialog showing.
                if (msg.obj != null) {
                        Log.e(TAG, "上传成功返handler"+msg.obj.toString());
                        startUpload((ImageInfoModel)msg.obj);
                }
                Log.e(TAG, "上传成功消息");
                break;

            case ImageHelper.UPLOAD_IMAGE_FAILED_CODE: // 上传不成功
                mProgressDialog.dismiss();
                ImageHelper.uploadFailedTag();
                Log.e(TAG, "上传失败返回值：" + msg.obj.toString());
                break;
            default:
                break;
            }
        }
    };

}
