/*
 * Shows a grid of extra actions from the shared CityConstant.moreActions list and opens the screen
 * each one names. A tap must first pass ableDoAction, which rejects unusable actions with a
 * dialog, requires login where the action needs it and checks the network. The action's className
 * then picks a branch: an annual-check web page, a claim screen that may switch to another class,
 * a highway-condition page with share data, a Wi-Fi check for Object.class, or a plain start
 * through doAction. The adapter and the click listener index the same list by position, and skin
 * colors come from another package when skinPkgName names one.
 */
package com.fm1031.app.v3.discover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.model.DiscoverAction;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.DialogHelper;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.cityfreecar.CityFreeCarMain;
import com.fm1031.app.v3.discover.cityfreecar.ClaimActivity;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.YearInspectionWeb;
import com.fm1031.app.widget.BadgeView;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.zm.telbefen.annotation.view.ViewInject;

import java.util.HashMap;
import java.util.List;

public class DiscoverMore extends MyActivity {

    public static final String TAG = "DiscoverMore";
    View bodyV;
    View topV;

    /**
     * Read in the constructor; its id becomes the uid of the highway share link.
     */
    private MobileUser mobileUser;
    @ViewInject(id = R.id.gridview)
    GridView gridView;
    private DiscoverItemAdapter mAdapter;

