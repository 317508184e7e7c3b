/*
 * Runs the first step of quick registration, where the user enters a phone number and requests a
 * verification code. The "next" button in the navigation bar starts disabled and is enabled by a
 * TextWatcher whenever the field is not empty. Tapping it checks the number and the network
 * connection, then POSTs the trimmed number while a loading dialog is shown. Both the success and
 * error callbacks dismiss that dialog. On state 200 the flow moves to VerificationCode with the
 * phone number and closes this screen by its tag. Otherwise the server message appears in a dialog
 * that offers to call support, or a toast appears when there is no message. A text link switches
 * to the full Register screen instead.
 */
package com.fm1031.app.v3.quickregiste;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.member.Register;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.HashMap;

public class QuickRegiste extends APubActivity {
      public static final String TAG = "QuickRegiste";
      @ViewInject(id = R.id.fpw_user_name_telephoneNumber_right_et)
      EditText telephoneNumberEt;
      @ViewInject(id = R.id.regist_tv)
      TextView registTv;
      @ViewInject(id = R.id.hint)
      TextView hint;

      /**
       * Created in initData, so a request can only be sent after initData has run. It is shown
       * just before the request and dismissed in both callbacks.
       */
      private LoadingDialog loadingDialog;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.find_pwd_right_v);
      }

      @Override
      public void initListener() {
            super.initListener();
            registTv.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        // Opens the full registration screen and closes this one through BaseApp
                        // by its tag.
                        Intent intent  = new Intent(QuickRegiste.this,Register.class);
                        startActivity(intent);
                        BaseApp.exitActivity(TAG);

                  }
            });
      }

      @Override
      public void initData() {
            super.initData();
            navTitleTv.setText("快速注册");

            // A resource id of 0 removes the button's background, so the "next" text alone is
            // shown.
            navRightBtn.setBackgroundResource(0);

            navRightBtn.setText("下一步");

            // Shows the link to full registration and hides the hint view.
            registTv.setVisibility(View.VISIBLE);
            hint.setVisibility(View.GONE);

            loadingDialog = new LoadingDialog(this);
            ViewUtils.showKeyboard(telephoneNumberEt);

            // Starts disabled because the field is empty at this point; the watcher toggles it
            // from here on.
            ViewUtils.setNavRightFontBtnUnable(navRightBtn);
            telephoneNumberEt.addTextChangedListener(watcher);



      }

      @Override
      protected void rightBtnClick(View v) {
            doMoblicChecktheUser();

      }
      TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                  // Reads the whole field rather than the change arguments, so any non-empty text,
                  // even spaces, enables the button; clearing the field disables it again.
                  if("".equals(telephoneNumberEt.getText().toString()))
                        ViewUtils.setNavRightFontBtnUnable(navRightBtn);
                  else
                        ViewUtils.setNavRightFontBtnAble(navRightBtn);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
      };



      private void doMoblicChecktheUser() {
            // Short-circuit order: the network check runs only after the number passes validation,
            // and no request is sent unless both pass.
            if (phoneNumValidate() && NetUtil.isConnected(this, null)) {
                  HashMap<String, String> params = AHttpParams.getInstance();
                  params.put("mobile",telephoneNumberEt.getText().toString().trim());

                  loadingDialog.setLoadText("正在核对手机号");
                  loadingDialog.show();

                  // 1 = POST
                  getDataResponse = new GsonRequest<>(
                          1,
                          "http://api.example:81/v31/User/SendCode",
                          new TypeToken<JsonHolder<String>>() {
                          },

                          new Response.Listener<JsonHolder<String>>() {
                                @Override
                                public void onResponse(
                                        JsonHolder<String> response) {
                                      loadingDialog.dismiss();
                                      // Success requires a non-null response with state 200. A
                                      // null response or any other state shows the server's msg if
                                      // it has one, and otherwise a generic data-error toast.
                                      if (response != null && response.state==200) {
                                            Intent it = new Intent(QuickRegiste.this,VerificationCode.class);
                                            it.putExtra("phone", telephoneNumberEt.getText().toString());
                                            startActivity(it);
                                            // This screen closes only on success; on failure it
                                            // stays open so the user can edit the number and try
                                            // again.
                                            BaseApp.exitActivity(TAG);
                                      }else if(response != null && !StringUtil.empty(response.msg)){
                                            tagDialog(response.msg);
                                      }
                                      else {
                                            ToastFactory.toast(QuickRegiste.this,
                                                    "数据异常", "error");
                                      }
                                }
                          },

                          new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                      // Transport or parse failures also dismiss the loading
                                      // dialog first, so it never stays on screen after a reply.
                                      loadingDialog.dismiss();
                                      ToastFactory.toast(QuickRegiste.this,
                                              R.string.net_data_error, "error");
                                }
                          }, params);

                  getDataResponse.setTag(1001);
                  // With caching off, each tap sends a fresh request instead of reusing an earlier
                  // response.
                  getDataResponse.setShouldCache(false);
                  AHttp.getRequestQueue().add(getDataResponse);
            }
      }

      /**
       * Returns false with an "empty" toast for blank input. Otherwise it shows an error toast
       * when StringUtil.isMobile rejects the text and returns that same isMobile result, so the
       * toast and the return value always agree.
       */
      private boolean phoneNumValidate() {
            boolean validate = false;
            String phoneString = telephoneNumberEt.getText().toString();

            if (StringUtil.empty(phoneString)) {
                  ToastFactory.toast(this, R.string.om_toast_tel_null, "info", false);
            } else {
                  Log.d(TAG, "长度：" + phoneString.length());
                  if (!StringUtil.isMobile(phoneString)) {
                        ToastFactory.toast(this, R.string.om_toast_tel_error,
                                "error", false);
                  }
                  validate = StringUtil.isMobile(phoneString);
            }
            return validate;
      }

      /**
       * Shows the server's text in a confirm dialog. One listener only dismisses the dialog, and
       * the other starts a dial intent to the support line.
       */
      private void tagDialog(String tagStr) {
            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                  }
            };
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                        Intent it = IntentFactory.getDialIntent("400-000-0000");
                        startActivity(it);
                  }
            };
            DialogFactory.getConfirmDialog(this, "提示", tagStr, "拨打客服", "取消",
                    noListener, yesListener, true).show();
      }



      @Override
      public boolean filter() {
            return false;
      }

      @Override
      public void doPost() {

      }
}
