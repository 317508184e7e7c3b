/*
 * Shows the member's profile header and a set of entry rows inside a MainActivity host, and routes
 * each tap to the matching screen. Views are bound through @ViewInject, whose click attribute
 * sends taps to btnClick, which tells the views apart by reference identity. The display options
 * built in doBeforSetUI are used later, when onResume loads the avatar. Each onResume rereads the
 * fields of the MobileUser held since construction and a freshly fetched RedHint, so the header
 * and hint dots reflect changes made on other screens. It then asks the parent MainActivity to
 * refresh its own hints. The back key is handled by a double-press exit helper.
 */
package com.fm1031.app.v3.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.activity.CardPackageMain;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.member.MyPersonInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.DisplayHelp;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.setting.Setting;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.widget.CircleImageView;
import com.fm1031.app.widget.MemberLevelView;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.annotation.view.ViewInject;

import java.util.HashMap;

public class MyCenter extends MyActivity {
      public static final String TAG = "MyCenter";

      /**
       * Loader used by onResume to fetch the avatar thumbnail into userHead.
       */
      protected ImageLoader imageLoader = ImageLoader.getInstance();
      /**
       * Built once in doBeforSetUI with default_car as the logo drawable; onResume passes it to
       * every avatar load.
       */
      private DisplayImageOptions options;

      /**
       * Each view with click = "btnClick" has its taps routed to btnClick. That method compares
       * the view against these fields, so a tapped view that no branch names does nothing.
       */
      @ViewInject(click = "btnClick", id = R.id.user_head_rl)
      private RelativeLayout backGroudIv;

      @ViewInject(click = "btnClick", id = R.id.user_avatar)
      private CircleImageView userHead;

      @ViewInject(click = "btnClick", id = R.id.user_name)
      private TextView newUserName;

      @ViewInject(click = "btnClick", id = R.id.mpi_user_level_v)
      private MemberLevelView userLevel;

      @ViewInject(click = "btnClick", id = R.id.info_change_btn)
      private ImageButton changeInfoIb;

      @ViewInject(click = "btnClick", id = R.id.mcv_illegal_tv)
      private TextView myIllegalBtn;

      @ViewInject(click = "btnClick", id = R.id.mcv_vipgoods_divider_iv)
      private ImageView myGoodDivider;
      @ViewInject(click = "btnClick", id = R.id.mcv_vipgoods_rl)
      private RelativeLayout myGoodsBtn;
      @ViewInject(click = "btnClick", id = R.id.mcv_vipgoods_tv)
      private TextView myGoodsTv;

      @ViewInject(click = "btnClick", id = R.id.mcv_vipgoods_tag_tv)
      private TextView myGoodsTagTv;

      @ViewInject(click = "btnClick", id = R.id.mcv_share_tv)
      private TextView shareBtn;

      /**
       * 我的卡包
       */
      @ViewInject(click = "btnClick", id = R.id.mcv_vipcard_ll)
      private LinearLayout myVipCardBtn;

      /**
       * 我的卡券名字
       */
      @ViewInject(id = R.id.mcv_vip_tag_tv)
      private TextView myVipCardNameTv;

      /**
       * 设置
       */
      @ViewInject(click = "btnClick", id = R.id.mcv_setting_rl)
      private RelativeLayout settingBtn;

      /**
       * 设置
       */
      @ViewInject(click = "btnClick", id = R.id.mcv_setting_tv)
      private TextView settingTv;
      /**
       * 设置右上角红点提示
       */
      @ViewInject(id = R.id.mcv_setting_tag_tv )
      private TextView settingBtnTagTv;
      /**
       * 红点提示对象
       * */
      private RedHint redHint;



      /**
       * Obtained once when the activity is created; onResume reads its fields on every run instead
       * of copying them, so the header follows whatever the object holds at that moment.
       */
      private MobileUser user = MobileUser.getInstance();

      private LinearLayout bodyV;

