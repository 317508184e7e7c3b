/*
 * Final step of a password reset. The caller passes the phone number as the "mobile" intent extra,
 * and the user types the new password twice. The nav bar's right button validates the input, then
 * posts mobile and password. On a response with state 200, the encrypted password is saved under
 * "password" in KV, Login is started and this screen closes through BaseApp.exitActivity. A failed
 * state or network error only shows a toast and leaves the screen open for another try.
 */
package com.fm1031.app.v3.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class ReSetPwd extends APubActivity {

    public static final String TAG = "ReSetPwd";
    @ViewInject(id = R.id.set_my_new_pwd_et)
    EditText newPwdEt;
    @ViewInject(id = R.id.set_mypsw_confirm_et)
    EditText confirmPwdEt;

    private KV kv;

    /**
     * Read from the intent in initData. getStringExtra gives null when the extra is absent, and
     * that value is sent as is.
     */
    private String mobile;
    private String pwdStr;
    private String pwdConfirmStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_my_pwd_v);
    }

    public void initData() {
        super.initData();
        navTitleTv.setText("重置密码");
        // Clears the button's background so it shows only the "完成" text.
        navRightBtn.setBackgroundResource(0);
        navRightBtn.setText("完成");
        // getDimension returns pixels, hence COMPLEX_UNIT_PX; a scaled unit would resize it a
        // second time.
        navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
        kv = new KV(this);
        mobile = getIntent().getStringExtra("mobile");
    }

    protected void rightBtnClick(View v) {
        resetPwdBtnListener();
    }

    private void resetPwdBtnListener() {
        if (validate()) {
            doResetPwd();
        }
    }


    @Override
    public void doPost() {

    }

    private void doResetPwd() {

        // When offline, nothing is sent and no progress dialog appears.
        if (NetUtil.isConnected(this, null)) {
            HashMap<String, String> params = AHttpParams.getInstance();
            params.put("mobile", mobile);
            // The server receives the raw typed text; only the copy kept in KV is passed through
            // UserUtil.encryptPwd.
            params.put("password", newPwdEt.getText() + "");

            Log.e(TAG, "重设密码参数：" + mobile);

            String url = "http://api.appserver.example:81/v32/ForgetPass/ModifyPass";

            postDataPgb.show();
            // The TypeToken tells the request to parse the reply into JsonHolder<String>, whose
            // state field decides success below.
            getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, url, new TypeToken<JsonHolder<String>>() {
            }, new Response.Listener<JsonHolder<String>>() {
                @Override
                public void onResponse(JsonHolder<String> response) {
                    postDataPgb.dismiss();
                    // Only state 200 counts as success; a null response or any other state shows
                    // the failure toast.
                    if (response != null && response.state == 200) {
                        // Read again from the field when the response arrives, not from pwdStr.
                        String pwd = UserUtil.encryptPwd(newPwdEt.getText().toString());
                        kv.put("password", pwd);
                        kv.commit();
                        ToastFactory.toast(ReSetPwd.this, "修改成功", "success");

                        Intent it = new Intent(ReSetPwd.this, Login.class);
                        startActivity(it);
                        BaseApp.exitActivity("ReSetPwd");

                    } else {
                        ToastFactory.toast(ReSetPwd.this, "修改失败", "error");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    postDataPgb.dismiss();
                    ToastFactory.toast(ReSetPwd.this, R.string.net_busy, "error");
                }
            }, params);
            // Caching is off so a repeated submit reaches the server. The tag 1001 identifies this
            // request in the shared queue.
            getDataResponse.setShouldCache(false);
            getDataResponse.setTag(1001);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }

    /**
     * Checks run in order: both fields filled, then equal, then a length of 6 to 16 as counted by
     * StringUtil.strLength. Only the first failure shows a toast. Example: "abc12" twice fails on
     * length; "abc123" against "abc124" fails as a mismatch before length is checked.
     */
    private boolean validate() {
        boolean status = false;
        boolean isPwdLeng = false;
        if (TextUtils.isEmpty(confirmPwdEt.getText())
                || TextUtils.isEmpty(newPwdEt.getText())) {
            ToastFactory.toast(this, "密码不能为空", "error");
            return status;
        }

        // Set only after the empty check passes.
        pwdStr = newPwdEt.getText().toString();
        pwdConfirmStr = confirmPwdEt.getText().toString();

        int pwdLen = StringUtil.strLength(pwdStr);

        //密码不一致
        if (!pwdStr.equals(pwdConfirmStr)) {
            ToastFactory.toast(this, R.string.rsp_pwd_error, "error");
            return status;
        }

        //判断密码长度
        if ((pwdLen >= 6 && pwdLen <= 16)) {
            isPwdLeng = true;
        } else {
            ToastFactory.toast(this, R.string.reg_pwd_length_tag, "error");
        }

        if (isPwdLeng) {
            status = true;
        }
        return status;
    }

    @Override
    public boolean filter() {
        return false;
    }

}
