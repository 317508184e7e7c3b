/*
 * Shows a paged list of the shops that apply to one product, whose id comes from the launching
 * intent, and opens a shop's detail screen when a row is tapped. The overrides plug into the base
 * list activity. doGetBundleData reads the product id, setCurAdapter installs the adapter, and
 * loadData posts a request with the device's coordinates and that id. The response listener fills
 * shopDataList, the one list the adapter reads from. It clears the list first for a page-one
 * request and then advances mPage. Each row shows a name, address, distance, half-step star rating
 * and logo, and a logo fades in only the first time its URI is shown.
 */
package com.fm1031.app.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.merchant.MerchantDetailsActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Shop;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 查看同类商户列表
 *
 */
public class HomologousShop extends AListActivity {
    public static final String TAG = "HomologousShop";
    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Shops shown by the adapter, in row order. A first-page reply clears the list before adding
     * to it, and later pages append to it.
     */
    private List<Shop> shopDataList = new LinkedList<Shop>();
    /**
     * Product whose shops are listed, read from the pdt_id extra. It is sent as the id parameter
     * only when it is not empty.
     */
    private String productId;
    private int index;

    private LinearLayout bodyV;
    private View headV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);

    }

    @Override
    public void initUi() {
        super.initUi();
        bodyV = (LinearLayout) findViewById(R.id.body_v);
        headV = findViewById(R.id.top_v);
        // With an alternate skin active, the body and header take named colors from the skin
        // package instead of the layout's own backgrounds.
        if (BaseApp.mApp.isOtherTheme) {
            bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
            headV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
        }
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        productId = getIntent().getStringExtra("pdt_id");
    }

    @Override
    protected void setCurAdapter() {
        // Supplies mAdapter for the base list activity. This adapter reads shopDataList directly,
        // so the list must be changed before notifyDataSetChanged is called.
        mAdapter = new ShopListAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("适用商户");
        navRightBtn.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Log.i(TAG, "position:" + position);
                // Position is shifted by one because the list shows a header row at index 0; a tap
                // on the header gives -1 and taps on the footer row fall past the end of the list,
                // so both fail the range check and are ignored.
                if (position - 1 >= 0 && position - 1 < shopDataList.size()) {
                    Intent it = new Intent(HomologousShop.this, MerchantDetailsActivity.class);
                    // The numeric shop id is turned into a string for the businessId extra.
                    it.putExtra("businessId", shopDataList.get(position - 1).id + "");
                    startActivity(it);
                }

            }
        });
    }

    @Override
    protected void loadData(int next) {
        Log.i(TAG, "loadData--position:" + index);
        // Only a first-page load shows the swipe-refresh spinner, and the response listener for
        // page one turns it off again; later pages leave the spinner alone.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);

        // Parameters start from the map AHttpParams.getInstance returns, and the current latitude
        // and longitude are added as strings.
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("latitude", LocationUtil.getLatitude(this) + "");
        params.put("longitude", LocationUtil.getLongitude(this) + "");
        // Without a product id the id key is left out, so the request carries only the
        // coordinates.
        if(!StringUtil.emptyAll(productId))
        params.put("id", productId);
        Log.i(TAG, " http request params is :" + params.toString());

        // The reply is parsed into a JsonHolder wrapping a list of Shop. responseListener() is
        // called here, so the listener is built when the request is made.
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Shop>>> (
                1,
                "http://api.shopapp.example:81/v32/CarWelfare/Business",
                new TypeToken<JsonHolder<ArrayList<Shop>>>() {
                }, responseListener(), errorListener, params);
        // Caching is off, so every page is fetched from the server.
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1002);

        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<Shop>>> responseListener() {
        // mPage is read when the listener is built, not when the reply arrives, so the choice to
        // clear the list belongs to the page that was requested.
        final boolean isRefreshFromTop = mPage == 1; //是否是获取第一页
        return new Response.Listener<JsonHolder<ArrayList<Shop>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<Shop>> response) {
                if (isRefreshFromTop) {// 刷新操作
                    shopDataList.clear();
                    mSwipeLayout.setRefreshing(false);
                }
                // mPage advances on every reply, empty or not. For example, a page-one reply moves
                // it from 1 to 2, so the next listener appends instead of clearing.
                mPage++;// 加载完页数加一
                // A null holder, null data or an empty list add nothing to the list.
                if (response == null || response.data == null || response.data.size() == 0) {
                    mListView.setState(LoadingFooter.State.TheEnd);
                } else {
                    shopDataList.addAll(response.data);
                    mListView.setState(LoadingFooter.State.TheEnd);
                }

                // Redraws in every case, so a list cleared by a page-one reply also disappears
                // from the screen.
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Adapter over shopDataList. Item ids are just row positions, and rows are recycled through a
     * ViewHolder kept in each view's tag.
     */
    public class ShopListAdapter extends BaseAdapter {

        /**
         * One fade-in listener shared by every row this adapter binds.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public int getCount() {
            return shopDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return shopDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder vh;
            // A new row is inflated without a parent, its child views are cached in a holder, and
            // its rating bar is made visible once. Recycled rows take the holder back from their
            // tag.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.shop_list_item, null);
                vh = new ViewHolder();
                v.setTag(vh);
                vh.nameTv = (TextView) v.findViewById(R.id.sli_name_tv);
                vh.addressTv = (TextView) v.findViewById(R.id.sli_address_tv);
                vh.distanceTv = (TextView) v.findViewById(R.id.sli_distance_tv);
                vh.faceIv = (ImageView) v.findViewById(R.id.sli_thum_iv);
                vh.markIv = (ImageView) v.findViewById(R.id.sli_mark_iv);
                vh.mdDetailDiamondRb = (RatingBar) v.findViewById(R.id.md_detail_diamond_rb);
                vh.mdDetailDiamondRb.setVisibility(View.VISIBLE);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            Shop data = shopDataList.get(position);
            // A null entry returns the row without rebinding any of its views.
            if (data != null) {
                // Concatenating with an empty string turns a null name or address into the text
                // null instead of passing null to setText.
                vh.nameTv.setText(data.name + "");
                vh.addressTv.setText(data.address + "");
                vh.distanceTv.setText(data.distance);
                //评分星级
                try {
                    if (Integer.valueOf(data.drill) == 0) {
                        vh.mdDetailDiamondRb.setNumStars(5);
                        vh.mdDetailDiamondRb.setRating(0);
                    } else {
                        vh.mdDetailDiamondRb.setStepSize(0.5f);
                        vh.mdDetailDiamondRb.setNumStars(5);
                        vh.mdDetailDiamondRb.setRating((Float.valueOf(data.drill)) / 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any positive Business_action shows the mark, and anything else hides it, so a
                // recycled row never keeps a stale mark.
                if (data.Business_action > 0) {
                    vh.markIv.setVisibility(View.VISIBLE);
                } else {
                    vh.markIv.setVisibility(View.GONE);
                }
                // When a shop has no logo the image view is cleared of whatever a recycled row
                // showed before.
                if (data.logo != null && data.logo.size() >= 1) {
                    // The first logo's pic_url is appended as the id parameter of the image
                    // service URL. An empty value falls back to clearing the image.
                    if (!StringUtil.empty(data.logo.get(0).pic_url)) {
                        imageLoader.displayImage("http://media.shopapp.example/get.php?id=" + data.logo.get(0).pic_url,
                                vh.faceIv, options, animateFirstListener);
                    } else {
                        imageLoader.displayImage(null, vh.faceIv, options);
                    }
                } else {
                    imageLoader.displayImage(null, vh.faceIv, options);
                }
            }
            return v;
        }

        /**
         * 用来存储元素的
         */
        private class ViewHolder {
            TextView nameTv;
            ImageView faceIv;
            ImageView markIv;
            TextView addressTv;
            TextView distanceTv;
            RatingBar mdDetailDiamondRb;
        }
    }

    /**
     * 图片载入动画
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * This list is static, so URIs that have already faded in are remembered across adapters
         * and activity instances for the life of the process. It gains one entry per distinct URI
         * and is never cleared here.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only a load that yields a bitmap can animate. The 500 ms fade runs on the first
            // completion for a URI, and later loads of the same URI appear at once.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options used for every logo call, including the null-URI calls that clear a row's
     * image.
     */
    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
}
