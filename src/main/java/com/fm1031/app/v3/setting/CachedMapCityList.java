/*
 * Shows the offline map cities that are downloaded or still downloading, lets the user delete one,
 * and offers updates where a check finds a newer map. loadData fills the shared citys list from
 * the OfflineMapManager and starts a pool thread that asks the manager, city by city, whether an
 * update exists. Results come back to the UI through mHandler, which also receives download
 * progress from OfflineMapHelper while the screen is resumed. The adapter renders citys and
 * hasUpdate by index, so both lists must change together.
 */
package com.fm1031.app.v3.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.view.LoadingFooter;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.rout.OfflineMapHelper;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图列表
 */
public class CachedMapCityList extends AListActivity {

    public static final String TAG = CachedMapCityList.class.getSimpleName();
    /**
     * Message code the background update check sends when it finishes; the handler only redraws
     * the list for it.
     */
    public static final int REFRESH_DATA_UPDATE_SIGN = 101;

    private OfflineMapManager offlineMapManager;
    /**
     * Cities shown by the adapter, downloading ones first, then finished ones; rebuilt on each
     * loadData and shrunk by the delete dialog.
     */
    private List<OfflineMapCity> citys = new ArrayList<OfflineMapCity>();
    /**
     * Update flags read by the adapter at the same index as citys; replaced by a fresh all-false
     * list on each loadData.
     */
    private List<Boolean> hasUpdate = new ArrayList<Boolean>();

    /**
     * Runs on the main thread, so the adapter can be refreshed directly from both the background
     * check and OfflineMapHelper callbacks.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_DATA_UPDATE_SIGN:
                    mAdapter.notifyDataSetChanged();
                    break;
                // 离线地图下载状态更新
                case 102:

                    // Status message from OfflineMapHelper carrying a city name, a progress
                    // percentage and an OfflineMapStatus value.
                    OfflineMapHelper.MapLoadData mMapLoadData = (OfflineMapHelper.MapLoadData) msg.obj;

                    // When a city finishes on Wi-Fi, the first city still in the manager's
                    // downloading list is started, so queued cities download one after another
                    // without user action.
                    switch (mMapLoadData.status) {

                        // 下载完成
                        case OfflineMapStatus.SUCCESS:
                            if (NetUtil.checkIsWifiActive(CachedMapCityList.this)) {
                                offlineMapManager = OfflineMapHelper.getInstance()
                                        .getOfflineMapManager();
                                ArrayList<OfflineMapCity> loadingList = offlineMapManager
                                        .getDownloadingCityList();
                                if (loadingList != null && loadingList.size() > 0) {
                                    try {
                                        offlineMapManager.downloadByCityCode(loadingList.get(0)
                                                .getCode());
                                    } catch (AMapException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            break;
                    }

                    // Cities are matched by name; every entry with that name gets the new
                    // percentage and state, and an unmatched name changes nothing but still
                    // redraws.
                    for (OfflineMapCity city : citys) {
                        if (city.getCity().equals(mMapLoadData.cityName)) {
                            city.setCompleteCode(mMapLoadData.progress);
                            city.setState(mMapLoadData.status);
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_list_usual_v);
    }

    @Override
    public void doBeforSetUI() {
        super.doBeforSetUI();
        initOffLineMap();
    }

    @Override
    protected void setCurAdapter() {
        mAdapter = new CachedCityMapLvAdapter();
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("离线地图");
        navRightBtn.setVisibility(View.GONE);

    }

    @Override
    protected void loadData(int next) {
        // The page counter is pinned to 1 because the full list is read at once from the manager;
        // `next` is not used.
        mPage = 1;
        List<OfflineMapCity> loadedCitys = offlineMapManager.getDownloadOfflineMapCityList();
        List<OfflineMapCity> loadCitys = offlineMapManager.getDownloadingCityList();
        // Clearing first keeps a reload from appending the same cities twice.
        if (citys.size() > 0) {
            citys.clear();
        }
        citys.addAll(loadCitys);
        citys.addAll(loadedCitys);
        final int cityListSize = citys.size();
        // Snapshot of the list so the background loop walks a fixed set of cities even if citys is
        // cleared or shortened meanwhile.
        final List<OfflineMapCity> checkCitys = new ArrayList<OfflineMapCity>(citys);
        // A new list rather than clear(): the thread writes into the list it captured, so results
        // of an older check never land in the list of a newer load.
        hasUpdate = new ArrayList<Boolean>();
        final List<Boolean> checkUpdate = hasUpdate;
        for (int i = 0; i < cityListSize; i++) {
            hasUpdate.add(false);
        }
        mSwipeLayout.setRefreshing(false);
        mListView.setState(LoadingFooter.State.TheEnd);
        mAdapter.notifyDataSetChanged();
        // The list is shown at once with no update buttons; the per-city check runs off the main
        // thread because it asks the map manager, which may contact the server.
        MyThreadPool.createThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < cityListSize; i++) {
                    try {
                        String curCity = checkCitys.get(i).getCity();
                        // Only finished downloads are checked for updates; cities still
                        // downloading get no check.
                        if (checkCitys.get(i).getState() == OfflineMapStatus.SUCCESS) {
                            boolean isCurCityUpadate = offlineMapManager
                                    .updateOfflineCityByName(curCity);
                            checkUpdate.add(i, isCurCityUpadate);
                        }
                    } catch (AMapException e) {
                        checkUpdate.add(i, false);
                        e.printStackTrace();
                    }
                }
                // mHandler is set to null in onDestroy, so a check that ends after the screen is
                // gone drops its refresh.
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(REFRESH_DATA_UPDATE_SIGN);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume routes download progress (message 102) to this screen while it
        // is in front.
        OfflineMapHelper.getInstance().setLoadHandler(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null unregisters this screen from the helper, so no progress is posted after
        // destruction.
        mHandler = null;
        OfflineMapHelper.getInstance().setLoadHandler(mHandler);
    }

    /**
     * 初始化离线地图基础数据
     */
    private void initOffLineMap() {
        offlineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
    }

