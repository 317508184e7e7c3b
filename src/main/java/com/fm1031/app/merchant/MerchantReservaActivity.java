/*
 * Builds and submits a reservation at one merchant, whose id arrives as the "businessId" intent
 * extra. The form is prefilled from the MobileUser singleton, and the arrival time is picked
 * through a date dialog and then a time dialog. Both dialogs write into the shared Calendar c, and
 * setTime shows it in timeTv. The nav right button runs getDate, which validates the fields and
 * calls reservaInfo to POST them. responseListenerOrder then either opens MerchantOrderActivity or
 * shows the server's failure message.
 */
package com.fm1031.app.merchant;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.pay.ALiPayActivity;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MyDatePickerDialog;
import com.fm1031.app.widget.MyTimePickerDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MerchantReservaActivity extends MyActivity implements View.OnClickListener {

    public static final String TAG = MerchantReservaActivity.class.getSimpleName();
    private EditText carTypeEt;
    private EditText mobileEt;
    private TextView timeTv;
    private TextView vcoRb;
    private DatePickerDialog dpd;
    private TimePickerDialog tpd;
    private View timeV;
    private LinearLayout infoMe;
    private EditText content;
    private boolean isSelectedTime;

    MobileUser mobileUser = MobileUser.getInstance();
    private String cartypeStr;
    private String mobileStr;
    private String timeStr;
    private String contentStr;
    private String businessId;
    LoadingDialog postDataPgb;

    /**
     * type and callMe always change together in onClick: type true goes with callMe 1, and type
     * false with callMe 0; callMe is sent as "is_connect".
     */
    private boolean type = true;

    /**
     * Milliseconds (one minute) that a chosen time must lie beyond the current clock in
     * selectTime.
     */
    private long timeLimit = 60000;

    private int callMe = 1;
    private String codeNo;
    private String outTradeNo;

    /**
     * Starts at the current instant and is reused across picker openings, so each dialog reopens
     * at the last chosen date and time; onDateSet sets year, month and day, and onTimeSet sets
     * hour and minute.
     */
    Calendar c = Calendar.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_reserva);

    }

    @Override
    public void initUi() {
        super.initUi();
        navTitleTv.setText("预约");
        navRightBtn.setOnClickListener(this);
        timeV = findViewById(R.id.act_time_v);
        timeV.setOnClickListener(this);
        timeTv = (TextView) findViewById(R.id.act_time_tv);
        infoMe =(LinearLayout) findViewById(R.id.info_me);
        infoMe.setOnClickListener(this);
        vcoRb = (TextView) findViewById(R.id.vco_rb);
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        carTypeEt = (EditText) findViewById(R.id.car_type);
        content = (EditText) findViewById(R.id.content);

        // The mobile field is prefilled only when the stored number is non-empty, otherwise it is
        // left as the layout defines it.
        if (!StringUtil.emptyAll(mobileUser.mobile)){
            mobileEt.setText(mobileUser.mobile + "");
        }
        carTypeEt.setText(StringUtil.getRealStr(mobileUser.Brand_Series,""));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


        UserUtil.isUserLogin(this);
    }

    @Override
    protected void rightBtnClick(View v) {
        // The nav right button is the submit action: it validates the form and, if every check
        // passes, sends the request.
        getDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.act_time_v:
                selectDate();
                break;
            case R.id.info_me:
                // Each tap on info_me flips the contact choice and swaps the indicator drawable to
                // match, starting from the "yes" state.
                if (type){
                    type = false;
                    callMe = 0;
                    vcoRb.setBackgroundResource(R.drawable.reserva_no);
                }else{
                    type = true;
                    callMe = 1;
                    vcoRb.setBackgroundResource(R.drawable.reserva_yes);
                }
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        businessId = getIntent().getStringExtra("businessId");

        // Touching outside cannot dismiss the progress dialog, so it stays up while the request
        // runs; the success listener dismisses it when a response arrives.
        postDataPgb = new LoadingDialog(this);
        postDataPgb.setCanceledOnTouchOutside(false);
        postDataPgb.setLoadText(R.string.aheady_pbg_post_save);


    }

    public void reservaInfo(){
        // A new 12-character card_no and out_trade_no are generated on every submission, so a
        // retry after failure sends fresh values.
        codeNo = RandomUtils.getOutTradeNo(12);
        outTradeNo = ALiPayActivity.getOutTradeNo();
        postDataPgb.show();
        HashMap<String, String> params = AHttpParams.getInstance();

        params.put("userId", mobileUser.id + "");
        params.put("mobile", mobileStr+"");
        params.put("businessId", businessId+"");
        params.put("agreetime", timeStr+"");
        params.put("car_type", cartypeStr+"");
        params.put("content", contentStr+"");
        params.put("is_connect", callMe+"");
        params.put("card_no", codeNo + "");
        params.put("out_trade_no", outTradeNo + "");
        // If encryption throws, the "code" entry is simply missing and the request is still sent.
        try {
            params.put("code", AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), codeNo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the parameter names are logged, not their values.
        Log.d(TAG,"请求参数:"+params.keySet().toString());
        // method 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.reservation.example:81/v32/BusinessOrder/Appointment", new TypeToken<JsonHolder<String>>() {}, responseListenerOrder(), errorListener, params);
        // Caching is off so that every submission reaches the server instead of being answered
        // from a stored response.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }
    private Response.Listener<JsonHolder<String>> responseListenerOrder() {
        return new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                postDataPgb.dismiss();
                // State 200 means success; an empty msg falls back to the built-in text for
                // success here and to the qdh_pub_failed string for failure.
                if(200==(response.state)){

                    String s = StringUtil.emptyAll(response.msg)?"预约成功":response.msg;
                    ToastFactory.toast(MerchantReservaActivity.this,s,"success",false);
                    Intent intent = new Intent();
                    intent.setClass(MerchantReservaActivity.this,MerchantOrderActivity.class);
                    startActivity(intent);
                    // The order list is started before BaseApp.exitActivity is called with this
                    // screen's TAG.
                    BaseApp.exitActivity(TAG);
                }else {
                    // On failure the form keeps its contents, so the user can correct it and
                    // submit again.
                    String s = StringUtil.emptyAll(response.msg)?getString(R.string.qdh_pub_failed):response.msg;
                    ToastFactory.toast(MerchantReservaActivity.this,s,"failed",false);

                }
            }
        };
    }


    /**
     * mHandler only serves postDelayed in selectTime; no messages are sent to it, so handleMessage
     * just defers to super.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }


    };


    /**
     * The checks run in a fixed order: car type, mobile, time, then description length. The first
     * failure shows its toast and stops. Lengths are taken after trim(), so "  abc  " counts as 3
     * characters and is rejected by the 10-character rule.
     */
    private void getDate(){
        mobileStr = mobileEt.getText().toString().trim();
        cartypeStr = carTypeEt.getText().toString().trim();
        timeStr = timeTv.getText().toString().trim();
        contentStr = content.getText().toString().trim();
        if (StringUtil.emptyAll(cartypeStr)){
            ToastFactory.toast(this,"请输入你的车型","failed",false);
        }else if (StringUtil.emptyAll(mobileStr)){
            ToastFactory.toast(this,"请输入你的手机号","failed",false);
        }else if(StringUtil.emptyAll(timeStr)){
            ToastFactory.toast(this,"请选择到店时间","failed",false);
        }else if(contentStr.length()<10){
            ToastFactory.toast(this,"预约描述不得少于10个字","failed",false);
        }else{
            reservaInfo();
        }

    }

    private void setTime(){

        // The text written here is what getDate later reads as "agreetime", so only a date and
        // time that passed both picker checks reach the request.
        timeTv.setText(new DateFormat().format("yyyy-MM-dd kk:mm", c));
        isSelectedTime = true;
    }

    private void selectDate() {
        // 日期选择器
        dpd = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Log.i(TAG, "----aaa----");
                Log.i(TAG, "----eee----");
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // 获取当天0点的时间
                Calendar cdar = Calendar.getInstance();
                // cdar is midnight of today. Any day from today on passes, while an earlier day
                // compares smaller, shows the error and reopens the date picker at once with c
                // already holding the rejected day.
                cdar.set(cdar.get(Calendar.YEAR), cdar.get(Calendar.MONTH), cdar.get(Calendar.DAY_OF_MONTH), 0, 0);
                if (c.getTimeInMillis() < cdar.getTimeInMillis()) {
                    ToastFactory.toast(MerchantReservaActivity.this,"你选择的时间应大于当前时间", "error");
                    selectDate();

                } else {
                    selectTime(c);
                }

                Log.i(TAG, "----bbb----");
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * When called from onDateSet the parameter is the field c itself, so the hour and minute set
     * here land in the same Calendar that setTime formats.
     */
    private void selectTime(final Calendar c) {
        tpd = new MyTimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Log.i(TAG, "----ccc----");
                Log.i(TAG, "----fff----");
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                // Rejects any time earlier than one minute from now. For example, at 14:00 a pick
                // of 14:00 falls below 14:01 and is refused, while 14:05 is accepted. c still
                // carries the seconds it held before, so the margin is only accurate to the
                // minute.
                if (c.getTimeInMillis() < System.currentTimeMillis() + timeLimit) {
                    ToastFactory.toast(MerchantReservaActivity.this,"你选择的时间应大于当前时间","error");
                    // After a rejected time, the time picker is reopened 300 ms later through
                    // mHandler rather than directly inside the callback, and it starts at the
                    // rejected hour and minute.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectTime(c);
                        }
                    }, 300);
                } else {
                    Date dt = new Date(c.getTimeInMillis());
                    Log.i(TAG, "时间："+dt.toLocaleString());
                    setTime();
                }
                Log.i(TAG, "----ddd----");
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        tpd.show();
    }

}
