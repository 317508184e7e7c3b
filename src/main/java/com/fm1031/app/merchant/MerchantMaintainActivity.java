/*
 * Collects a maintenance request (car model, mileage, a past purchase date and notes) and posts it
 * to the server with a street address found by reverse-geocoding the device location. The
 * GeocodeSearch is created in doBeforSetUI, this activity is registered as its listener in
 * initListener, and initData starts the lookup, so street is filled later by onRegeocodeSearched.
 * The right nav button runs getDate, which validates the fields and calls reservaInfo. On success,
 * the response listener opens PutMerchantActivity. The date row opens a picker that accepts only
 * days before today.
 */
package com.fm1031.app.merchant;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ResultDataModel;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MyDatePickerDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MerchantMaintainActivity extends MyActivity implements android.view.View.OnClickListener,
GeocodeSearch.OnGeocodeSearchListener{
	public static final String TAG ="MerchantMaintainActivity";
	LoadingDialog postDataPgb;

	
	 private DatePickerDialog dpd;
	 /**
	  * Holds the date chosen in the picker. It starts at now and keeps the current time of day,
	  * since only year, month and day are ever set on it.
	  */
	 Calendar c = Calendar.getInstance();
	 
	 public static final int SELECT_ADDRESS_REQUEST_CODE = 848;
	 
	 /**
	  * Set by onRegeocodeSearched to the district plus the first road name, and stays null until
	  * an asynchronous lookup succeeds.
	  */
	 private String street;

	MobileUser mobileUser =MobileUser.getInstance();
 	private View timeV;
	private TextView timeTv;
	
	 private boolean isSelectedTime;
 	
	private EditText CarNameEt; 
	private EditText distanceEt; 
	private EditText explainEt; 
		
	/**
	 * Snapshots of the inputs, taken by getDate just before sending; reservaInfo reads these
	 * rather than the views.
	 */
	private  String CarNameStr;
	private  String distanceStr;
	private  String timeStr;
	private  String explainStr;

	private ResultDataModel resultData;
	
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_maintain);
	}

	@Override
	public void initUi() {
		super.initUi();	
		navTitleTv.setText("我要保养");
		navLeftBtn.setText(R.string.ic_cancel);
		navRightBtn.setOnClickListener(this);
		
		timeV=findViewById(R.id.act_time_v);
		timeV.setOnClickListener(this);
		timeTv=(TextView)findViewById(R.id.act_time_tv); 
		
		
		CarNameEt=(EditText) findViewById(R.id.carname_et);
		distanceEt= (EditText) findViewById(R.id.distance_et); 
		explainEt= (EditText) findViewById(R.id.explain_et); 
		
		// Prefills the car model from the user's stored brand and series, with an empty string as
		// the fallback.
		CarNameEt.setText(StringUtil.getRealStr(mobileUser.Brand_Series,""));
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		


		UserUtil.isUserLogin(this);
	}
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		// Must exist before initListener registers on it and before getAddress queries it, as
		// neither checks for null.
		geocoderSearch = new GeocodeSearch(this);
	}
	@Override
	public void initListener() {
		super.initListener();		
		
		geocoderSearch.setOnGeocodeSearchListener(this);   
	}
	@Override
	protected void rightBtnClick(View v) {

		getDate();
	}

	
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_time_v:  
			selectDate();
			break;
		default:
			break;
		}
	}


	
	@Override
	public void initData() {
		super.initData();
		// Starts the address lookup before the user can submit; the result arrives later through
		// onRegeocodeSearched.
		getAddress();

        postDataPgb = new LoadingDialog(this);
        postDataPgb.setCanceledOnTouchOutside(false);	
        postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
   

	}


	
	/**
	 * Builds and queues the request from the field snapshots, so call it only after getDate has
	 * filled and checked them. Each value is joined with an empty string, so a null such as a
	 * still-unresolved street is sent as the text null.
	 */
	public void reservaInfo() {

		postDataPgb.show();	
		
		// A fresh 12-character key per request is sent as key and also passed with the stored
		// password to AESHelper to produce code.
		String codeNo=RandomUtils.getOutTradeNo(12) ;
		HashMap<String, String> params = AHttpParams.getInstance();
    	params.put("userId", mobileUser.id+"");
    	params.put("car_type", CarNameStr+"");//car_type：车型（不能为空）
    	params.put("miles", distanceStr+"");//miles 里程数（不能为空）	
    	params.put("buy_car_time", timeStr+"");//buy_car_time：购车时间（不能为空）
    	params.put("content", explainStr+"");
    	params.put("street", street+"");//street：用户地址
    	
    	
    	params.put("key", codeNo+"");
    	// If encryption throws, the trace is printed and the request is still sent without a code
    	// entry.
    	try {
			params.put("code",AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), codeNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// 加密后的密码不写入日志
    	HashMap<String, String> logParams = new HashMap<String, String>(params);
    	// Removing code from the copy keeps it out of the log while the sent map still carries it.
    	logParams.remove("code");
    	Log.d(TAG, "请求参数:"+logParams.toString());
    	
    	getDataResponse = new NewGsonRequest<JsonHolder<ResultDataModel>>(1,"http://api.carservice.example:81/v32/BusinessOrder/AddMaintenance",new TypeToken<JsonHolder<ResultDataModel>>(){},
    			responseListenerOrder(), errorListener, params); 
    	
	    getDataResponse.setShouldCache(false);
	    AHttp.getRequestQueue().add(getDataResponse);
	
	}


    /**
     * Checks car model, mileage and purchase date in that order and toasts only the first empty
     * one; notes may be empty. For example, a filled model with blank mileage shows the mileage
     * message and nothing is sent.
     */
    private void getDate() {
    	
    	CarNameStr=CarNameEt.getText().toString().trim();
    	distanceStr=distanceEt.getText().toString().trim(); 
    	timeStr=timeTv.getText().toString().trim(); 
    	explainStr=explainEt.getText().toString().trim(); 
		    	
		if (StringUtil.emptyAll(CarNameStr)) {
        	ToastFactory.toast(this, "请输入你的车型", "failed",false);
        }else if (StringUtil.emptyAll(distanceStr)) {
        	ToastFactory.toast(this, "请输入行驶里程", "failed",false);
        }else if (StringUtil.emptyAll(timeStr)) {
        	ToastFactory.toast(this, "请输入购车时间", "failed",false);
        }else {
    		reservaInfo();
      	
        }
    }
    
    
    private com.zm.telbefen.http.Response.Listener<JsonHolder<ResultDataModel>> responseListenerOrder() {
		return new com.zm.telbefen.http.Response.Listener<JsonHolder<ResultDataModel>>() {

			@Override
			public void onResponse(JsonHolder<ResultDataModel> response) {
				// Dismissed before the state check so the loading dialog closes on both success
				// and failure.
				postDataPgb.dismiss();
				if (response.state == 200) {// 提交成功
					resultData = response.data;

					String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success)
							: response.msg;
					
					ToastFactory.toast(MerchantMaintainActivity.this, msg, "success", false);
					
					Intent intent=new Intent();
					intent.setClass(MerchantMaintainActivity.this, PutMerchantActivity.class);
					// The count from the response data is passed on as a string extra.
					intent.putExtra("count", resultData.count+"");
					startActivity(intent);
					
					BaseApp.exitActivity("MerchantMaintainActivity");
					
					
				} else {// 提交失败
					String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
							: response.msg;
					ToastFactory.toast(MerchantMaintainActivity.this, msg, "failed", false);
				}

			}

		};
	}

    private void setTime(){
    	// Writes c as a four-digit year, two-digit month and two-digit day into the field that
    	// getDate later reads as the purchase time.
    	timeTv.setText(DateFormat.format("yyyy-MM-dd", c));		
		isSelectedTime=true;

    }
    private void selectDate() {
    	// Opens at the date held in c, so a reopened picker shows the last choice.
    	dpd=new MyDatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {		
		public void onDateSet(DatePicker v, int year, int monthOfYear,
				int dayOfMonth) {
			
			Log.i(TAG, "----aaa----");
			Log.i(TAG, "----eee----");
			// c is changed before the check, so a rejected date stays in c and the reopened picker
			// starts there.
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			   // Today at hour 0 and minute 0; seconds and milliseconds keep their current values.
			   Calendar cdar = Calendar.getInstance();
				cdar.set(cdar.get(Calendar.YEAR),  				
						cdar.get(Calendar.MONTH),  				
						cdar.get(Calendar.DAY_OF_MONTH),  				
						0, 0);
				
	  		 // Only days before today pass. c keeps the current time of day, so picking today
	  		 // lands at or after this cutoff and is rejected. Yesterday at the same clock time is
	  		 // earlier and is accepted. A rejected choice shows a toast and reopens the picker.
	  		 if(c.getTimeInMillis() >=cdar.getTimeInMillis() ){	
	  			ToastFactory.toast(MerchantMaintainActivity.this, "你选择的时间应小于当前时间", "error");
	  			selectDate();
	  		 }else{

	  				Date dt = new Date(c.getTimeInMillis());
	  				Log.i(TAG, "时间："+dt.toLocaleString());
	  				
	  				setTime();		  			
		  
	  			}
			Log.i(TAG, "----bbb----");
			
		}

	}, c.get(Calendar.YEAR), // 传入年份
		c.get(Calendar.MONTH), 
		c.get(Calendar.DAY_OF_MONTH) 
	); 
    	
    	dpd.show();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}
	

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		  	Log.e("-----------------------MerchantMaintainActivity", "--------------------------MerchantMaintainActivity");
		  	
		  	// Only code 0 is handled; other codes, or a null result or address, leave street
		  	// unchanged.
		  	if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					StringBuilder sb = new StringBuilder();
					sb.append(regeocodeAddress.getDistrict());//地区  
					  					
					List<RegeocodeRoad> roads = regeocodeAddress.getRoads();
					// Only the first road is appended after the district; with no roads, street is
					// the district alone.
					if(roads.size()>0){   						
						Iterator<RegeocodeRoad> iterator = result.getRegeocodeAddress().getRoads().iterator(); 
						for (; iterator.hasNext();) {
							RegeocodeRoad regeocodeRoad = (RegeocodeRoad) iterator.next();
							sb.append(regeocodeRoad.getName());//道路 
							break;
						}

					}
					street=sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}


			} else {
				// 没有获取到结果
			}

		} else {
			// 获取失败
		}
	}
	
	
	public void getAddress() {   
		LatLonPoint lonPoint = new LatLonPoint(LocationUtil.getLatitude(this),LocationUtil.getLongitude(this));
		// Asks for the address within a radius of 200 around the current latitude and longitude,
		// using the AMap coordinate type. The call returns at once and the answer comes through
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(lonPoint, 200,GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
}
