/*
 * The screen validates a typed report and posts it. The right nav button runs filter, which stores
 * the trimmed text and chosen type in fields, and only then doPost, which sends them with the live
 * position and the logged-in user. initUi's lookups need add_road_v, set in onCreate, to be the
 * content view already.
 */
package com.fm1031.app.rout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.member.VoiceDialog;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.miroren.app.R;
import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * Road condition report: the user describes what he sees at his position and picks its kind
 * (1 拥堵, 2 缓行, 3 畅通, 4 曝光, the types the road map draws), and the report is posted to
 * /v32/RoadCondition/add with his position. Opened by the road tab's "+" and the home tab's
 * "发布路况" menu once the position is known; extra ready_content is the crossing found there
 * ("X和Y路口"), used as the street and put into the text to start with. "语音上报" opens the
 * voice report (VoiceDialog) instead.
 */
public class AddRoad extends APubActivity {
	/**
	 * Serves as the log tag, the Volley request tag and the name given to BaseApp.exitActivity
	 * after a successful post.
	 */
	public static final String TAG = AddRoad.class.getSimpleName();

	/** At most this many characters (a Chinese character counts twice in strLength). */
	private static final int TOTAL_CHARS = 140;

	/**
	 * Sent as the "type" parameter. 0 is kept for "nothing picked".
	 */
	public static final int TYPE_CROWD = 1;
	public static final int TYPE_SLOW = 2;
	public static final int TYPE_OK = 3;
	public static final int TYPE_EXPOSE = 4;

	private TextView streetTv;
	private EditText contentEt;
	private TextView hintTv;
	private RadioGroup typeRg;
	private Button voiceBtn;

	/**
	 * May be null when the extra is absent. The empty case shows "未知路段" and sends an empty street.
	 */
	private String readyContent;
	/**
	 * Written by filter and read by doPost, so a post is only right after filter has returned
	 * true.
	 */
	private String content;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_road_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		readyContent = getIntent().getStringExtra("ready_content");
	}

	@Override
	public void initUi() {
		super.initUi();
		streetTv = (TextView) findViewById(R.id.ard_street_tv);
		contentEt = (EditText) findViewById(R.id.ard_content_et);
		hintTv = (TextView) findViewById(R.id.ard_hint_tv);
		typeRg = (RadioGroup) findViewById(R.id.ard_type_rg);
		voiceBtn = (Button) findViewById(R.id.ard_voice_btn);
	}

	@Override
	public void initListener() {
		super.initListener();
		contentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showHint(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the voice report on top of this screen without closing it.
				startActivity(new Intent(AddRoad.this, VoiceDialog.class));
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("路况上报");
		navRightBtn.setText("发布");
		if (StringUtil.emptyAll(readyContent)) {
			streetTv.setText("未知路段");
		} else {
			streetTv.setText(readyContent);
			// Prefills the text with the crossing so the user only adds what he sees. The cursor
			// then goes to its end.
			contentEt.setText(readyContent);
			ViewUtils.putCursorAfterLastSymbol(contentEt);
		}
		// Sets the hint for the starting text: empty shows 140, and a 6-character crossing shows
		// 134.
		showHint(contentEt.getText());
	}

	private void showHint(CharSequence s) {
		// Counts plain characters with length(), not the weighted strLength that filter checks.
		hintTv.setText("最多输入" + (TOTAL_CHARS - s.length()) + "字");
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// filter must run first: it fills content and type, and a false result stops the post.
		if (filter()) {
			doPost();
		}
	}

	/**
	 * Returns 0 when no button is checked, since getCheckedRadioButtonId then returns -1 and
	 * matches no id.
	 */
	private int checkedType() {
		int id = typeRg.getCheckedRadioButtonId();
		if (id == R.id.ard_crowd_rb) {
			return TYPE_CROWD;
		} else if (id == R.id.ard_slow_rb) {
			return TYPE_SLOW;
		} else if (id == R.id.ard_ok_rb) {
			return TYPE_OK;
		} else if (id == R.id.ard_expose_rb) {
			return TYPE_EXPOSE;
		}
		return 0;
	}

	@Override
	public boolean filter() {
		// Trimmed, so a report of only spaces becomes empty and is refused.
		content = contentEt.getText().toString().trim();
		type = checkedType();
		if (StringUtil.empty(content)) {
			ToastFactory.toast(this, "请输入路况内容", "error");
			return false;
		}
		// Limit is 280 in strLength units. With Chinese characters weighted two, 140 of them (280)
		// pass and 141 (282) fail.
		if (StringUtil.strLength(content) > TOTAL_CHARS * 2) {
			ToastFactory.toast(this, "路况内容最多" + TOTAL_CHARS + "字", "error");
			return false;
		}
		if (type == 0) {
			ToastFactory.toast(this, "请选择路况类型", "error");
			return false;
		}
		// The network check comes last, so input errors are reported before connectivity.
		return NetUtil.isConnected(this, navRightBtn);
	}

	@Override
	public void doPost() {
		// Each callback below dismisses this dialog, success or failure.
		postDataPgb.show();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("longitude", String.valueOf(LocationUtil.getLongitude(this)));
		params.put("latitude", String.valueOf(LocationUtil.getLatitude(this)));
		params.put("direction", "");
		// Signed-in users send their id and cityCode. Others send userId "0" and no cityCode.
		if (UserUtil.isUserLogin()) {
			MobileUser mobileUser = MobileUser.getInstance();
			params.put("userId", String.valueOf(mobileUser.id));
			params.put("cityCode", mobileUser.cityCode);
		} else {
			params.put("userId", "0");
		}
		params.put("street", StringUtil.emptyAll(readyContent) ? "" : readyContent);
		params.put("content", content);
		params.put("type", String.valueOf(type));
		Log.d(TAG, "路况上报参数:" + params);

		// The first argument 1 is the request method, POST in Volley's numbering.
		NewGsonRequest<JsonHolder<Object>> request = new NewGsonRequest<JsonHolder<Object>>(1,
				"http://api.roadinfo.example:81/v32/RoadCondition/add",
				new TypeToken<JsonHolder<Object>>() {
				}, new Response.Listener<JsonHolder<Object>>() {
					@Override
					public void onResponse(JsonHolder<Object> response) {
						postDataPgb.dismiss();
						// Only state 200 closes the screen. Any other reply keeps the text so the
						// user can retry, showing the server's msg when present.
						if (response != null && response.state == 200) {
							ToastFactory.toast(AddRoad.this, "路况上报成功", "success");
							finish();
							BaseApp.exitActivity(TAG);
						} else {
							String s = "路况上报失败";
							if (response != null && !StringUtil.empty(response.msg)) {
								s = response.msg;
							}
							ToastFactory.toast(AddRoad.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						ToastFactory.toast(AddRoad.this, R.string.net_busy, "error");
					}
				}, params);
		// No cache, so every press really posts. The tag lets the queue cancel this request by
		// TAG.
		request.setShouldCache(false);
		request.setTag(TAG);
		AHttp.getRequestQueue().add(request);
	}
}
