/*
 * Runs a registration screen that collects a user name, password, sex and city, then registers in
 * two requests. doPost runs filter, which fills uName and password from the inputs; only if that
 * passes does getRegistCode ask the server for a registration code. The code is decrypted with a
 * key made from the user name and handed through the Handler to doRegist, which posts the full
 * registration with that code as its token. On success the returned user is stored locally,
 * announced by broadcast and the screen is closed; on any failure in the first step registFailed
 * shows a message.
 */
package com.fm1031.app.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.MD5;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 注册
 */
public class Register extends APubActivity implements View.OnClickListener {
    public static final String TAG = "Register";
    RelativeLayout bodyV;
    RelativeLayout topV;
    RelativeLayout uNameV;
    TextView uNameTag;
    EditText uNameEt;

    RelativeLayout sexSelectBtn;
    TextView sexTag;
    TextView sexShowTv;

    RelativeLayout citySelectBtn;
    TextView cityTag;
    TextView cityShowTv;

    RelativeLayout pwdV;
    TextView pwdTag;
    EditText pwdEt;


    private String[] sexTypes;
    /**
     * Sex code sent to the server: "1" for the first dialog choice, "2" for any other; starts as
     * "1" to match curIndex 0.
     */
    private String sexStr = "1";
    private String uName;
    private String password;
    private String cityCode;
    /**
     * Decrypted registration code from getRegistCode, sent later as the token field of the
     * registration request.
     */
    private String registCode;
    private MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Request code for the city picker; onActivityResult reads a result only when it comes back
     * with this code.
     */
    private final static int REQUEST_CODE = 0;
    private static final int GETCODE_SUCCESS = 101;
    private static final int GETCODE_FAILED = 102;
    /**
     * Server error text kept for registFailed; set only when a failed code response carries a
     * non-empty message.
     */
    private String msg;
    /**
     * Index last chosen in the sex dialog, so the dialog reopens with that choice checked.
     */
    private int curIndex = 0;

    /**
     * Created on the main thread, so the code request's callbacks reach doRegist or registFailed
     * on that thread, where the views and progress dialog can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETCODE_SUCCESS:
                    doRegist();
                    break;
                case GETCODE_FAILED:
                    registFailed();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_v);
    }


    @Override
    public void initUi() {
        super.initUi();
        bodyV = (RelativeLayout) findViewById(R.id.body_rl);
        topV = (RelativeLayout) findViewById(R.id.rgv_head);

        uNameV = (RelativeLayout) findViewById(R.id.user_rl);
        uNameTag = (TextView) findViewById(R.id.reg_user_name_tag);
        uNameEt = (EditText) findViewById(R.id.reg_user_name_tv);

        sexSelectBtn = (RelativeLayout) findViewById(R.id.reg_select_sex_btn);
        sexTag = (TextView) findViewById(R.id.rg_sex_tag_tv);
        sexShowTv = (TextView) findViewById(R.id.reg_show_sex_tv);

        citySelectBtn = (RelativeLayout) findViewById(R.id.reg_select_city_btn);
        cityTag = (TextView) findViewById(R.id.rg_city_tag_tv);
        cityShowTv = (TextView) findViewById(R.id.reg_show_city_tv);

        pwdV = (RelativeLayout) findViewById(R.id.password_rl);
        pwdTag = (TextView) findViewById(R.id.reg_pwd_tag);
        pwdEt = (EditText) findViewById(R.id.reg_pwd_et);

        // Skin colours and drawables are looked up by name in another package only when a skin
        // package is set and differs from this app's own package; otherwise the layout's styling
        // stays.
        if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {

            bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
            topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
            uNameV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
            sexSelectBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "row_item_one_selector"));
            citySelectBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "row_item_one_selector"));
            pwdV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));

            int textColor = ReflectionUtil.color(this, skinPkgName, "v3_font_w_content");
            int tagColor = ReflectionUtil.color(this, skinPkgName, "v3_font_l_content");
            int hintColor = ReflectionUtil.color(this, skinPkgName, "v3_font_hint");

            uNameTag.setTextColor(tagColor);
            uNameEt.setTextColor(textColor);
            uNameEt.setHintTextColor(hintColor);

            sexTag.setTextColor(tagColor);
            sexShowTv.setTextColor(textColor);

            cityTag.setTextColor(tagColor);
            cityShowTv.setTextColor(textColor);

            pwdTag.setTextColor(tagColor);
            pwdEt.setTextColor(textColor);
            pwdEt.setHintTextColor(hintColor);

        }
    }

    @Override
    public void initListener() {
        super.initListener();
        citySelectBtn.setOnClickListener(this);
        sexSelectBtn.setOnClickListener(this);
    }

    /**
     * The navigation bar's right button is the submit action.
     */
    @Override
    protected void rightBtnClick(View v) {
        doPost();
    }

