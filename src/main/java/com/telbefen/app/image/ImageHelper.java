/*
 * Static helpers for pushing media to the upload server and for building its download URLs. An
 * image upload happens in two stages: startUploadImage compresses the picture on a pool thread
 * into a temp file, and its internal Handler then calls uploadImage, which sends a multipart POST.
 * Results reach the caller's Handler as a Message whose what is UPLOAD_IMAGE_SUCCESS_CODE or
 * UPLOAD_IMAGE_FAILED_CODE, and whose obj is an ImageInfoModel carrying the slot index. Voice and
 * audio uploads use the same request pattern. Every request is tagged TAG, so cancelUploadRequest
 * can cancel them. downloadImg saves a watermarked copy of a remote image to the gallery.
 */
package com.telbefen.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AjaxParams;
import com.zm.telbefen.http.my.MultiPartRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageHelper {
	public static final String TAG = "ImageHelper";
	/**
	 * Suffix placed directly after the id in thumbnail URLs.
	 */
	public static final String PIC_THUMB = "thumb";

	/**
	 * Type codes passed to startUploadImage and uploadImage; in the code here they only become a
	 * path segment of the temp file name.
	 */
	public static final int IMAGE_TYPE_INTERACT = 1;
	public static final int IMAGE_TYPE_CAR_PIC = 2;
	public static final int IMAGE_TYPE_ROAD_CONDITION = 3;
	public static final int IMAGE_TYPE_AVATAR = 4;
	public static final int IMAGE_TYPE_DRIVER_LICENSE = 5;
	public static final int IMAGE_TYPE_USED_CAR = 6;
	public static final int MEDIA_TYPE_VOICE = 7;

	/**
	 * Values of Message.what sent to caller handlers; the compress-success code is only used
	 * between the pool thread and the internal Handler.
	 */
	public static final int UPLOAD_IMAGE_SUCCESS_CODE = 2049;
	public static final int UPLOAD_IMAGE_FAILED_CODE = 2050;
	public static final int UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE = 2051;
	public static final int UPLOAD_IMAGE_COMPRESS_FAILED_CODE = 2052;

	/**
	 * Compresses the image, then uploads it, reporting to handler with index so callers can tell
	 * which slot finished. A compression failure is reported straight away as a failure, and no
	 * upload is attempted.
	 */
	public static void startUploadImage(final Context context,
			final ImageInfo imageInfo, final Handler handler, final int index, final int type) {
		final String filePath = getUploadFileName(index, type);
		final Message message = new Message();
		final ImageInfoModel imgUploadState = new ImageInfoModel();
		imgUploadState.index = index;
		
		// Bound to the calling thread's looper, so uploadImage is started from that thread. The
		// upload is skipped if the compressed file does not exist, and in that case no message
		// reaches the caller.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE:
					Log.e(TAG, "-----压缩成功----" + index);
					File file = new File(filePath);
					if (file != null && file.exists()) {
						uploadImage(context, file, handler, index, type);
					}
					break;
				}
			}
		};
		ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();
		// The pool runs this Thread's run() as a plain Runnable; the Thread itself is never
		// started.
		myThreadPool.execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Log.e(TAG, "-----开始压缩----");
					// The orientation is passed only when it is nonzero; otherwise the overload
					// without it is used, with the same size and quality arguments.
					if(imageInfo.getOrientation() != 0){
						ImageUtils.createImageThumbnail(context, imageInfo.getData(), filePath, 720, 80, imageInfo.getOrientation());
					}else{
						ImageUtils.createImageThumbnail(context, imageInfo.getData(), filePath, 720, 80);
					}
					mHandler.sendEmptyMessage(UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE);
				} catch (Exception e) {
					Log.e(TAG, "-----压缩失败----");
					e.printStackTrace();
					message.what = UPLOAD_IMAGE_FAILED_CODE;
					message.obj = imgUploadState;
					handler.sendMessage(message);
				}

			}
		});
	}

	private static String getUploadFileName(int index, int type) {
		// Builds the temp path from index and type, so index 2 and type 1 give "<tmp>/2/1";
		// different slots do not overwrite each other's compressed file.
		StringBuilder sb = new StringBuilder(ImageUtils.getTmpImgPath());
		return sb.append("/").append(index).append("/").append(type).toString();
	}

	/**
	 * 上传图片，文件path
	 * 
	 * @param context
	 * @param file
	 *            图片文件
	 * @param handler
	 *            返回接口
	 * @param index
	 *            图片的当前索引
	 * @param type
	 *            图片的类型 1.表示互动发送图片 2.表示车辆的图片
	 * */
	public static void uploadImage(final Context context, final File file,
			final Handler handler, final int index, final int type) {

		Log.e(TAG, "-----开始上传图片----filePath:" + file.getPath());
		// A single Message per call, filled and sent by whichever listener fires.
		final Message message = new Message();
		final ImageInfoModel imgUploadState = new ImageInfoModel();
		imgUploadState.index = index;
		AjaxParams params = new AjaxParams();

		try {
			// Sent as the multipart field "media" with JPEG type. If the file is missing, the
			// exception is only logged and the request is still built and queued.
			params.put("media", file, "image/jpeg");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.e(TAG, "-----开传上传图片失败----");
		}
		MultiPartRequest uploadImage = new MultiPartRequest(
				1, "http://media.app.example/upload.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "-----上传图片返回值----response:" + response);
						// The temp file is deleted as soon as any response body arrives, before it
						// is parsed; the error listener leaves it in place.
						FileUtil.deleteFile(file);
						JsonHolder<ImageInfoModel> jsonHolder = GsonUtil
								.fromJson(
										response,
										new TypeToken<JsonHolder<ImageInfoModel>>() {
										});

						// Success needs a parsed holder, state 200 and a nonempty pic_url. The
						// server's model then gets the index stamped on it so the caller can match
						// it to its slot.
						if (null != jsonHolder && 200 == jsonHolder.state
								&& !StringUtil.empty(jsonHolder.data.pic_url)) {
							Log.e(TAG, "-----上传图片成功----");
							message.what = UPLOAD_IMAGE_SUCCESS_CODE;
							
							jsonHolder.data.index = index;
							message.obj = jsonHolder.data;
						} else {
							Log.e(TAG, "-----上传图片失败----");
							message.obj = imgUploadState;
							message.what = UPLOAD_IMAGE_FAILED_CODE;
						}

						handler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError ve) {
						Log.e(TAG, "  上传图片异常");
						message.obj = imgUploadState;
						message.what = UPLOAD_IMAGE_FAILED_CODE;
						handler.sendMessage(message);
					}
				}, params);

		// Caching is off and the TAG tag lets cancelUploadRequest drop pending uploads.
		uploadImage.setShouldCache(false);
		uploadImage.setTag(TAG);
		// 添加到请求队列
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(uploadImage);
	}
	
	/**
	 * 上传amr音源文件，文件path
	 * 
	 * @param context
	 * @param file
	 *            语音文件
	 * @param handler
	 *            返回接口
	 * */
	public static void uploadVoice(final Context context, final File file,
			final Handler handler) {

		// Same request pattern as uploadImage but for an AMR file, with no index. On success obj
		// is the returned data string; on failure obj stays null.
		Log.e(TAG, "-----开始上传语音----");
		final Message message = new Message();
		AjaxParams params = new AjaxParams();

		try {
			params.put("media", file, "audio/amr");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.e(TAG, "-----开传上传语音失败----");
		}
		MultiPartRequest uploadImage = new MultiPartRequest(
				1, "http://media.app.example/upload.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JsonHolder<String> jsonHolder = GsonUtil.fromJson(
								response, new TypeToken<JsonHolder<String>>() {
								});

						if (null != jsonHolder && 200 == jsonHolder.state
								&& !StringUtil.empty(jsonHolder.data)) {
							Log.e(TAG, "-----上传语音成功----" + response);
							message.what = UPLOAD_IMAGE_SUCCESS_CODE;
							message.obj = jsonHolder.data;
						} else {
							Log.e(TAG, "-----上传语音失败----" + response);
							message.what = UPLOAD_IMAGE_FAILED_CODE;
						}

						handler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError ve) {
						Log.e(TAG, "  上传语音异常");
						message.what = UPLOAD_IMAGE_FAILED_CODE;
						handler.sendMessage(message);
					}
				}, params);

		uploadImage.setShouldCache(false);
		uploadImage.setTag(TAG);
		// 添加到请求队列
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(uploadImage);
	}
	
	/**
	 * 上传amr音源文件，文件path
	 * 
	 * @param context
	 * @param file
	 *            语音文件
	 * @param handler
	 *            返回接口
	 * */
	public static void uploadAudio(final Context context, final File file,
			final Handler handler) {

		// Matches uploadVoice step for step except that it posts to a different upload host.
		Log.e(TAG, "-----开始上传语音----");
		final Message message = new Message();
		AjaxParams params = new AjaxParams();

		try {
			params.put("media", file, "audio/amr");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.e(TAG, "-----开传上传语音失败----");
		}
		MultiPartRequest uploadImage = new MultiPartRequest(
				1, "http://audio.app.example/upload.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JsonHolder<String> jsonHolder = GsonUtil.fromJson(
								response, new TypeToken<JsonHolder<String>>() {
								});

						if (null != jsonHolder && 200 == jsonHolder.state
								&& !StringUtil.empty(jsonHolder.data)) {
							Log.e(TAG, "-----上传语音成功----" + response);
							message.what = UPLOAD_IMAGE_SUCCESS_CODE;
							message.obj = jsonHolder.data;
						} else {
							Log.e(TAG, "-----上传语音失败----" + response);
							message.what = UPLOAD_IMAGE_FAILED_CODE;
						}

						handler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError ve) {
						Log.e(TAG, "  上传语音异常");
						message.what = UPLOAD_IMAGE_FAILED_CODE;
						handler.sendMessage(message);
					}
				}, params);

		uploadImage.setShouldCache(false);
		uploadImage.setTag(TAG);
		// 添加到请求队列
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(uploadImage);
	}
	
	public static void downloadImg(final Context context,
			final String curImgUrl) {
		Log.e(TAG, "-----下载图片----");
		// Only onLoadingComplete does work; start, failure and cancellation are ignored, so the
		// caller gets no signal in those cases.
		ImageLoader.getInstance().loadImage(curImgUrl,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String name, View arg1,
							Bitmap bitmap) {
						{
							// The file is named by the current time in milliseconds, so repeated
							// downloads of one image create separate files.
							File saveFile = new File(ImageUtils.getSaveImgPath() + System.currentTimeMillis()+ ".jpg");
							Bitmap bmWater = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.water_icon);
							try {
								// First tries the watermarked copy at quality 100. If saving it
								// throws IOException, it falls back to the plain bitmap at quality
								// 85.
								Bitmap bmEnd = createBitmapForFotoMix(bitmap,
										bmWater);
								ImageUtils.saveImageToSD(context,
										saveFile.getAbsolutePath(), bmEnd, 100);

								Log.i(TAG, "try");
							} catch (IOException e2) {
								try {
									ImageUtils.saveImageToSD(context,
											saveFile.getAbsolutePath(), bitmap,
											85);
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
							try {

								// Gallery registration and the media scan of the
								// FileUtil.FILE_MY_DOWN_IMG path are best effort: exceptions are
								// only printed, and the success toast is shown in every case.
								ImageUtils.addImageGallery(saveFile);

								MediaScannerConnection.scanFile(BaseApp.mApp, new String[]{FileUtil.FILE_MY_DOWN_IMG}, null, null);
							} catch (Exception e) {
								e.printStackTrace();
							}

							ToastFactory.toast(BaseApp.mApp, "成功下载到相册", "success");
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

	}
	/**
	 * 处理水印
	 */
	public static Bitmap createBitmapForFotoMix(Bitmap src, Bitmap watermark) {
		// A null source gives null, and a null watermark returns the source object itself.
		// Otherwise a new bitmap of the source's size is drawn, with the watermark on top in the
		// bottom-right corner.
		if (src == null) {
			return null;
		} else if (watermark == null) {
			return src;
		} else {
			int w = src.getWidth();
			int h = src.getHeight();
			int ww = watermark.getWidth();
			int wh = watermark.getHeight();
			// shrink the watermark to at most half the image width
			if (w < (2 * ww)) {
				// Shrinks the watermark to half the image width when it is wider than that. For
				// example, w=300 and ww=200 give 300 < 400 and scale 0.75, so the watermark
				// becomes 150 wide.
				float scale = ((float) w) / (2 * ww);
				watermark = ImageUtils.scaleWatermark(watermark,
						scale);
				
				ww = watermark.getWidth();
				wh = watermark.getHeight();
			}

			Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
			Canvas cv = new Canvas(newb);
			// draw src into
			cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
			// draw watermark into
			cv.drawBitmap(watermark, w - ww - 10, h - wh, null);// 在src的右下角画入水印
			return newb;
		}
	}

	/**
	 * 取消图片的上传请求
	 * */
	public static void cancelUploadRequest() {
		// Drops compression tasks still waiting in the queue of the pool returned by
		// createThreadPool, then cancels queued requests tagged TAG.
		MyThreadPool.createThreadPool().getQueue().clear();
		AHttp.getMultiRequestQueue(BaseApp.mApp).cancelAll(TAG);
	}

	public static void uploadFailedTag(){
		ToastFactory.toast(BaseApp.mApp, "图片上传失败", "error");
	}
	
	public static String getThumbImageUrl(String imgKey){
		// Appends the key and then PIC_THUMB with no separator, so key abc gives an id of
		// abcthumb.
		StringBuilder thumbUrI = new StringBuilder("http://media.app.example/get.php?id=");
		thumbUrI.append(imgKey).append(ImageHelper.PIC_THUMB);
		return thumbUrI.toString();
	}
	
	public static String getCompereHeadThumb(final String imgKey){
		// Plain id with no thumbnail suffix, the same result as getBrandLogoPath.
		return "http://media.app.example/get.php?id=" + imgKey;
	}
	
	public static String getBrandLogoPath(final String pic_url) {
		return "http://media.app.example/get.php?id=" + pic_url;
	}
	
	public static String getFrdHeadUrl(final String pic_url) {
		// Builds the same URL as getThumbImageUrl and getUsualImgPath.
		return "http://media.app.example/get.php?id=" + pic_url + PIC_THUMB;
	}
	
	public static String getUsualImgPath(final String pic_url){
		return "http://media.app.example/get.php?id=" + pic_url + PIC_THUMB;
	}
}
