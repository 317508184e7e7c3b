/*
 * Lets the user change their user name on the person-info object returned by
 * ModifyUserInfoHelper.getPersonInfo(). The field is pre-filled with the current name. A
 * TextWatcher enables the navigation bar's right button only while the text differs from that
 * name. Tapping the button runs filter(), which rejects empty text, lengths outside 4–20 and an
 * unchanged name. If it passes, doPost() writes the new name into the same object, sets
 * ModifyUserInfoHelper.isChange and closes the screen.
 */
package com.fm1031.app.member;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;

public class ResetUserName extends APubActivity {  
	
	public static final String TAG = "ResetUserName";
	
	EditText uNameEt;
	LinearLayout bodyV;
	View headV;
	
	/**
	 * Fetched once when the activity is constructed. doPost writes the edited name into this
	 * object rather than sending a request.
	 */
	private PersonInfoBean myPersonInfoBean = ModifyUserInfoHelper.getPersonInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_user_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV=(LinearLayout)findViewById(R.id.body_v);
		headV=findViewById(R.id.head_v);
		uNameEt=(EditText)findViewById(R.id.ruv_user_name_et);
	}
	
	@Override
	public void initData() {
		// Relies on uNameEt already being bound by initUi.
		super.initData();
		navTitleTv.setText("用户名");
		if(myPersonInfoBean!=null){
			uNameEt.setText(myPersonInfoBean.userName);
		}
		// The button starts disabled because the field holds the unchanged name; the watcher
		// enables it on the first real difference.
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		uNameEt.addTextChangedListener(watcher);
		ViewUtils.putCursorAfterLastSymbol(uNameEt);
	}
	
	TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Compares the untrimmed text, while filter compares the trimmed text. For example,
			// "alice " enables the button here, but filter still rejects it as equal to "alice".
			if (myPersonInfoBean.userName.equals(uNameEt.getText().toString())) {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnAble(navRightBtn);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private String uName;
	@Override
	public void doPost() {
		if(filter()){
			ModifyUserInfoHelper.isChange=true;
			// Stores the raw field text, not the trimmed uName that filter validated.
			myPersonInfoBean.userName=uNameEt.getText().toString();
			finish();
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	public boolean filter() {
		boolean ret=false;
		// Whitespace-only text passes this check and is then judged by the length test on the
		// trimmed value.
		if (TextUtils.isEmpty(uNameEt.getText())) {
			ToastFactory.toast(ResetUserName.this, "用户名不能为空", "error");
		} else {
    		uName = uNameEt.getText().toString().trim();
    		int peNameLen = StringUtil.strLength(uName);
    		// The bounds are inclusive: lengths 4 through 20 as counted by StringUtil.strLength
    		// pass.
    		if (peNameLen < 4 || peNameLen > 20) {
    			ToastFactory.toast(ResetUserName.this, R.string.reg_uname_length_tag, "error");
    		}else if(myPersonInfoBean.userName.equals(uName)){
    			ToastFactory.toast(ResetUserName.this, "用户名与原用户名相同无需保存", "error");
    		}else{
    			ret=true;
    		}
    	}
		return ret;
	}
	
	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}
}