    public DiscoverMore() {
        mobileUser = MobileUser.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover_more_v);

    }

    @Override
    public void initUi() {
        super.initUi();
        bodyV = findViewById(R.id.body_v);
        topV = findViewById(R.id.top_v);


        //设置皮肤
        if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
            topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
            bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
        }

        navTitleTv.setText("更多");

        navRightBtn.setVisibility(View.GONE);
    }


    @Override
    public void initData() {
        super.initData();
        // The adapter wraps CityConstant.moreActions itself, so grid positions match that list's
        // indices.
        mAdapter = new DiscoverItemAdapter(this, R.layout.discover_item_v, com.fm1031.app.config.CityConstant.moreActions);

        gridView.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        super.initListener();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long l) {

                // Same list as the adapter, so position maps straight to the tapped action.
                DiscoverAction action = com.fm1031.app.config.CityConstant.moreActions.get(position);
                if (ableDoAction(action)) {

                    // 年检缴费特殊处理
                    if (action.className == YearInspectionWeb.class) {
                        Intent intent = new Intent(DiscoverMore.this, action.className);

                        intent.putExtra("cur_url", "http://api.app.example:81/v32/Driver/AnnualCheckDetail");
                        intent.putExtra("cur_title", getResources().getString(R.string.year_inspection_title));

                        HashMap<String, String> urlParams = AHttpParams.getInstance();
                        urlParams.put("id", "0");
                        if (UserUtil.isUserLogin()) {
                            urlParams.put("uid", MobileUser.getInstance().id + "");
                        } else {
                            urlParams.put("uid", 0 + "");
                        }

                        startActivity(intent);
                        return;

                    } else if (action.className == ClaimActivity.class) {
                        // A missing key counts as claimed; when false, className is rewritten on
                        // the shared action, so later taps go straight to CityFreeCarMain without
                        // reading the flag again.
                        boolean isClaimed = BaseApp.mApp.kv.getBoolean("is_free_car_claimed", true);
                        if (!isClaimed) {
                            action.className = CityFreeCarMain.class;
                        }
                        if (!action.needLogin || UserUtil.isUserLogin(DiscoverMore.this)) {
                            doAction(action, view);
                        }
                    } else if (action.className == AdWebDetail.class) {

                        Intent it = new Intent(DiscoverMore.this, AdWebDetail.class);
                        ShareModel shareInfo = new ShareModel();

                        shareInfo.dialogTitle = getString(R.string.dialogTitle);
                        shareInfo.content = getString(R.string.high_speed_rout_state_content);
                        HashMap<String, String> params = AHttpParams.getInstance();
                        params.put("id", "0");
                        if (UserUtil.isUserLogin()) {
                            params.put("uid", mobileUser.id + "");
                        } else {
                            params.put("uid", 0 + "");
                        }

                        // The share link carries id 0 and the user's id, or uid 0 when logged out;
                        // shareStr is the content text followed by that link.
                        shareInfo.url = UrlProduce.getUrl("http://api.app.example:81/v32/Freeway/conditionShare", params);
                        shareInfo.shareStr = shareInfo.content + shareInfo.url;
                        shareInfo.title = getString(R.string.high_speed_rout_state_title);
                        shareInfo.type = ShareHelper.ShareType.SHARE_URL;
                        it.putExtra("shareModel", shareInfo);

                        HashMap<String, String> params1 = AHttpParams.getInstance();
                        // The page URL is built from a fresh set of common parameters only,
                        // without the id and uid used for sharing.
                        it.putExtra("cur_url", UrlProduce.getUrl("http://api.app.example:81/v32/Freeway/condition", params1));
                        it.putExtra("title", "高速路况");
                        startActivity(it);
                    } else if (action.className == Object.class) {
                        if (NetUtil.checkIsWifiActive(DiscoverMore.this)) {
                            DialogHelper.getFm(DiscoverMore.this);
                        } else {
                            DialogHelper.showWifiDialog(DiscoverMore.this);
                        }
                    } else {
                        doAction(action, view);
                    }
                }
            }
        });
    }

    private void noDredgeHint() {
        new AlertDialog.Builder(this).setTitle("该地区暂未开通").setPositiveButton("确定", null).show();
    }


    //有些功能模块需要提前检查，如是否开通等

    private boolean ableDoAction(DiscoverAction action) {
        // Stays false unless the action is usable, login is satisfied and the network is up; only
        // the unusable and offline cases show a message from here.
        boolean isAble = false;
        if (!action.usable) {
            noDredgeHint();
        } else {
            if (!action.needLogin || UserUtil.isUserLogin(this)) {

                if (!NetUtil.isConnected(this)) {
                    ToastFactory.toast(this, R.string.net_error, "error");
                } else {
                    isAble = true;
                }
            }
        }
        return isAble;
    }

    private void doAction(DiscoverAction action, View view) {
        // The tag is the ViewHolder set by the adapter; a visible badge is hidden before the
        // action's screen starts.
        DiscoverItemAdapter.ViewHolder vh = (DiscoverItemAdapter.ViewHolder) view.getTag();
        if (vh != null && vh.badgeView != null && vh.badgeView.isShown()) {
            vh.badgeView.hide();
        }
        Intent intent = new Intent(this, action.className);
        startActivity(intent);
    }

    public class DiscoverItemAdapter extends ArrayAdapter<DiscoverAction> {


        /**
         * Layout id kept so getView can inflate the same row layout the constructor was given.
         */
        private int resourceId;

        public DiscoverItemAdapter(Context context, int resource, List<DiscoverAction> objects) {
            super(context, resource, objects);
            this.resourceId = resource;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            ViewHolder itemHolder;
            if (v == null) {
                v = getLayoutInflater().inflate(resourceId, null);

                itemHolder = new ViewHolder();
                v.setTag(itemHolder);
                itemHolder.imageCover = (ImageView) v.findViewById(R.id.action_cover_iv);

                itemHolder.txtName = (TextView) v.findViewById(R.id.action_name_tv);

                // 设置皮肤
                if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
                    // Skin text color is set once when a row is created; recycled rows keep it.
                    itemHolder.txtName.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_w_content"));
                }

            } else {
                itemHolder = (ViewHolder) v.getTag();
            }

            final DiscoverAction action = getItem(position);
            if (action != null) {

                // Icon and name are rebound on every call because rows are recycled across
                // positions.
                itemHolder.imageCover.setImageResource(action.resourceId);
                itemHolder.txtName.setText(action.actionName);

                // badgeView is never bound to a view here
                if (action.hasNew && itemHolder.badgeView != null) {
                    itemHolder.badgeView.show();
                }
            }

            return v;
        }

        public class ViewHolder {
            ImageView imageCover;
            TextView txtName;
            BadgeView badgeView;
        }
    }
}