    @Override
    public void initData() {
        super.initData();
        // Labels for the sex dialog; indexes match those passed to its click listener.
        sexTypes = getResources().getStringArray(R.array.sex_type);
        navTitleTv.setText(R.string.reg_title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (requestCode == REQUEST_CODE) {
                // A null result, such as when the picker is left without a choice, leaves cityCode
                // null as set by selectCityListener, so filter will reject the form.
                if (data != null) {
                    String cityName = data.getStringExtra("city_name");
                    cityCode = data.getStringExtra("city_code");
                    cityShowTv.setText(cityName);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == citySelectBtn) {
            selectCityListener();
        } else if (v == sexSelectBtn) {
            selectSexListener();
        }
    }

    /**
     * 选择性别
     */
    public void selectSexListener() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sex);
        builder.setSingleChoiceItems(R.array.sex_type, curIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                curIndex = position;
                Log.i(TAG, curIndex + "");
                sexShowTv.setText(sexTypes[position] + "");
                // Maps the choice to a server code: position 0 gives "1", position 1 (or any later
                // one) gives "2".
                if (position == 0) {
                    sexStr = "1";
                } else {
                    sexStr = "2";
                }
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * 选择城市
     */
    public void selectCityListener() {
        // Cleared before opening the picker so a city must be picked again; if the picker returns
        // nothing, filter reports the city as missing.
        cityCode = null;
        cityShowTv.setFocusable(true);
        cityShowTv.setFocusableInTouchMode(true);
        cityShowTv.requestFocus();
        Intent intent = new Intent(this, CitySelect.class);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * 获取注册验证码
     */
    private void getRegistCode() {

        // Clears any cached user before a new account is requested.
        UserUtil.clearUserCache();

        postDataPgb.show();
        ViewUtils.setKeyboardVisible(uNameEt, false);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userName", uName);

        // 1 = POST
        NewGsonRequest<JsonHolder<String>> getRegistCode = new NewGsonRequest<>(
                1, "http://api.app.example:81/v32/User/getRegCode",
                new TypeToken<JsonHolder<String>>() {
                }, new Response.Listener<JsonHolder<String>>() {

            @Override
            public void onResponse(JsonHolder<String> response) {
                // Success needs state 200 and a non-empty data string; anything else routes to
                // GETCODE_FAILED.
                if (response != null && response.state == 200) {
                    if (!StringUtil.empty(response.data)) {
                        // The code arrives encrypted; the key is the lowercase MD5 of the same
                        // uName that was sent, so the name must not change between this request
                        // and doRegist.
                        registCode = AESHelper.getDecryptStr(MD5.getMD5Str(uName).toLowerCase(),
                                response.data);
                        handler.sendEmptyMessage(GETCODE_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(GETCODE_FAILED);
                    }
                } else {
                    // A null response, or one with an empty msg, leaves msg as it was, and
                    // registFailed then falls back to its default text.
                    if (response != null && !StringUtil.empty(response.msg)) {
                        msg = response.msg;
                    }
                    handler.sendEmptyMessage(GETCODE_FAILED);

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse errors carry no server message, so the last stored msg or the
                // default is shown.
                handler.sendEmptyMessage(GETCODE_FAILED);
            }

        }, params);

        // Caching is turned off so each attempt fetches a fresh code.
        getRegistCode.setShouldCache(false);
        AHttp.getRequestQueue().add(getRegistCode);

    }

    /**
     * Closes the progress dialog opened in getRegistCode and shows msg, or a default failure text
     * when msg is empty.
     */
    protected void registFailed() {
        postDataPgb.dismiss();
        if (StringUtil.empty(msg)) {
            msg = "注册失败";
        }
        ToastFactory.toast(this, msg, "failed");
    }

    /**
     * Reached only through GETCODE_SUCCESS, so uName, password, cityCode and registCode are all
     * set; the progress dialog is still showing and is closed by the response listener or
     * errorListener.
     */
    private void doRegist() {
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userName", uName);
        params.put("password", password);
        params.put("sex", sexStr);
        params.put("cityCode", cityCode);
        // Coordinates come from LocationUtil and are sent as decimal strings.
        params.put("resLatitude", String.valueOf(LocationUtil.getLatitude(this)));
        params.put("resLongitude", String.valueOf(LocationUtil.getLongitude(this)));
        params.put("origin", "1");
        params.put("deviceToken", BaseApp.mApp.udid);
        params.put("deviceNumber", UUIDHelper.create(this));
        params.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
        // The decrypted code from the first request ties this registration to that code request.
        params.put("token", registCode);

        Log.d(TAG, " 注册请求参数:" + params.keySet());

        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<User>>(1,
                "http://api.app.example:81/v32/User/register",
                new TypeToken<JsonHolder<User>>() {
                }, responseListener(), errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);

    }

    /**
     * Validation comes first because filter is what copies the trimmed name and password into the
     * fields the requests use.
     */
    @Override
    public void doPost() {
        if (filter()) {
            getRegistCode();
        }
    }

    private Response.Listener<JsonHolder<User>> responseListener() {
        return new Response.Listener<JsonHolder<User>>() {
            @Override
            public void onResponse(JsonHolder<User> response) {
                postDataPgb.dismiss();
                // A 200 state without user data is still treated as failure; the server message is
                // shown, or a stock failure string when it is blank.
                if (response.state != 200 || response.data == null) {
                    String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory
                            .toast(Register.this,
                                    msg, "failed", false);
                } else {
                    // Copies the returned user into the shared MobileUser singleton, which
                    // saveUser2Local and the broadcast below then read.
                    mobileUser.convertToThis(response.data);
                    ToastFactory.toast(Register.this, R.string.reg_success, "success", false);
                    saveUser2Local();
                    // Decrypts the returned token with the lowercase MD5 of the password, the same
                    // scheme as the registration code but keyed by password.
                    BaseApp.mApp.kv.put("short_dev_num", AESHelper.getDecryptStr(MD5.getMD5Str(password).toLowerCase(), mobileUser.token));
                    BaseApp.mApp.kv.put("s_token", mobileUser.shortDevNum);
                    BaseApp.mApp.kv.commit();
                    Intent intent = new Intent();
                    intent.setAction("com.fm1031.app.broadcast.UpdateUserBroadcast");
                    intent.putExtra("user", MobileUser.getInstance());
                    BaseApp.mApp.sendBroadcast(intent);
                    // Closes this screen by its TAG once the new user is saved and announced.
                    BaseApp.exitActivity(Register.TAG);
                }
            }
        };
    }

    /**
     * Writes the name, password and city code to the app key-value store, commits, then saves the
     * serialized user object.
     */
    private void saveUser2Local() {
        Log.d(TAG, "save userinof to local " + uName);
        BaseApp.mApp.kv.put("userName", uName);
        BaseApp.mApp.kv.put("password", password);
        if (mobileUser != null)
            BaseApp.mApp.kv.put("city_code", mobileUser.cityCode);
        BaseApp.mApp.kv.commit();
        UserUtil.saveUserSerializableStr(mobileUser);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own toast; only
     * when all pass does it return true.
     */
    @Override
    public boolean filter() {
        boolean ok = false;
        if (TextUtils.isEmpty(uNameEt.getText())) {
            ToastFactory.toast(this, R.string.user_not_null, "error");
        } else {
            // The name is stored trimmed, so leading or trailing spaces never reach the server or
            // the decryption key.
            uName = uNameEt.getText().toString().trim();
            if (!StringUtil.isEnorCh(uName)) {
                ToastFactory
                        .toast(this, R.string.reg_uname_tag,
                                "error");
            } else {
                // Length comes from StringUtil.strLength, not String.length, and must be 4 to 20
                // inclusive; "abc" fails with 3.
                int peNameLen = StringUtil.strLength(uName);
                // A name that is exactly 11 long and passes isMobile is rejected, so a phone
                // number can't be used as a user name.
                if (peNameLen < 4 || peNameLen > 20) {
                    ToastFactory.toast(this,
                            R.string.reg_uname_length_tag,
                            "error");
                } else if (peNameLen == 11 && StringUtil.isMobile(uName)) {
                    ToastFactory.toast(this, R.string.reg_uname_is_mobile_tag,
                            "error");
                } else if (TextUtils.isEmpty(pwdEt.getText())) {
                    ToastFactory.toast(this, R.string.login_pwd_null_tag,
                            "error");
                } else {
                    // Password is trimmed before its length check, which allows 6 to 16
                    // characters; "12345" is rejected, "123456" passes.
                    password = pwdEt.getText().toString().trim();
                    int pwdLen = password.length();
                    if (pwdLen < 6 || pwdLen > 16) {
                        ToastFactory.toast(this,
                                R.string.reg_pwd_length_tag, "error");
                    } else if (cityCode == null) {
                        ToastFactory.toast(this,
                                R.string.reg_city_null, "error");
                    } else {
                        // Reached only when the name, password and city are all valid; the sex
                        // always has a value from its default.
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

}
