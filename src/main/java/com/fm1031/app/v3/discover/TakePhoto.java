/*
 * Shows a paged grid of snapshot posts fetched from the server and lets the user add one through
 * the camera, crop and publish screens. Pull-to-refresh drives paging: curPage and totalPage
 * decide which page getCurTypeData asks for, and responseListener clears or appends to photoList,
 * the same list the grid adapter reads. The nav bar's right button starts the camera, then
 * onActivityResult sends the photo to the system crop screen and the cropped file to PubPhoto.
 * theLarge and cropPath carry the file paths between these steps and survive recreation through
 * the saved instance state.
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

import com.fm1031.app.MyActivity;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.faq.PubPhoto;
import com.fm1031.app.http.AHttpParams;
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
import com.zm.telbefen.http.my.GsonRequest;
import com.zm.telbefen.util.ALog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TakePhoto extends MyActivity{

	public static final String TAG = "TakePhoto";
	
	@ViewInject(id=R.id.take_photo_gallery_lv)
	PullToRefreshGridView mPullRefreshListView;//照片展示容器
	/**
	 * The GridView inside the pull-to-refresh wrapper, taken from it in initUi; the adapter and
	 * item clicks are attached to this inner view.
	 */
	private GridView photoShowGv; //照片展示容器
	
	@ViewInject(id=R.id.take_photo_loading_pb)
	ProgressBar proBar;//正在加载页面标志
	private PhotoLvAdapter photoAdapter; //照片列表适配器
	/**
	 * Created in doBeforSetUI and handed to the adapter in initData, which keeps the same
	 * instance, so changes here followed by notifyDataSetChanged update the grid.
	 */
	private List<Question> photoList; //数据列表
		
	/**
	 * These paths are saved in onSaveInstanceState and restored in onCreate, so the camera and
	 * crop results can still be matched to their files if the activity is recreated while those
	 * screens are in front.
	 */
	private String theLarge; //拍照传入文件名
	File cropFile; //用户裁剪文件
	String cropPath;//用户裁剪路径
	private Uri cropUri;
	
	private MobileUser mobileUser = MobileUser.getInstance();//用户信息
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(4);
	
	/**
	 * Set from each successful response and 0 until then, so a bottom pull before the first reply
	 * stops at once (curPage 1 >= 0).
	 */
	private int totalPage = 0;
	private int curPage = 1; //请求第几页信息，（请求下一页时才加一）
	private int pageSize = 10;//设置每页请求的数量
	/**
	 * On a network error, hides the spinner, shows the grid again and ends the refresh animation
	 * so the user can pull again.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			ViewUtils.setGone(true, proBar);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.onRefreshComplete();
			ToastFactory.toast(TakePhoto.this,R.string.net_data_error,"error");
		}
	};
	
	private Response.Listener<JsonHolder<List<Question>>> responseListener = new Response.Listener<JsonHolder<List<Question>>>() {
		@Override
		public void onResponse(JsonHolder<List<Question>> response) {
			Log.i(TAG, "response:"+ response);
			//处理返回结果
			ViewUtils.setGone(true, proBar);
			mPullRefreshListView.setVisibility(View.VISIBLE);

			if(response!= null && response.state == 200){
				totalPage = response.totalPage;
				Log.i(TAG, "总页数："+ totalPage);
				
				// Page 1 replaces the list (first load, pull from top, resume) and later pages are
				// appended; with 10 per page, three loaded pages give 30 items.
				if (curPage == 1) {						
					photoList.clear();
				}
				
				if(response.data != null && response.data.size() > 0){
					photoList.addAll(response.data);
				}
				photoShowGv.setVisibility(View.VISIBLE);
				photoAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else{
				// A null response or a non-200 state leaves the list as it was.
				mPullRefreshListView.onRefreshComplete();
				ToastFactory.toast(TakePhoto.this, "访问失败", "error");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_photo_gallery_v);
	
		if(savedInstanceState != null){
			theLarge = savedInstanceState.getString("theLarge");
			cropPath = savedInstanceState.getString("cropPath");
		}
	}
	
	@Override
	public void initListener() {
		super.initListener();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling from the top restarts at page 1 and shows the spinner in place of the
				// grid. Pulling from the bottom loads the next page unless the last known page was
				// reached: with totalPage 3, pulls from pages 1 and 2 fetch pages 2 and 3, and the
				// next pull only ends the refresh.
				if(mPullRefreshListView.hasPullFromTop()){
					//下拉刷新
					curPage = 1;
					mPullRefreshListView.setVisibility(View.GONE);
					proBar.setVisibility(View.VISIBLE);
				}else{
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG, "-------onItemClick-------position:" + position);
				if(photoList.size() > position){
					Question randomPhoto = photoList.get(position);
					// Posts with questionId 0 are not opened; otherwise questionId is copied into
					// id before the post goes to the detail screen.
					if(randomPhoto != null && randomPhoto.questionId != 0){
						randomPhoto.id = randomPhoto.questionId;
						Intent it = new Intent(TakePhoto.this, NewAnswerDetail.class);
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
		// Reloads on every resume, including the first, starting again from page 1.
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
		((IconFontTextView)navRightBtn).setText("");
		((IconFontTextView)navRightBtn).setText(R.string.ic_snapshoot);
		
		//配置photoLv
		photoShowGv = mPullRefreshListView.getRefreshableView();
	}
	
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();	
		// Must exist before initData builds the adapter around it.
		photoList = new LinkedList<Question>();
	}
	
	/**
	 * 获取当前分类的数据，判断网络状态
	 */
	private void getCurTypeData(){
		// Offline, no request is sent; the spinner is hidden and the refresh ended so the screen
		// does not stay in the loading state.
		if(NetUtil.isConnected(this, null)){	//判断网络状态
			
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", mobileUser.id+"");
			// Page numbers start at 1, and numPerPage is pageSize, 10.
			params.put("page", curPage +"");
			params.put("numPerPage", pageSize + "");
			
			Log.i(TAG, "获取随手拍-params:" + params);
			getDataResponse = new GsonRequest<JsonHolder<List<Question>>>(1, "http://api.app.example:81/v31/Snapshot/Lists", new TypeToken<JsonHolder<List<Question>>>(){}, responseListener, errorListener, params);
			getDataResponse
			.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		} else {
			ViewUtils.setGone(true, proBar);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	public class PhotoLvAdapter extends BaseAdapter{

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		private List<Question> adapterList; //数据列表
		
		public PhotoLvAdapter(Context context , List<Question> list){
			adapterList = list;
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
			
			ViewHolder itemHolder = null;
			View view = convertView;
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.take_photo_gallery_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.content = (TextView) view.findViewById(R.id.content_tv);
				itemHolder.coverIv = (ImageView) view.findViewById(R.id.random_photo_iv);
			}else{
				itemHolder = (ViewHolder) view.getTag();
			}
			
			Question randomPhoto = adapterList.get(position);
			if(randomPhoto != null){
				itemHolder.content.setText(randomPhoto.content);
				
				// The first picture's pic_url is appended to the media URL as its id. With no
				// picture, a null URI is passed so a recycled cell does not keep the previous
				// post's image.
				if(randomPhoto.pic!= null && !randomPhoto.pic.isEmpty() && !StringUtil.empty(randomPhoto.pic.get(0).pic_url)){
					String tmpImgUrl = "http://media.app.example/get.php?id=" + randomPhoto.pic.get(0).pic_url;
					imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv, options,animateFirstListener);
				}else{
					imageLoader.displayImage(null, itemHolder.coverIv, options);
				}
			}
			
			return view;
		}
		
		private class ViewHolder{
			TextView content; //查分类话题时内容显示
			ImageView coverIv; //封面
		}
	}
	
	@Override
	protected void rightBtnClick(View v) {
		startActionCamera();
	}
	
	/**
	 * 启动相机，拍摄照片
	 */
	@SuppressLint("SimpleDateFormat") 
	private void startActionCamera() {
		
		// The file name is stored before the camera starts, so onActivityResult knows where the
		// photo was written.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb"+theLarge);
		CameraUtil.startCamera(this, theLarge);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("theLarge", theLarge);
		outState.putString("cropPath", cropPath);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK)
			switch (requestCode) {
				// Request code 0 is the crop screen started by startActionCrop; both branches run
				// only when the result is RESULT_OK.
				case 0:	//裁剪照片成功
					if(cropPath != null && !StringUtil.empty(cropPath)){
						Intent intent = new Intent(TakePhoto.this, PubPhoto.class);
						intent.putExtra("picPath", cropPath);
						startActivity(intent);
					}
					break;
				case CameraUtil.REQUEST_CAMERA:	//拍照成功
					Log.i(TAG, "...........");
					if(theLarge != null && !StringUtil.empty(theLarge)){
						Log.i(TAG, theLarge);
						try {
							// The raw camera file is cropped next; any exception here only shows a
							// toast, and the flow stops.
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
	
	/**
	 * 调用系统裁剪功能
	 */
	private void startActionCrop(Uri data) {
		// Asks the system crop screen for a square crop (aspect 1:1) scaled to 300 by 300 and
		// written to the file from getUploadTempFile; the result comes back with request code 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		
		intent.putExtra("noFaceDetection", true);// 去除人脸识别  
		intent.putExtra("scale", true);  
		intent.putExtra("scaleUpIfNeeded", true);//去黑边 	
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 生成裁剪输出文件的Uri，外部存储不可用时返回null
	 * @param uri
	 * @return
	 */
	private Uri getUploadTempFile(Uri uri) {
		//如果不可用，不能保存图片文件
		if(!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
			return null;
		}
		//如果目录不存在则创建
		File savedir = new File(ImageUtils.getTmpImgPath()); 
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		
		// The source path is resolved from the Uri one way, then the other way if the first gives
		// nothing, and its extension names the output; a png source gives crop_ followed by the
		// current time and .png, if getFileFormat returns png.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		if(StringUtil.empty(thePath)){
			thePath = ImageUtils.getAbsoluteImagePath(TakePhoto.this, uri);
		}
		
		//获取图片的类型，取不到时默认存为jpg
		String imgType = FileUtil.getFileFormat(thePath);
		if(StringUtil.empty(imgType)){
			imgType = "jpg";
		}
		//使用crop_+时间戳命名
		String cropFileName = "crop_"+MyTime.getCurTime()+"."+imgType;
		// Sets cropPath, cropFile and cropUri as side effects; cropPath is what the crop result
		// later passes to PubPhoto.
		cropPath = ImageUtils.getTmpImgPath() + cropFileName;
		cropFile = new File(cropPath);
		cropUri =  Uri.fromFile(cropFile);
		
		return cropUri;
	}

}
