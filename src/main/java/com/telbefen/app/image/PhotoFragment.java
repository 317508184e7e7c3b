/*
 * Shows one device image in a fragment, while the host activity does the bitmap loading. The
 * factory stores the ImageInfo in the argument bundle, and onCreate reads it back. onCreateView
 * inflates the layout and asks the host for a small preview. When the fragment is reported
 * visible, the host gets a new PhotoViewAttacher on the view and loads the full bitmap. The host
 * is kept in a static field that every instance shares and that the first fragment whose activity
 * is created fills in.
 */
package com.telbefen.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.Log;
import com.miroren.app.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * com.telbefen.app.image.PhotoFragment
 */
public class PhotoFragment extends Fragment {
    public static final String TAG = "PhotoFragment";

    int mNum;





    private ImageInfo imageInfo;
    private ImageView image;
    private BitmapFactory.Options options = new BitmapFactory.Options();
    public static MyDevicePicBrowser mContent;

    /**
     * Sets the decode options for each instance: no dithering, purgeable, input-shareable and
     * 32-bit ARGB.
     */
    public PhotoFragment(){
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }


    /**
     * Create a new instance of PhotoFragment, providing imageInfo
     * as an argument.
     */
    static PhotoFragment newInstance(ImageInfo imageInfo) {
        PhotoFragment f = new PhotoFragment();

        // Supply imageInfo as an argument.
        Bundle args = new Bundle();
        // The key "imageInfo" must match the one onCreate reads back.
        args.putSerializable("imageInfo", imageInfo);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"----onCreate-----");
        // With no arguments an empty ImageInfo is used, so imageInfo is never null after onCreate.
        if (getArguments() != null) {
            imageInfo = (ImageInfo) getArguments().getSerializable("imageInfo");
        } else {
            imageInfo = new ImageInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_item_v, null);
        image = (ImageView)view.findViewById(R.id.photo_iv);
        // The preview load goes through the static host, so mContent must already be set when this
        // runs.
        mContent.loadSmallBitmap(imageInfo,image);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint can arrive before onCreateView has set image, so the null checks skip the full
        // load until the view exists.
        if (isVisibleToUser && imageInfo != null && image != null) {
            mContent.mAttacher =  new PhotoViewAttacher(image);
            mContent.loadBitmap(imageInfo,image);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e(TAG,"ImageInfo:"+imageInfo);
        // The field is static, so once one fragment sets it, later fragments reuse that activity
        // instead of their own.
        if(mContent == null){
            mContent = (MyDevicePicBrowser)getActivity();
        }
        super.onActivityCreated(savedInstanceState);
    }

}