    @Override
    public void initListener() {
        super.initListener();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted by one, so row 0 never maps to a city; position 3
                // opens the dialog for citys.get(2). Rows past the end or without a city name are
                // ignored.
                if (position > 0 && citys.size() >= position
                        && !StringUtil.empty(citys.get(position - 1).getCity())) {
                    showDelDialog(position - 1);
                }

            }
        });
    }

    /**
     * Asks before updating while not on Wi-Fi; confirming runs updateMap, cancelling only closes
     * the dialog.
     */
    private void showWifiDialog(final String cityName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.dialog_info_fm_tag_iswifi);
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateMap(cityName);
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false).create().show();
    }

    /**
     * Takes an index into citys, not a list position; the list click handler passes position - 1,
     * the row's delete button its own position.
     */
    private void showDelDialog(final int position) {
        final OfflineMapCity curCity = citys.get(position);
        if (!StringUtil.empty(curCity.getCity())) {
            String city1 = curCity.getCity();
            final AlertDialog.Builder builder = new AlertDialog.Builder(CachedMapCityList.this);
            // The positive button is labelled cancel and only dismisses; the negative button
            // labelled confirm performs the deletion.
            builder.setMessage("你确定要将" + city1 + "的离线地图删除吗?").setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The map is removed from the manager, then the same index is dropped
                            // from citys and hasUpdate so the two lists stay aligned for the
                            // adapter.
                            offlineMapManager.remove(curCity.getCity());
                            citys.remove(position);
                            hasUpdate.remove(position);
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            // Deleting the city named by R.string.city_name stores the
                            // defaultMapDeleted flag in the app's key-value store and commits it.
                            if (curCity.getCity().equals(getString(R.string.city_name))) {
                                BaseApp.mApp.kv.put("defaultMapDeleted", true);
                                BaseApp.mApp.kv.commit();
                            }
                        }

                    }).setCancelable(false).create().show();

        }
    }

    /**
     * Asks the manager to update the named city and reports the result by toast; any exception is
     * reported as a network problem.
     */
    private void updateMap(String city) {

        try {
            if (!offlineMapManager.updateOfflineCityByName(city)) {
                ToastFactory.toast(this, "更新离线地图数据失败", "error");
            } else {
                ToastFactory.toast(this, "开始更新离线地图数据", "info");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastFactory.toast(this, "开启更新失败，请检查网络是否开启！", "info");
        }

    }

    /**
     * Renders one row per entry in citys, showing name, size, state text, a progress bar and the
     * delete and update buttons.
     */
    public class CachedCityMapLvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return citys.size();
        }

        @Override
        public Object getItem(int position) {
            return citys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder, so every view state must be set on each call:
         * the progress bar and update button are shown or hidden in both branches.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder itemHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.cached_map_city_list_item, null);
                itemHolder = new ViewHolder();
                view.setTag(itemHolder);
                itemHolder.loadPrs = (ProgressBar) view.findViewById(R.id.pro_bar);
                itemHolder.delBtn = (TextView) view.findViewById(R.id.cmv_city_del_tv);
                itemHolder.nameTv = (TextView) view.findViewById(R.id.cmv_city_name_tv);
                itemHolder.sizeTv = (TextView) view.findViewById(R.id.cmv_city_size_tv);
                itemHolder.infoTv = (TextView) view.findViewById(R.id.cmv_info_tv);
                itemHolder.updateBtn = (TextView) view.findViewById(R.id.cmv_city_update_tv);
            } else {
                itemHolder = (ViewHolder) view.getTag();
            }

            final int curPosition = position;

            final OfflineMapCity data = citys.get(position);
            if (data != null) {
                // States not listed here leave infoTv with whatever text the recycled row last
                // held.
                switch (data.getState()) {

                    case OfflineMapStatus.LOADING:

                        itemHolder.infoTv.setText("正在下载," + data.getcompleteCode() + "%");

                        break;
                    case OfflineMapStatus.UNZIP:
                        itemHolder.infoTv.setText("正在解压");
                        break;

                    case OfflineMapStatus.WAITING:
                        itemHolder.infoTv.setText("正在等待");
                        break;

                    case OfflineMapStatus.PAUSE:
                        itemHolder.infoTv.setText("暂停下载");
                        break;

                    case OfflineMapStatus.STOP:
                        itemHolder.infoTv.setText("停止下载");
                        break;

                    case OfflineMapStatus.SUCCESS:
                        itemHolder.infoTv.setText("下载成功");
                        break;

                    case OfflineMapStatus.ERROR:
                        itemHolder.infoTv.setText("下载错误");

                        break;
                }

                // The progress bar appears only while loading; with completeCode 42 it shows 42
                // and the text reads 42%.
                if (OfflineMapStatus.LOADING == data.getState()) {
                    itemHolder.loadPrs.setVisibility(View.VISIBLE);
                    itemHolder.loadPrs.setProgress(data.getcompleteCode());
                } else {
                    itemHolder.loadPrs.setVisibility(View.GONE);
                }

                itemHolder.nameTv.setText(new StringBuilder(String.valueOf(data.getCity())).toString());
                itemHolder.sizeTv.setText(new StringBuilder(String.valueOf(StringUtil.byte2Mb(data.getSize())))
                        .toString());

                // A fresh listener is bound on every call so a recycled row deletes the city it
                // currently shows.
                itemHolder.delBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDelDialog(curPosition);
                    }
                });

                // The size check covers the window before hasUpdate is filled for a new load; a
                // missing or false flag hides the update button. On Wi-Fi the update starts at
                // once, otherwise the Wi-Fi dialog asks first.
                if (hasUpdate != null && hasUpdate.size() > position) {
                    if (hasUpdate.get(position)) {
                        itemHolder.updateBtn.setVisibility(View.VISIBLE);
                        itemHolder.updateBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (NetUtil.checkIsWifiActive(CachedMapCityList.this)) {
                                    updateMap(data.getCity());
                                } else {
                                    showWifiDialog(data.getCity());
                                }
                            }
                        });
                    } else {
                        itemHolder.updateBtn.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.updateBtn.setVisibility(View.GONE);
                }

            }

            return view;
        }

        private class ViewHolder {
            ProgressBar loadPrs;
            TextView nameTv;
            TextView delBtn;
            TextView sizeTv;
            TextView infoTv;
            TextView updateBtn;
        }
    }

}
