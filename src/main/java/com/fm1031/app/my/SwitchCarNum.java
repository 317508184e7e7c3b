/*
 * Shows the user's plates, at most two, lets them pick the default car, and links to editing
 * either car or adding one. The rows are rebuilt from the MobileUser singleton on every onResume,
 * so changes made in EditCarNum or AddCarNum appear on return. Tapping a plate either POSTs a
 * default-car change, when the choice differs from the default read at start, or handles an
 * unchanged choice. For an unchanged choice it exits, or reopens MyIllegalInfo when the
 * "refresh_illegal" extra is set. A successful change updates and persists the singleton, then
 * reopens MyIllegalInfo.
 */
package com.fm1031.app.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SwitchCarInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class SwitchCarNum extends MyActivity implements View.OnClickListener{

	public final static String TAG = "SwitchCarNum";
	
	/** 车牌标题头部布局 */
	private View topV;
	/**第一行车牌布局*/
	private RadioButton carNumOneRb;
	/** 第二条车牌视图 */
	private View carNumTwoV;
	/** 第二行车牌布局*/
	private RadioButton carNumTwoRb;
	/**第一行编辑按钮*/
	private Button carOneEditBtn;
	/**第二行编辑按钮*/
	private Button carTwoEditBtn;
	/**添加车牌按钮*/
	private LinearLayout addLayout;
	
	/** 分割线 */
	private ImageView dividerOneIv;
	/** 分割线 */
	private ImageView dividerThree;
	
	/** 当前选择的车牌类型 1是第一辆车 2是第二辆车 */
	private int currentCarType;
	/** 本地静态用户对象*/
	private MobileUser user = MobileUser.getInstance();
	/**
	 * Set just before startEditActivity; the "1" or "2" becomes EditCarNum's "car_index" extra.
	 */
	public String editIndex = "1";
	private LoadingDialog mProgressDialog;
	/** 进入页面时的默认车牌类型 */
	private int originType = 1;
	
	//用于是否刷新重新获取当前默认车辆信息
	private boolean isRefreshIllegalInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_carnum_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		carNumOneRb = (RadioButton) findViewById(R.id.swc_num_one_rb);
		carNumTwoV = findViewById(R.id.swc_num_two_v);
		carNumTwoRb = (RadioButton) findViewById(R.id.swc_num_two_rb);
		addLayout = (LinearLayout) findViewById(R.id.swc_add_layout);  
		addLayout.setOnClickListener(this);
		
		carOneEditBtn= (Button) findViewById(R.id.swc_num_one_edit_iv);  
		carOneEditBtn.setOnClickListener(this);
		carTwoEditBtn = (Button) findViewById(R.id.swc_num_two_edit_iv);  
		carTwoEditBtn.setOnClickListener(this);
		
		dividerOneIv = (ImageView) findViewById(R.id.swc_divider_one_iv);
		dividerThree = (ImageView) findViewById(R.id.swc_divider_three_iv);
		
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName,"v3_nav_bg"));
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v == carOneEditBtn){
			editIndex = "1";
			startEditActivity();
		}else if(v == carTwoEditBtn){
			editIndex = "2";
			startEditActivity();
		}else if(v == addLayout){
			Intent intent = new Intent(this, AddCarNum.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume so the rows reflect edits made on screens this activity
		// started.
		initResumeData();
		super.onResume();
	}

	@Override
	public void doGetBundleData() {
		isRefreshIllegalInfo = getIntent().getBooleanExtra("refresh_illegal", false);
	}

	/**
	 * 默认车牌条件设置
	 */
	@Override
	public void doBeforSetUI() {
		try {
			// A null or non-numeric default1 throws, and the catch falls back to car 1; originType
			// then keeps its initial 1.
			currentCarType = Integer.valueOf(user.default1);
			originType = currentCarType;
			Log.e(TAG, "默认车牌顺序为："+user.default1);
		} catch (Exception e) {
			currentCarType = 1;
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(R.string.switch_title_txt);
		navRightBtn.setVisibility(View.GONE);
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText("");
	}

	
	private void initResumeData(){
		Log.i(TAG, user.carNo1+"--"+user.carNo2+"--"+user.default1);
		
		// An empty car 1 hides its radio button, divider and edit button; an empty car 2 hides its
		// whole row.
		if(!StringUtil.empty(user.carNo1)){
			carNumOneRb.setText(user.carNo1);
		}else{
			carNumOneRb.setVisibility(View.GONE);
			dividerThree.setVisibility(View.GONE);
			carOneEditBtn.setVisibility(View.GONE);
		}
		
		if(StringUtil.empty(user.carNo2)){
			carNumTwoV.setVisibility(View.GONE);
		}else{
			carNumTwoRb.setText(user.carNo2);
		}
		
		//任一车牌号为空时显示添加车牌布局
		if(StringUtil.empty(user.carNo2) || StringUtil.empty(user.carNo1))
		{
			// The add row is shown whenever either slot is empty.
			addLayout.setVisibility(View.VISIBLE);
		}
		// A slot is checked only if it has a plate, so a default of 2 with no second plate leaves
		// nothing checked.
		if(currentCarType==1 && !StringUtil.empty(user.carNo1)){
			carNumOneRb.setChecked(true);
		}
		if(currentCarType==2 && !StringUtil.empty(user.carNo2)){
			Log.e(TAG, "2 check");
			carNumTwoRb.setChecked(true);
		}
	}
	
	
	/**
	 * 相应监听
	 */
	@Override
	public void initListener() {
		super.initListener();
		
		// Each click sets both buttons' checked state explicitly so only one appears selected,
		// then acts on the choice at once.
		carNumOneRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "--------1---------");
				currentCarType = 1;
				carNumTwoRb.setChecked(false);
				carNumOneRb.setChecked(true);
				myBackEvent();
			}
		});

		carNumTwoRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "--------2---------");
				currentCarType = 2;
				carNumTwoRb.setChecked(true);
				carNumOneRb.setChecked(false);
				myBackEvent();
			}
		});
		
	}
	
	public void startEditActivity(){
		Intent intent = new Intent(this,EditCarNum.class);
		Log.e(TAG, "当前修改的车牌为："+editIndex);
		intent.putExtra("car_index", editIndex);
		startActivity(intent);
	}

	/**
	 * 车牌切换事件
	 */
	private void myBackEvent() {
		Log.e(TAG, "当前车牌选择状态 "+originType  + "  ||  "+ currentCarType);
		// Unchanged default: no request is sent.
		if(originType == currentCarType){
			//默认车牌未改变
			if(isRefreshIllegalInfo){
				// With the refresh flag, MyIllegalInfo is reopened even though nothing changed.
				changeDefaulCarNum();
			}else{
				BaseApp.exitActivity(TAG);
			}
		}else{
			doChangeCarNum();
		}
	}

	/**
	 * 切换当前车牌号
	 */
	private void doChangeCarNum() {
		mProgressDialog.setLoadText("正在切换");
		mProgressDialog.show();

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", user.id+"");
		// Sends the chosen slot as "1" or "2".
		params.put("defaultcar", String.valueOf(currentCarType));
		Log.d(TAG, " 切换车牌请求参数:" + params.toString());
		
		// 1 = POST
		NewGsonRequest<JsonHolder<SwitchCarInfo>> getDataResponse = new NewGsonRequest<JsonHolder<SwitchCarInfo>>
		(1, "http://api.carapp.example:81/v32/Car/defaultcar", new TypeToken<JsonHolder<SwitchCarInfo>>(){},
				new Response.Listener<JsonHolder<SwitchCarInfo>>() {
					@Override
					public void onResponse(JsonHolder<SwitchCarInfo> response) {
						mProgressDialog.dismiss();
						Log.d(TAG, " 切换车牌:" + response.toString());
						if(response.state==200 && response.data != null){
							//更新缓存数据中的车辆状态
							MobileUser mobileUser = MobileUser.getInstance();
							// The cached car data is replaced from the response and persisted
							// before leaving, so the new MyIllegalInfo reads the new default.
							mobileUser.updateCarNum(response.data);
							UserUtil.saveUserSerializableStr(mobileUser);
							
							changeDefaulCarNum();
							
						}else{
							String s = StringUtil.emptyAll(response.msg)?getString(R.string.switch_modify_failed_txt):response.msg;
							ToastFactory.toast(SwitchCarNum.this,s, "error",false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error only the dialog closes; the new choice stays checked while
						// originType keeps the old default, so tapping it again retries the
						// request.
						mProgressDialog.dismiss();
					}
				}, params);

		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	/**
	 * 切换默认车辆信息
	 */
	private void changeDefaulCarNum(){
		// An open MyIllegalInfo is removed so the one started below is a new instance that reloads
		// the default car.
		if(BaseApp.mApp.getAppManager().containsName("MyIllegalInfo")){
			BaseApp.mApp.getAppManager().removeActivity("MyIllegalInfo");
		}
		BaseApp.exitActivity(TAG);
		Intent it = new Intent(SwitchCarNum.this,MyIllegalInfo.class);
		startActivity(it);
	}
}
