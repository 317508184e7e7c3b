/*
 * Edits the user's signature, starting from the "signatureContent" intent extra. A text watcher
 * keeps the remaining-characters counter current. It also enables the nav right button only while
 * the text differs from that original. Tapping the button runs filter, which trims the text and
 * checks its length and whether it changed. If filter passes, doUpdateUserInfo writes the value
 * into the shared person info from ModifyUserInfoHelper, sets its isChange flag and closes the
 * screen.
 */
package com.fm1031.app.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;

public class ResetSignature extends APubActivity {
	public static final String TAG = ResetSignature.class.getSimpleName();
	/**
	 * The on-screen counter shows 48 minus the typed length, while filter allows up to twice this
	 * (96) as measured by StringUtil.strLength.
	 */
	private static final int TOTAL_CHARS = 48;
	LinearLayout bodyV;
	View headV;
	EditText uSignatureEt;
	TextView chars;
	private String uSignature;
	private String   signature;
	/**
	 * Shared person info, captured when the activity is constructed; doUpdateUserInfo writes the
	 * new signature into this object.
	 */
	private PersonInfoBean myPersonInfoBean = ModifyUserInfoHelper.getPersonInfo();
	private boolean isVisibile = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_signature_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.head_v);
		uSignatureEt = (EditText) findViewById(R.id.ruv_user_name_et);
		chars =  (TextView)findViewById(R.id.input_hint_tv);
		
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("个性签名");
		signature = getIntent().getStringExtra("signatureContent");
		uSignatureEt.setText(signature);
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		uSignatureEt.addTextChangedListener(watcher);
		ViewUtils.putCursorAfterLastSymbol(uSignatureEt);
		// For an original of "hello" this shows 最多输入43字, the same text the watcher shows for that
		// length.
		chars.setText("最多输入"+(TOTAL_CHARS-uSignatureEt.getText().length()) +"字");
		
	}

	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// This compares the raw, untrimmed text. Adding only a trailing space therefore
			// enables the button, but filter later rejects the value as unchanged once it is
			// trimmed.
			if (signature.equals(uSignatureEt.getText().toString())) {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnAble(navRightBtn);
			}
			chars.setText("最多输入"+(TOTAL_CHARS-s.length()) +"字");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int length, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Handles result messages. For what 1 it dismisses the progress dialog, shows a success toast
	 * and exits this screen. For what 0 it shows the String carried in obj as an error toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				postDataPgb.dismiss();
				ToastFactory.toast(ResetSignature.this, "修改成功", "info");
				BaseApp.exitActivity(TAG);

				break;
			case 0:
				postDataPgb.dismiss();
				String errorInfo = (String) msg.obj;
				ToastFactory.toast(ResetSignature.this, errorInfo, "error");

				break;

			default:
				break;
			}
		};
	};

	public void doUpdateUserInfo() {
		if (filter()) {
			ModifyUserInfoHelper.isChange = true;
			myPersonInfoBean.signature = uSignature;
			finish();
			BaseApp.exitActivity(TAG);
		}

	}

	@Override
	protected void rightBtnClick(View v) {
		doUpdateUserInfo();
	}

	@Override
	public void doPost() {

	}

	@Override
	public boolean filter() {
		boolean ok = false;
		uSignature = uSignatureEt.getText().toString().trim();
		int uNameLen = StringUtil.strLength(uSignature);
		// The check runs on the trimmed text, and the length check comes first, so an over-long
		// value reports the length error even if it also matches the original.
		if (uNameLen > TOTAL_CHARS*2) {
			ToastFactory.toast(this, R.string.reg_signature_length_tag,
					"error");
			postDataPgb.dismiss();
		} else if (signature.equals(uSignature)) {
			ToastFactory.toast(this, R.string.reg_signature_content_tag,
					"error");
			postDataPgb.dismiss();
		} else {
			ok = true;
		}
		return ok;
	}

}
