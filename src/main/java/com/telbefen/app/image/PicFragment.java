/*
 * Shows one URL-based image in a fragment, with a UrlPicBrowser host doing the loading. The
 * factory puts the ImageInfoModel into the arguments, and onCreate restores it or falls back to an
 * empty model. onCreateView inflates the view and requests a small preview. Becoming visible makes
 * the host attach a new PhotoViewAttacher and load the full bitmap. The host is cached in a static
 * field shared by all instances.
 */
package com.telbefen.app.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.Log;
import com.miroren.app.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PicFragment extends Fragment {
    public static final String TAG = "PicFragment";


    private ImageInfoModel imageInfo;
    /**
     * Public, so outside code can reach the ImageView once onCreateView has set it; it is null
     * before that.
     */
    public  ImageView image;
    public static UrlPicBrowser mContent;

    /**
     * Create a new instance of PicFragment, providing imageInfo
     * as an argument.
     */
    public static PicFragment newInstance(ImageInfoModel imageInfo) {
        PicFragment f = new PicFragment();

        // Supply imageInfo as an argument.
        Bundle args = new Bundle();
        args.putSerializable("imageInfo", imageInfo);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"----onCreate-----");
        // A missing bundle yields an empty model, so later null checks on imageInfo only matter
        // before onCreate.
        if (getArguments() != null) {
            imageInfo = (ImageInfoModel) getArguments().getSerializable("imageInfo");
        } else {
            imageInfo = new ImageInfoModel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG,"----onCreateView-----");
        View view = inflater.inflate(R.layout.photo_item_v, null);
        image = (ImageView)view.findViewById(R.id.photo_iv);
        // This relies on mContent already being set, because the call goes through the static
        // host.
        mContent.loadSmallBitmap(imageInfo,image);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility can be signalled before the view exists; then image is null and the full load
        // is skipped.
        if (isVisibleToUser && imageInfo != null && image != null) {
            mContent.mAttacher =  new PhotoViewAttacher(image);
            mContent.loadBitmap(imageInfo,image);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e(TAG,"ImageInfo:"+imageInfo);
        // Set only when still null, so every instance keeps using the first activity stored here.
        if(mContent == null){
            mContent = (UrlPicBrowser)getActivity();
        }
        super.onActivityCreated(savedInstanceState);
    }

}
