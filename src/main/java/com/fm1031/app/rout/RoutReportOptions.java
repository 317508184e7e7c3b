/*
 * Shows a panel at the bottom of the screen for choosing traffic-report options: one master toggle
 * and three check boxes. Each state is kept as a "1"/"0" string in optionStrs, with index 0 for
 * the toggle and 1 to 3 for the boxes. initData reads a four-character string from BaseApp.mApp.kv
 * and sets the widgets, so it relies on initUi having assigned them. The shared checked listener
 * from initListener keeps optionStrs in step with every change. Saving joins the four flags and
 * posts them with the user id; only after a 200 reply does it write them back to kv and return a
 * result saying whether auto reporting was switched on or off.
 */
package com.fm1031.app.rout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoutInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.v3.setting.OfflineMapSetting;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 路况上报选项
 */
public class RoutReportOptions extends MyActivity implements View.OnClickListener {
	public static final String TAG = RoutReportOptions.class.getSimpleName();

	/**
	 * Flag values used in optionStrs and in the saved string, one character each, so the saved
	 * string stays four characters long.
	 */
	public static final String OPEN = "1";
	public static final String CLOSE = "0";
	private ToggleButton reportTb;
	private View routCbV;
	private CheckBox routCb;
	private View friendCbV;
	private CheckBox friendCb;
	private View spitslotCbV;
	private CheckBox spitslotCb;
	private TextView saveTv, offlineMapTv;
	private TextView friendFicationTv;
	/**
	 * Joined flags built at save time, e.g. "1010"; written to kv only when the server accepts
	 * them.
	 */
	private String optionsStr;// 保存的字符串
	/**
	 * True when the loaded master flag was "1"; compared with the new master flag to decide which
	 * result extra to send.
	 */
	private boolean isAutoReport;// 是否初始为自动上报
	/**
	 * Index 0 is the master switch, 1 the rout box, 2 the friend box, 3 the spitslot box; filled
	 * from kv in initData.
	 */
	private String[] optionStrs = new String[4]; // 设置的值
	public LoadingDialog postDataPgb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rout_report_options_v);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the full width and fits
		// its content's height; with bottom gravity it sits at the screen bottom.
		getWindow().setLayout(-1, -2);
		getWindow().getAttributes().gravity = Gravity.BOTTOM;

	}

	public void initUi() {
		reportTb = (ToggleButton) findViewById(R.id.report_tb);

		routCbV = findViewById(R.id.rout_cb_v);
		routCb = (CheckBox) findViewById(R.id.rout_cb);
		friendCbV = findViewById(R.id.friend_cb_v);
		friendCb = (CheckBox) findViewById(R.id.friend_cb);
		spitslotCbV = findViewById(R.id.spitslot_cb_v);
		spitslotCb = (CheckBox) findViewById(R.id.spitslot_cb);
		saveTv = (TextView) findViewById(R.id.save_tv);

		offlineMapTv = (TextView) findViewById(R.id.set_offline_map_tv);

		friendFicationTv = (TextView) findViewById(R.id.rout_friendfication_ll);

		// Shown while the save request runs and dismissed in both the success and error callbacks;
		// outside touches do not close it.
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText("正在保存");

	}

	public void initListener() {
		offlineMapTv.setOnClickListener(this);
		friendFicationTv.setOnClickListener(this);
		routCbV.setOnClickListener(this);
		friendCbV.setOnClickListener(this);
		spitslotCbV.setOnClickListener(this);

		// One listener serves all four buttons and tells them apart by identity. The first block
		// only matches the three boxes, so for the toggle it does nothing and the second block
		// handles it.
		CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (buttonView == routCb) {
						optionStrs[1] = OPEN;
					} else if (buttonView == friendCb) {
						optionStrs[2] = OPEN;
					} else if (buttonView == spitslotCb) {
						optionStrs[3] = OPEN;
					}
				} else {
					if (buttonView == routCb) {
						optionStrs[1] = CLOSE;
					} else if (buttonView == friendCb) {
						optionStrs[2] = CLOSE;
					} else if (buttonView == spitslotCb) {
						optionStrs[3] = CLOSE;
					}
				}

				// 总开关决定各选项是否可用
				if (buttonView == reportTb) {
					// Disabling the boxes only blocks taps on the boxes themselves. Their checked
					// state and optionStrs[1..3] keep their values, and the row views can still
					// change them through setChecked in onClick.
					if (isChecked) {
						optionStrs[0] = OPEN;
						routCb.setEnabled(true);
						friendCb.setEnabled(true);
						spitslotCb.setEnabled(true);
					} else {
						optionStrs[0] = CLOSE;
						routCb.setEnabled(false);
						friendCb.setEnabled(false);
						spitslotCb.setEnabled(false);
					}
				}
			}
		};

		reportTb.setOnCheckedChangeListener(checkedListener);
		routCb.setOnCheckedChangeListener(checkedListener);
		friendCb.setOnCheckedChangeListener(checkedListener);
		spitslotCb.setOnCheckedChangeListener(checkedListener);

		saveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If all three boxes are off, unchecking the toggle fires the listener
				// synchronously, so optionStrs[0] becomes CLOSE before the string is built; e.g.
				// "1000" is saved as "0000".
				if (CLOSE.equals(optionStrs[1]) && CLOSE.equals(optionStrs[2]) && CLOSE.equals(optionStrs[3])) {
					// 3个皆选项为关闭
					reportTb.setChecked(false);
				}
				postDataPgb.show();

				// Concatenates the four flags in index order.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < optionStrs.length; i++) {
					sb.append(optionStrs[i] + "");
				}
				optionsStr = sb.toString();

				HashMap<String, String> mParams = AHttpParams.getInstance();
				mParams.put("userId", MobileUser.getInstance().id + "");
				// The server receives the three box flags as "setting" and the master flag as
				// "on_off"; for "1010" that is "010" and "1".
				mParams.put("setting", sb.substring(1));
				mParams.put("on_off", sb.charAt(0) + "");
				Log.e(TAG, "---params:" + mParams.toString());
				NewGsonRequest<?> requestSave = new NewGsonRequest<JsonHolder<String>>(1, "http://api.roadapp.example:81/v32/RoadCondition/Broad", new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();

						// Only state 200 counts as success. The server message is shown when
						// present, otherwise a default text.
						if (null != response && response.state == 200) {
							String msg = "";
							if (!StringUtil.empty(response.msg))
								msg = response.msg;
							else
								msg = "保存成功";
							ToastFactory.toast(RoutReportOptions.this, msg, "success");
							// 保存选项
							BaseApp.mApp.kv.put("reportOption", optionsStr);
							BaseApp.mApp.kv.commit();

							Intent intent = new Intent();

							// The extra is added only when the master flag changed: 1 when auto
							// reporting was turned on, 0 when turned off. An unchanged flag sends
							// RESULT_OK with no extra.
							if (OPEN.equals(optionStrs[0]) && !isAutoReport) {
								// 原为非自动上报，现已开启
								intent.putExtra("isAutoReport", 1);

							} else if (CLOSE.equals(optionStrs[0]) && isAutoReport) {
								intent.putExtra("isAutoReport", 0);
							}
							setResult(Activity.RESULT_OK, intent);
							BaseApp.exitActivity(TAG);
						} else {
							String s = "";
							if (null != response && !StringUtil.empty(response.msg))
								s = response.msg;
							else
								s = "保存失败";
							ToastFactory.toast(RoutReportOptions.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or parse failure the dialog closes and nothing is saved
						// locally, so the screen stays open for another try.
						postDataPgb.dismiss();
						String s = "保存失败";
						ToastFactory.toast(RoutReportOptions.this, s, "error");
					}
				}, mParams);

				requestSave.setShouldCache(false);
				AHttp.getRequestQueue().add(requestSave);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();

		// 获取本地保存值
		String options = BaseApp.mApp.kv.getString("reportOption", "1111");
		if (null != options && options.length() == 4) {
			for (int i = 0; i < options.length(); i++) {
				optionStrs[i] = options.charAt(i) + "";
			}

			if ("1".equals(optionStrs[0])) {
				isAutoReport = true;
				// setChecked fires a registered checked listener only when the state actually
				// changes, and that listener writes the same flag back into optionStrs.
				reportTb.setChecked(true);
			} else {
				reportTb.setChecked(false);
			}

			if ("1".equals(optionStrs[1])) {
				routCb.setChecked(true);
			} else {
				routCb.setChecked(false);
			}
			if ("1".equals(optionStrs[2])) {
				friendCb.setChecked(true);
			} else {
				friendCb.setChecked(false);
			}

			if ("1".equals(optionStrs[3])) {
				spitslotCb.setChecked(true);
			} else {
				spitslotCb.setChecked(false);
			}
		}
	}

	private void initInfo() {
		// Posts a request with only the shared base parameters, tagged 1001 and not cached. The
		// reply is logged and, on state 200, its title is passed to StringUtil.emptyAll.
		HashMap<String, String> params = AHttpParams.getInstance();

		Log.e(TAG, "-------------------------产品详情参数---------------" + params);

		getDataResponse = new NewGsonRequest<JsonHolder<RoutInfo>>(1, "http://api.roadapp.example:81/v32/Index/Generalize", new TypeToken<JsonHolder<RoutInfo>>() {
		}, new Response.Listener<JsonHolder<RoutInfo>>() {
			@Override
			public void onResponse(JsonHolder<RoutInfo> response) {
				Log.i(TAG, "----onResponse---:" + response);
				if (null != response && response.state == 200) {
					StringUtil.emptyAll(response.data.title);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	public void onClick(View v) {
		if (v == offlineMapTv) {
			// 设置离线地图
			Intent intent = new Intent(this, OfflineMapSetting.class);
			startActivity(intent);
		} else if (v == this.friendFicationTv) {
			// 友谊化
			initInfo();
			// The info request runs in the background while the web page opens; opening the page
			// does not wait for it.
			Intent intent = new Intent(this, AdWebDetail.class);
			intent.putExtra("cur_url", "http://www.roadapp.example/f/down/fm103/czmssm.html");
			startActivity(intent);
		} else if (v == routCbV) {
			// Each row view toggles its check box. setChecked then fires the shared listener, so
			// optionStrs follows row taps as well as direct taps.
			if (routCb.isChecked()) {
				routCb.setChecked(false);
			} else {
				routCb.setChecked(true);
			}
		} else if (v == friendCbV) {
			if (friendCb.isChecked()) {
				friendCb.setChecked(false);
			} else {
				friendCb.setChecked(true);
			}
		} else if (v == spitslotCbV) {
			if (spitslotCb.isChecked()) {
				spitslotCb.setChecked(false);
			} else {
				spitslotCb.setChecked(true);
			}
		}
	}
}
