/*
 * Shows a paged, pull-to-refresh grid of snapshot posts and lets the user take a new photo to
 * publish. Pulling from the top, and every resume, load page 1. Pulling from the bottom loads the
 * next page until totalPage is reached. responseListener clears photoList on page 1 and appends on
 * later pages, and the adapter draws from that same list. The photo flow goes camera, then a
 * square crop into a temp file, then PubPhoto. The camera file path and crop path are kept in
 * theLarge and cropPath and saved to instance state, so they survive if the activity is recreated
 * while the camera or crop screen is open.
 */
package com.fm1031.app.v3.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.MyActivity;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.faq.PubPhoto;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.IconFontTextView;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.widget.autopage.PullToRefreshBase;
import com.fm1031.widget.autopage.PullToRefreshGridView;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 随手拍
 */
public class StreetmateActivity extends MyActivity {
	public static final String TAG = "TakePhoto";
	private MobileUser mobileUser = MobileUser.getInstance();

	@ViewInject(id = R.id.take_photo_gallery_lv)
	PullToRefreshGridView mPullRefreshListView;
	@ViewInject(id = R.id.take_photo_loading_pb)
	ProgressBar proBar;
	/**
	 * The grid inside the pull-to-refresh wrapper. initUi assigns it, and initListener and
	 * initData dereference it.
	 */
	private GridView photoShowGv;
	private PhotoLvAdapter photoAdapter;
	/** 图片加载 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 数据集合 */
	private List<Question> photoList = new LinkedList<Question>();

	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(4);

	/**
	 * Path the camera writes to. It is chosen in startActionCamera and read back in
	 * onActivityResult.
	 */
	private String theLarge;
	File cropFile;
	String cropPath;// 裁剪后的图片路径
	private Uri cropUri;

