/*
 * Shows one animated image inside the browser page. onCreateView starts a worker thread that
 * downloads the file's bytes and posts them back to the main thread through mainHandler; showGif
 * then decodes them and starts playback. On API 28 and above ImageDecoder yields an animated
 * drawable; older systems, or a decode failure, fall back to the first frame as a bitmap.
 * onDestroyView drops pending posts and clears image, and showGif checks for that, so a download
 * that finishes after the view is gone changes nothing. Tapping the image closes the browser
 * through the static mContents host.
 */
package com.telbefen.app.image;

import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * UrlPicBrowser 里播放一张动图(GIF)的页面：下载原图并逐帧播放（不经图片缓存的静态解码，免得被
 * 第一帧盖掉）；动图不能旋转，载入后隐藏进度和旋转按钮，点击图片关闭浏览。PicFragment 的兄弟页。
 */
public class GifFragment extends Fragment {
	public static final String TAG = "GifFragment";

	/**
	 * 宿主浏览界面，UrlPicBrowser 在建立页面前设置。
	 */
	public static UrlPicBrowser mContents;

	private ImageInfoModel imageInfo;
	private ImageView image;
	private Thread loadThread;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static Fragment newInstance(ImageInfoModel imageInfo) {
		GifFragment f = new GifFragment();
		Bundle args = new Bundle();
		args.putSerializable("imageInfo", imageInfo);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			imageInfo = (ImageInfoModel) getArguments().getSerializable("imageInfo");
		}
		// Missing arguments leave an empty ImageInfoModel, so later reads of imageInfo need no
		// null check.
		if (imageInfo == null) {
			imageInfo = new ImageInfoModel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_item_v, null);
		image = (ImageView) view.findViewById(R.id.photo_iv);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContents != null) {
					mContents.exitActivity();
				}
			}
		});
		loadGif();
		return view;
	}

	/** 在工作线程下载原图，回到主线程显示。 */
	private void loadGif() {
		// The image's pic_url is appended as the id query parameter.
		final String url = "http://media.photos.example/get.php?id=" + imageInfo.pic_url;
		loadThread = new Thread() {
			@Override
			public void run() {
				// download returns null on any failure, and showGif treats null the same as
				// undecodable data.
				final byte[] data = download(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						showGif(data);
					}
				});
			}
		};
		loadThread.start();
	}

	private void showGif(byte[] data) {
		if (!isAdded() || image == null) {
			return;
		}
		if (mContents != null) {
			// The progress wheel hides before decoding, so it also disappears when loading fails.
			mContents.goneProgressWheel();
		}
		Drawable drawable = decode(data);
		if (drawable == null) {
			ToastFactory.toast(getActivity(), "图片加载失败", "error");
			return;
		}
		image.setImageDrawable(drawable);
		// Only the animated drawable from ImageDecoder needs start; the bitmap fallback is static.
		if (Build.VERSION.SDK_INT >= 28 && drawable instanceof AnimatedImageDrawable) {
			((AnimatedImageDrawable) drawable).start();
		}
	}

	/** 动图解码成可播放的 Drawable；系统不支持时退回第一帧。 */
	private Drawable decode(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= 28) {
			try {
				return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
			} catch (Exception e) {
				// A decode exception falls through to the first-frame bitmap path below.
				Log.e(TAG, "动图解码失败:" + e);
			}
		}
		android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 15 s to connect and up to 30 s between reads before throwing.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as a failure and yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Copies the body in 8 KB chunks until the end of the stream.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "下载动图失败:" + e);
			return null;
		} finally {
			if (conn != null) {
				// Disconnect runs after success, a non-200 status and an exception alike.
				conn.disconnect();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes a queued showGif; one posted later still runs, but it returns early because
		// image is null.
		mainHandler.removeCallbacksAndMessages(null);
		image = null;
	}
}
