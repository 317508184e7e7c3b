/*
 * Shows one image as a zoomable pager page. newInstance puts the ImageInfo into the fragment
 * arguments and onCreate reads it back. onCreateView builds a PhotoViewAttacher and stores it in
 * MyPicRemoveActivity's static mAttacher. onActivityCreated then has the hosting activity load the
 * bitmap and sets a tap listener on that same static attacher, so it depends on onCreateView
 * having run first. Each new view replaces the attacher the previous page left there.
 */
package com.telbefen.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.widget.ViewPager;
import com.miroren.app.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SelPhotoFragment extends Fragment {
	public static final String TAG = "SelPhotoFragment";
	public static MyPicRemoveActivity mContent;
	private ImageView image;
	int mNum;
	private ImageInfo imageInfo;
	private BitmapFactory.Options options = new BitmapFactory.Options();

	public SelPhotoFragment() {
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	static SelPhotoFragment newInstance(ImageInfo imageInfo) {
		SelPhotoFragment f = new SelPhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("imageInfo", imageInfo);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "----onCreate-----");
		// Without arguments an empty ImageInfo is used, so a fragment created outside newInstance
		// still has an item to pass to loadBitmap.
		imageInfo = getArguments() != null ? (ImageInfo) getArguments()
				.getSerializable("imageInfo") : new ImageInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_item_v, null);
		image = (ImageView) v.findViewById(R.id.photo_iv);
		MyPicRemoveActivity.mAttacher = new PhotoViewAttacher(image);
		MyPicRemoveActivity.mAttacher
				.setOnMatrixChangeListener(new MatrixChangeListener());
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG, "ImageInfo:" + imageInfo);
		// Assigned only when null, so the static keeps the first activity that ran this and every
		// later fragment reuses it.
		if (mContent == null) {
			mContent = (MyPicRemoveActivity) getActivity();
		}
		mContent.loadBitmap(imageInfo, image);

		MyPicRemoveActivity.mAttacher
				.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View view, float x, float y) {
						mContent.setMenu();

					}
				});
		super.onActivityCreated(savedInstanceState);
	}

	/** Tells the pager which directions it may scroll, based on the image edges. */
	class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
			// With DISPLAY_WIDTH 1080, a rect from 0 to 1000 gives 2, from 0 to 1500 gives 1, from
			// -400 to 1000 gives -1, and from -400 to 1500 gives 0.
			if (rect.left >= 0
					&& rect.right <= MyPicRemoveActivity.DISPLAY_WIDTH) {
				ViewPager.scrollDirection = 2;
			} else if (rect.left >= 0) {
				ViewPager.scrollDirection = 1;
			} else if (rect.right <= MyPicRemoveActivity.DISPLAY_WIDTH) {
				ViewPager.scrollDirection = -1;
			} else {
				ViewPager.scrollDirection = 0;
			}
		}
	}
}