	/**
	 * Stays 0 until the first successful reply. Until then curPage 1 is already at or above
	 * totalPage, so a bottom pull only ends the refresh.
	 */
	private int totalPage = 0;
	private int curPage = 1; // 当前页数(默认第一页)
	private int pageSize = 10; // 每页数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_photo_gallery_v);
		// Restores the paths saved in onSaveInstanceState, for results that arrive after the
		// activity was recreated.
		if (savedInstanceState != null) {
			theLarge = savedInstanceState.getString("theLarge");
			cropPath = savedInstanceState.getString("cropPath");
		}
	}

	/**
	 * 设置监听
	 */
	@Override
	public void initListener() {
		super.initListener();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A top pull resets to page 1 and shows the spinner in place of the grid. For a
				// bottom pull, with curPage 2 and totalPage 3, the page becomes 3 and is fetched.
				// With curPage 3 and totalPage 3, the refresh ends and nothing is requested.
				if (mPullRefreshListView.hasPullFromTop()) {
					curPage = 1; // 刷新页（重置）
					mPullRefreshListView.setVisibility(View.GONE);
					proBar.setVisibility(View.VISIBLE);
				} else {
					Log.i("test", "bottom");
					if (curPage >= totalPage) {
						mPullRefreshListView.onRefreshComplete();
						return;
					}
					curPage++;
				}
				getCurTypeData();
			}
		});
		photoShowGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "-------onItemClick-------position:" + position);
				// Guards against a tap on a position that the list no longer holds.
				if (photoList.size() > position) {
					Question randomPhoto = photoList.get(position);
					// Posts with questionId 0 do not open. For the others, questionId is copied
					// into id on the same object before it goes into the intent.
					if (randomPhoto != null && randomPhoto.questionId != 0) {
						randomPhoto.id = randomPhoto.questionId;
						Intent it = new Intent(StreetmateActivity.this, NewAnswerDetail.class);
						it.putExtra("question", randomPhoto);
						startActivity(it);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is fetched again on every resume, starting again from page 1.
		curPage = 1;
		getCurTypeData();
	}

	@Override
	public void initData() {
		super.initData();
		photoAdapter = new PhotoLvAdapter(this, photoList);
		photoShowGv.setAdapter(photoAdapter);
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("随手拍");
		((IconFontTextView) navRightBtn).setText("");
		navRightBtn.setText(R.string.ic_snapshoot);
		photoShowGv = mPullRefreshListView.getRefreshableView();
	}

	/**
	 * 获取随手拍数据
	 */
	private void getCurTypeData() {
		// When offline, nothing is requested and no message is shown; the refresh is completed.
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", mobileUser.id + "");
			params.put("page", curPage + "");
			params.put("numPerPage", pageSize + "");
			Log.i(TAG, "获取随手拍-params:" + params);
			getDataResponse = new NewGsonRequest<JsonHolder<List<Question>>>(1, "http://api.app-server.example:81/v32/Snapshot/Lists",
					new TypeToken<JsonHolder<List<Question>>>() {
					}, responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		} else {
			// Ends the refresh and brings the grid back, so the spinner shown by a top pull does
			// not stay.
			ViewUtils.setGone(true, proBar);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		startActionCamera();
	}

	/**
	 * 拍照
	 */
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// A fresh file name each time, stored before the camera starts, so the result handler
		// knows where the photo is.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(this, theLarge);
	}

	/**
	 * 保存拍照与裁剪的图片路径
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("theLarge", theLarge);
		outState.putString("cropPath", cropPath);
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理编辑图片的请求结果
		if (resultCode == -1) {
			switch (requestCode) {
			// 0 is the request code startActionCrop uses. The cropped file at cropPath is handed
			// to PubPhoto.
			case 0:
				if (cropPath != null && !StringUtil.empty(cropPath)) {
					Intent intent = new Intent(this, PubPhoto.class);
					intent.putExtra("picPath", cropPath);
					startActivity(intent);
				}
				break;
			case CameraUtil.REQUEST_CAMERA:
				Log.i(TAG, "...........");
				if (theLarge != null && !StringUtil.empty(theLarge)) {
					Log.i(TAG, theLarge);
					// Any exception while starting the crop screen becomes a toast instead of a
					// crash.
					try {
						startActionCrop(Uri.fromFile(new File(theLarge)));
					} catch (Exception e) {
						e.printStackTrace();
						ToastFactory.toast(this, "图片异常", "info");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void startActionCrop(Uri data) {
		// Asks the system crop screen for a 1:1 crop scaled to 300×300 and written to the URI from
		// getUploadTempFile.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 0);
	}

	/**
	 * Returns null, after a toast, when external storage is not mounted. Otherwise it makes sure
	 * the temp image directory exists, then finds the source file's path. It tries the
	 * non-standard URI form first and falls back to resolving the URI. The path's extension is
	 * reused, or jpg if there is none, so a source a.png gives crop_<current time>.png in the temp
	 * directory. cropPath, cropFile and cropUri are all set here as side effects.
	 */
	private Uri getUploadTempFile(Uri uri) {
		String thePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(ImageUtils.getTmpImgPath());
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastFactory.toast(StreetmateActivity.this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
			return null;
		}

		thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (StringUtil.empty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(StreetmateActivity.this, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtil.empty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "crop_" + MyTime.getCurTime() + "." + ext;
		// 裁剪图片的绝对路径
		cropPath = ImageUtils.getTmpImgPath() + cropFileName;
		cropFile = new File(cropPath);

		cropUri = Uri.fromFile(cropFile);
		return cropUri;
	}

	/**
	 * 随手拍数据适配器
	 */
	public class PhotoLvAdapter extends BaseAdapter {
		private List<Question> adapterList;

		public PhotoLvAdapter(Context context, List<Question> list) {
			// Keeps a reference to the list rather than a copy, so it always reflects photoList.
			this.adapterList = list;
		}

		@Override
		public int getCount() {
			return adapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(TAG, "position:" + position);
			View view = convertView;
			ViewHolder itemHolder = null;
			// A new cell gets its views looked up once and stored in a ViewHolder tag. A recycled
			// cell reuses that holder.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.take_photo_gallery_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.content = (TextView) view.findViewById(R.id.content_tv);
				itemHolder.coverIv = (ImageView) view.findViewById(R.id.random_photo_iv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			Question randomPhoto = adapterList.get(position);
			if (randomPhoto != null) {
				itemHolder.content.setText(randomPhoto.content);
				// Only the first picture's pic_url is used. It is appended as an id parameter to
				// the media endpoint.
				if (randomPhoto.pic != null && !randomPhoto.pic.isEmpty()
						&& !StringUtil.empty(randomPhoto.pic.get(0).pic_url)) {
					String tmpImgUrl = "http://media.app-server.example/get.php?id=" + randomPhoto.pic.get(0).pic_url;
					imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv, options,
							animateFirstListener);
				} else {
					// Passing null makes a recycled cell drop the previous item's cover instead of
					// showing it for this item.
					imageLoader.displayImage(null, itemHolder.coverIv, options);
				}
			}
			return view;
		}

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		private class ViewHolder {
			/** 内容 */
			TextView content;
			/** 配图 */
			ImageView coverIv;
		}

	}

	/**
	 * 响应监听器
	 * **/
	private Response.Listener<JsonHolder<List<Question>>> responseListener = new Response.Listener<JsonHolder<List<Question>>>() {
		@Override
		public void onResponse(JsonHolder<List<Question>> response) {
			Log.i(TAG, "response:" + response);
			// The spinner is hidden and the grid shown whatever the result, so a failed load does
			// not leave the screen blank.
			ViewUtils.setGone(true, proBar);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			if (response != null && response.state == 200) {
				totalPage = response.totalPage;
				Log.i(TAG, "总页数：" + totalPage);
				// A page-1 reply replaces the list, and later pages append. For example, 10 items
				// from page 1 and then 10 from page 2 leave 20 cells. An empty or null data list
				// leaves the current items as they are.
				if (curPage == 1) {
					photoList.clear();
				}
				if (response.data != null && response.data.size() > 0) {
					photoList.addAll(response.data);
				}
				photoShowGv.setVisibility(View.VISIBLE);
				photoAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else {
				mPullRefreshListView.onRefreshComplete();
				ToastFactory.toast(StreetmateActivity.this, "访问失败", "error");
			}
		}
	};
	// 错误监听
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A network or parse error hides the spinner, ends the refresh and keeps the items
			// already loaded.
			ALog.e(TAG, "---------------error--------------");
			ViewUtils.setGone(true, proBar);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.onRefreshComplete();
			ToastFactory.toast(StreetmateActivity.this, R.string.net_data_error, "error");
		}
	};
}