      private RelativeLayout topV, userInfoV;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.my_center_v);
      }

      @Override
      public void doBeforSetUI() {
            // Must run before onResume's first avatar load, which reads options.
            options = DisplayHelp.getLogoDisplay(R.drawable.default_car, true);
      }

      @Override
      public void initUi() {
            super.initUi();
            String packageName = BaseApp.mApp.themePackageName;
            bodyV = (LinearLayout) findViewById(R.id.mcv_mc_ll);
            topV = (RelativeLayout) findViewById(R.id.telbefen_head_container);
            userInfoV = (RelativeLayout) findViewById(R.id.user_info_nav_rl);
      }

      /**
       * Looks up a drawable named row_item_one_selector in the given skin package through
       * ReflectionUtil and sets it as the view's background.
       */
      private void setSelector(View v, String skinPkgName) {
            v.setBackgroundDrawable(ReflectionUtil.drawable(this,
                    skinPkgName,
                    "row_item_one_selector"));
      }

      @Override
      public void initListener() {

            super.initListener();
      }

      /**
       * Shows the goods tag when RedHint reports new goods and hides it otherwise. onResume calls
       * it only for a logged-in user, so after logout the tag keeps whatever visibility it last
       * had.
       */
      private void markNewGoodRedHint(){
            if(redHint.isMyGoodShow){
                  myGoodsTagTv.setVisibility(View.VISIBLE);
            }else{
                  myGoodsTagTv.setVisibility(View.GONE);
            }
      }

      /**
       * Same show or hide rule for the settings dot, driven by isUpdateShow; onResume calls it
       * whether or not a user is logged in.
       */
      private void markUpdateRedHint(){
            if(redHint.isUpdateShow){
                  settingBtnTagTv.setVisibility(View.VISIBLE);
            }else{
                  settingBtnTagTv.setVisibility(View.GONE);
            }
      }

      @Override
      protected void onResume() {
            super.onResume();
            // Refetched before either mark method runs, because both read their flags from
            // redHint.
            redHint = RedHint.getInstance();
            if (UserUtil.isUserLogin()) {
                  Log.i(TAG, user.toString());
                  newUserName.setText(user.userName);

                  // The avatar is loaded only when a logo name is present; otherwise userHead
                  // keeps the image it already shows.
                  if(!StringUtil.empty(user.Brand_logo_name)){
                        imageLoader.displayImage(ImageHelper.getThumbImageUrl(user.Brand_logo_name), userHead, options);
                  }

                  // A null level leaves the level view as it was, rather than passing null to
                  // setLevel.
                  if (user.level != null) {
                        userLevel.setLevel(user.level);
                  }
                  // Only the string "1" picks the male icon. Any other value, including null,
                  // which "1".equals handles without throwing, shows the female icon at the right
                  // of the name.
                  if ("1".equals(user.sex)) {
                        newUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.comment_male, 0);
                  } else {
                        newUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.comment_femal, 0);
                  }

                  markNewGoodRedHint();
            } else {
                  // Logged-out state: a placeholder name, level "0000" and the default car image,
                  // so values from an earlier session don't linger.
                  newUserName.setText(R.string.my_user_name);
                  userLevel.setLevel("0000");
                  userHead.setImageResource(R.drawable.default_car);
            }

            // Runs in both branches. The parent is then cast to MainActivity, so this screen only
            // works when that activity hosts it.
            markUpdateRedHint();
            ((MainActivity)getParent()).initReadHint();
      }

      @Override
      public void initData() {
            super.initData();
            navTitleTv.setText("我");
            navLeftBtn.setVisibility(View.GONE);
            // The right navigation button shows the QR-code icon text; its tap opens the scanner
            // through rightBtnClick.
            navRightBtn.setText(R.string.ic_qcode);
            myVipCardNameTv.setText("我的卡券包");
      }

      @Override
      protected void rightBtnClick(View v) {
            Intent intent = new Intent(this, MipcaActivityCapture.class);
            startActivity(intent);
      }

      @Override
      public void btnClick(View v) {
            // The query goes to an in-app web page for three cities. SJZ gets one address, and
            // NAN_NING and WU_HAN share another. Every other city needs userLimitVertify to pass
            // before MyIllegalInfo opens.
            if (v == myIllegalBtn) {
                  if (BaseApp.city == AppConfig.CityName.SJZ
                          || BaseApp.city == AppConfig.CityName.NAN_NING
                          || BaseApp.city == AppConfig.CityName.WU_HAN) {
                        Intent intent = new Intent(this, AdWebDetail.class);
                        intent.putExtra("title", "违章查询");
                        if (BaseApp.city == AppConfig.CityName.SJZ) {
                              intent.putExtra("cur_url", "http://m.hbgajg.com/");
                        } else if (BaseApp.city == AppConfig.CityName.NAN_NING
                             || BaseApp.city == AppConfig.CityName.WU_HAN) {
                              intent.putExtra("cur_url","http://m.weizhang8.cn/");
                        }
                        // The web screen receives "from" = 4 together with the title and the page
                        // address.
                        intent.putExtra("from", 4);
                        startActivity(intent);
                  } else {
                        // When the check returns false, nothing is opened from this tap.
                        if (UserUtil.userLimitVertify(this)) {
                              Intent intent = new Intent(this, MyIllegalInfo.class);
                              startActivity(intent);
                        }
                  }

            } else if (v == settingBtn || v == settingTv) {
                  // Settings is the only destination here with no login check; a tap on either the
                  // row or its label opens it.
                  Intent intent = new Intent(this, Setting.class);
                  startActivity(intent);
            } else if (v == myVipCardBtn) {
                  // Card package, goods, profile and info editing each open only when
                  // UserUtil.isUserLogin(this) returns true.
                  if (UserUtil.isUserLogin(this)) {
                        Intent intent = new Intent(this, 					CardPackageMain.class);
                        startActivity(intent);
                  }
            } else if (v == myGoodsBtn || v == myGoodsTv || v == myGoodsTagTv) {
                  if (UserUtil.isUserLogin(this)) {
                        Intent intent = new Intent(this, GoodsList.class);
                        startActivity(intent);
                  }
            } else if (v == shareBtn) {
                  // Builds an invite link from fixed id "0" and the user id turned into a string.
                  // shareStr is title, " , ", content and url joined with no space before the url.
                  // For example, title "T" and content "C" with url "U" give "T , CU".
                  ShareModel shareInfo = new ShareModel();

                  HashMap<String, String> params = AHttpParams.getInstance();

                  params.put("id", "0");
                  params.put("uid", user.id+"");

                  shareInfo.url = UrlProduce.getUrl("http://share.example", params);

                  Log.i(TAG, shareInfo.url);


                  shareInfo.dialogTitle = "邀请好友赚金币";
                  shareInfo.title = getString(R.string.mycenter_share_btn_title);
                  shareInfo.content = getString(R.string.mycenter_share_btn_content);
                  shareInfo.type = ShareHelper.ShareType.SHARE_URL;

                  shareInfo.shareStr = shareInfo.title + " , "
                          + shareInfo.content + shareInfo.url;

                  ShareHelper.begin(this, shareInfo);
            } else if (v == newUserName || v == userHead
                    || v == userLevel || v == backGroudIv) {
                  if (UserUtil.isUserLogin(this)) {
                        // Any of the four header views (name, avatar, level or header background)
                        // opens LoveCar.
                        Intent intent = new Intent(this, LoveCar.class);
                        startActivity(intent);
                  }
            } else if (v == changeInfoIb) {
                  if (UserUtil.isUserLogin(this)) {
                        Intent intent = new Intent(this, MyPersonInfo.class);
                        startActivity(intent);
                  }
            }

      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
            // A back key-down starts the exit helper with a 2500 ms window and returns true, so
            // the base class never sees that event. Every other key goes to super, and its result
            // is returned.
            boolean back = true;
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                  ExitDoubleClick dob = ExitDoubleClick.getInstance(this);
                  dob.doDoubleClick(2500, null);// 2.5秒
            } else {
                  back = super.onKeyDown(keyCode, event);
            }
            return back;
      }
}
