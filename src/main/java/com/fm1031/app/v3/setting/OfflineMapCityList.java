/*
 * Lists all offline map cities grouped by province and starts downloads for cities that have none.
 * initOffLineMap reads the province list from the shared OfflineMapManager, indexes each
 * province's cities by province pinyin in citys, and binds a new expandable list adapter. Tapping
 * a city's download label checks Wi-Fi, confirms by dialog when not on Wi-Fi, skips cities already
 * in the downloading queue, and on success opens CachedMapCityList. mHandler rebuilds the list
 * when REFRESH_DATA_SIGN arrives.
 */
package com.fm1031.app.v3.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.fm1031.app.MyActivity;
import com.fm1031.app.rout.OfflineMapHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.zm.telbefen.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 离线地图列表
 */
public class OfflineMapCityList extends MyActivity{

    public static final String TAG = OfflineMapCityList.class.getSimpleName();
    /**
     * Message code that makes the handler reload provinces and rebind a new adapter.
     */
    public static final int REFRESH_DATA_SIGN = 101;

    @ViewInject(id = R.id.clv_loading_pb, click = "btnClick")
    ProgressBar loadingProBar;
    @ViewInject(id = R.id.clv_list_lv)
    ExpandableListView compereEbLv;

    private OfflineMapManager offlineMapManager;
    private ArrayList<OfflineMapProvince> provinces;
    private OfflineMapListAdapter adapter;

    /**
     * Province pinyin to that province's cities; the adapter looks up child rows by the group's
     * pinyin, so every province in provinces needs an entry.
     */
    private HashMap<String, ArrayList<OfflineMapCity>> citys = new HashMap<String, ArrayList<OfflineMapCity>>();
    /**
     * Registered with OfflineMapHelper while resumed; only REFRESH_DATA_SIGN is handled, other
     * message codes are ignored.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_DATA_SIGN:
                    initOffLineMap();
                    break;

                }
            }
        
    };
    

	@Override
	protected void onResume() {
		super.onResume();
		// Hooks this screen into the helper's download callbacks each time it comes to the front.
		OfflineMapHelper.getInstance().setLoadHandler(mHandler);
	}

    
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Clearing the field and then passing it unregisters this screen from the helper.
		 mHandler = null;
		OfflineMapHelper.getInstance().setLoadHandler(mHandler);
	}



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configMap();
        setContentView(R.layout.compere_list_map_v);
    }

    /**
     * 配置离线地图
     */
    public void configMap(){
    }


    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("城市列表");
        navRightBtn.setVisibility(View.GONE);
        initOffLineMap();
    }

   
    
    /**
     * Runs from initData and from the refresh message; each run re-reads the manager, overwrites
     * map entries by pinyin and replaces the adapter, which also resets expanded groups.
     */
    private void initOffLineMap(){
        offlineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
        provinces = offlineMapManager.getOfflineMapProvinceList();

        // An existing key is replaced, so repeated runs keep one entry per pinyin.
        for (OfflineMapProvince province : provinces) {

            ArrayList<OfflineMapCity> curCitys = province.getCityList();

            citys.put(province.getPinyin(), curCitys);

        }

        // Shows the list and hides the loading spinner once the data is in place.
        ViewUtils.setGone(false, compereEbLv);
        ViewUtils.setGone(true, loadingProBar);

        adapter = new OfflineMapListAdapter();
        compereEbLv.setAdapter(adapter);

    }
    /**
     * Starts a download only if no city of that name is already in the manager's downloading list,
     * so repeated taps do not queue it twice.
     */
    private void  beginaDownload(String cityName){
        boolean isLoaded=false;
        List<OfflineMapCity> loadingCitys = offlineMapManager.getDownloadingCityList();
        for(OfflineMapCity city:loadingCitys){
            if(city.getCity().equals(cityName)){
                isLoaded=true;
                break;
            }
        }
        if(!isLoaded){
            downloadMap(cityName);
        }
    }
    /**
     * Used when Wi-Fi is off; confirming goes through beginaDownload, so the duplicate check still
     * applies.
     */
    private void showWifiDialog(final String cityName){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.dialog_info_fm_tag_iswifi);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                beginaDownload(cityName);
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false).create().show();
    }
    /**
     * A false return or an exception from the manager shows a failure toast and stays here.
     */
    private void downloadMap(String city) {
        try {
            if (!offlineMapManager.downloadByCityName(city)) {
                ToastFactory.toast(OfflineMapCityList.this, "下载离线地图数据失败", "error");
            } else {
                ToastFactory.toast(this, "开始下载离线地图数据", "info");
                // After a successful start the user is taken to the cached list, where progress is
                // shown.
                Intent intent = new Intent(this, CachedMapCityList.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();

            ToastFactory.toast(this, "开启下载失败，请检查网络是否开启！", "info");
        }
    }
    /**
     * Groups are provinces and children are their cities, looked up through citys by the group's
     * pinyin.
     */
    public class OfflineMapListAdapter extends BaseExpandableListAdapter {

        private ViewHolder itemHolder;

        @Override
        public int getGroupCount() {
            return provinces.size();
        }

        /**
         * Child counts come from the citys map, not from the province object.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            String provinceName = provinces.get(groupPosition).getPinyin();
            return citys.get(provinceName).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return provinces.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            String provinceName = provinces.get(groupPosition).getPinyin();
            return citys.get(provinceName).get(childPosition);

        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            // Group rows are inflated anew on each call; convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.compere_group_map_item, null);
            TextView title = (TextView) view.findViewById(R.id.cgi_title_tv);
            title.setText(new StringBuilder(String.valueOf(provinces.get(groupPosition).getProvinceName()))
                    .toString());
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {

            // Child rows are recycled, so the state label and its listener are set on every call.
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.eb_offline_map_lv_item_v, null);
                itemHolder = new ViewHolder();
                view.setTag(itemHolder);
                itemHolder.cityNameTv = (TextView) view.findViewById(R.id.eoml_name_tv);
                itemHolder.sizeTv = (TextView) view.findViewById(R.id.eoml_size_tv);
                itemHolder.stateTv = (TextView) view.findViewById(R.id.eoml_state_tv);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }

            String provinceName = provinces.get(groupPosition).getPinyin();
            final OfflineMapCity city = citys.get(provinceName).get(childPosition);
            if (city != null) {

                itemHolder.cityNameTv.setText(new StringBuilder(String.valueOf(city.getCity())).toString());
                itemHolder.sizeTv.setText("  (" + StringUtil.byte2Mb(city.getSize()) + " )");
                // A city counts as downloaded when it finished or has any progress; a city at 1%
                // shows the downloaded label and takes no tap.
                if (city.getState() == OfflineMapStatus.SUCCESS
                        || city.getcompleteCode() > 0) {
                    itemHolder.stateTv.setText("已下载");
                    // 复用的视图可能还带着其它城市的下载监听
                    itemHolder.stateTv.setOnClickListener(null);
                } else {
                    itemHolder.stateTv.setText("下载");
                    // Each tap reads the city captured for this row; on Wi-Fi the download starts
                    // right away, otherwise a dialog asks first.
                    itemHolder.stateTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.e(TAG, "---------开始下载-------" + city.getCity() + city.toString());
                            Log.e(TAG, "-----city.getState():" + city.getState());

                            if (NetUtil.checkIsWifiActive(OfflineMapCityList.this)) {
                                beginaDownload(city.getCity());
                            } else {
                                showWifiDialog(city.getCity());
                            }

                        }
                    });

                }
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }

        private class ViewHolder {
            TextView cityNameTv;
            TextView sizeTv;
            TextView stateTv;
        }
    }


}
