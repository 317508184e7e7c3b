/*
 * Lets a logged-in user join a circle whose id, name and icon come from the launching intent, then
 * opens that circle's post list. doGetBundleData reads the extras. initData shows the name in a
 * disabled field and prepares a SystemMsg of type 6 and a FaqCircleModel from them. The right nav
 * button runs filter and then doPost, which sends the join request. The success callback sets
 * isJoin and completes the message record, and onDestroy then stores that record through ORMLite
 * and broadcasts it.
 */
package com.fm1031.app.faq.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.IMTimeHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.model.FaqCircleModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.sql.SQLException;
import java.util.HashMap;

public class CircleDetailActivity extends APubActivity {
	public static final String TAG = "InfoAddCircleActivity";
	private MobileUser mobileUser;
	private EditText circleNameTv;
	private String circleId, circleName, name, circleIcon;
	private FaqCircleModel fc;
	private DatabaseHelper databaseHelper;
	private SystemMsgImpl daoImpl;
	private SystemMsg updateSm;
	private Dao<SystemMsg, Integer> msgDao;
	/**
	 * Set only by a join response with state 200; onDestroy checks it before touching the
	 * database.
	 */
	private boolean isJoin = false;
	
	public CircleDetailActivity() {
		mobileUser = MobileUser.getInstance();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_circle_lv);
	}

	@Override
	public void initUi() {
		super.initUi(); 
		navTitleTv.setText("加入圈子"); 
		navRightBtn.setText("加入");
		navRightBtn.setBackgroundResource(0);  
		circleNameTv = (EditText) findViewById(R.id.circle_name_et); 
	}  
	 
	 
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();  
		circleId = getIntent().getStringExtra("circle_id"); 
		circleName = getIntent().getStringExtra("circle_name");
		circleIcon = getIntent().getStringExtra("circle_icon");
	} 

	@Override
	public void initData() {
		super.initData(); 
		// String.valueOf turns a missing circle_name extra into the text "null" rather than
		// failing.
		circleNameTv.setText(new StringBuilder(String.valueOf(circleName)).toString());
		circleNameTv.setEnabled(false);
		initSystemMsg();
	} 
	
	private void initSystemMsg() {
		updateSm = new SystemMsg();
		updateSm.setIcon(circleIcon);
		updateSm.setType(6);
		// Integer.valueOf requires circle_id to be a decimal integer string. A missing or
		// non-numeric extra throws here, unlike the guarded conversion in the success callback.
		updateSm.setCid(Integer.valueOf(circleId));
		fc = new FaqCircleModel();
		fc.id = circleId;
		fc.name = circleName;
	}
	
	@Override
	public void initListener() {
		super.initListener();  
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// The request is sent only when filter accepts the input.
		if (filter()) {
			doPost();
		}
	}

	private void joinCircle() {
		HashMap<String, String> para = AHttpParams.getInstance();
		para.put("circleId", fc.id);
		// The user id is sent as text; doPost re-reads mobileUser just before this call, so the id
		// belongs to the current user.
		para.put("userId", new StringBuilder().append(mobileUser.id).toString());
		// Method 1 is a POST in this Volley-style request API, and the JSON reply is parsed into a
		// JsonHolder with a String payload.
		getDataResponse =  new NewGsonRequest<JsonHolder<String>>( 
				1, "http://api.circle-service.example:81/v32/Circle/Join/",  
				new TypeToken<JsonHolder<String>>() {},
				new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						if (response != null) { 
							String msg = response.msg;
							if (response.state == 200) { 
								// onDestroy writes the record only for a circle joined here.
								isJoin = true;
								// A blank server message is replaced by a default text for the
								// toast.
								if(StringUtil.empty(msg))msg = "加入成功";
								ToastFactory.toast(CircleDetailActivity.this, msg, "success"); 
								
								// Removes any tracked CarFriendDetail and CirclePosts screens
								// before a new CirclePosts is started for this circle.
								BaseApp.mApp.getAppManager().removeActivity("CarFriendDetail");
								BaseApp.mApp.getAppManager().removeActivity(CirclePosts.TAG);  
								Intent intent = new Intent(CircleDetailActivity.this, 
										CirclePosts.class);
								intent.putExtra("name", name);
								intent.putExtra("circleId", fc.id);
								intent.putExtra("msg_icon", updateSm.getIcon());
								// A non-numeric circle id keeps the cid set in initSystemMsg
								// instead of failing the callback.
								try {
									updateSm.setCid(Integer.valueOf(fc.id));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								updateSm.setTitle(fc.name);
								updateSm.setContent("");
								startActivity(intent);
								// Uses the back-button handler to leave this screen; the record is
								// written when onDestroy runs.
								leftBtnClick(navLeftBtn); 
							} else { 
								if(StringUtil.empty(msg))msg = "加入失败";
								ToastFactory.toast(CircleDetailActivity.this, msg, "error");
							}
						}
					}
				},
				new Response.ErrorListener() { 
					// Network errors are ignored, so isJoin stays false and nothing is shown.
					@Override
					public void onErrorResponse(VolleyError error) {  
					}
				}, para);
		// Tag 1001 lets the queue find or cancel this request, and caching is off so every join
		// reaches the server.
		getDataResponse.setTag(1001); 
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	} 

	@Override
	public void doPost() {
		mobileUser = MobileUser.getInstance();
		joinCircle();
	}

	@Override
	public boolean filter() {
		boolean valid = false;
		// filter returns true only when the trimmed name is not empty and UserUtil reports a
		// logged-in user; an empty name gets an error toast.
		name = circleNameTv.getText().toString();
		if (StringUtil.empty(name.trim())) {
			ToastFactory.toast(this, "名称不能为空", "error");
		} else if (UserUtil.isUserLogin(this)) { 
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// The record is only written after a successful join, for a positive circle id, and when
		// the circle id differs from the record's own id.
		if (isJoin && updateSm != null && updateSm.getCid() > 0
				&& !circleId.equals(new StringBuilder().append(
						updateSm.getId()).toString())) { 
			// Stamps the record with the time from IMTimeHelper just before saving.
			updateSm.setTime(IMTimeHelper.get10TimStamp());
			updateCircleDb(updateSm);
		}
	}

	private void updateCircleDb(SystemMsg sm) {
		// The DAO wrapper and the message DAO are created on first use and kept for later calls.
		if (daoImpl == null) {
			daoImpl = new SystemMsgImpl();
		}
		try {
			if (msgDao == null) {
				msgDao = getHelper().getMsgDataDao();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		daoImpl.updateCircleMsg(msgDao, sm); 
		Intent it = new Intent();
		// The saved record travels as the msg_data extra of this broadcast action.
		it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
		it.putExtra("msg_data", sm);
		sendBroadcast(it);
	}

	private DatabaseHelper getHelper() {
		// The ORMLite helper is fetched once per activity through OpenHelperManager and reused.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}

		return databaseHelper;
	}

}
