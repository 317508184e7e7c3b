/*
 * Lists the series for the brand code passed in the launching intent and acts on the one the user
 * taps. initData posts the brand code to the series endpoint, and responseListener fills mapLines
 * with series name mapped to series code. The handler then runs showData, which lists the map's
 * keys through CarLineAdapter. A tap looks the row's text back up in mapLines. It then either
 * stores the series in CarSearchSelect (requestId 2) or opens UsedCarModelActivity with the series
 * code.
 */
package com.fm1031.app.v3.discover.usedcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsedCarLineActivity extends MyActivity {
	public static final String TAG = "UsedCarLineActivity";

	public static final int SHOWDATA = 111;
	public static final int RESULTCODE = 1;
	private CarSearchSelect carSearchSelect = CarSearchSelect.getInstance();

	private CarLineAdapter adapter;
	private ListView listview;

	private String code;
	private String strTitle;
	/**
	 * Read from the "requestId" extra. The value 2 selects the search path in toSelectType3; any
	 * other value, including 0 when the extra is absent, opens the model list.
	 */
	private int requestId;

	private View bodyV;
	private View topV;

	private ProgressBar proBar;
	/**
	 * Maps series name to series code in insertion order, so the list follows the server's order.
	 * A repeated name keeps its first position but takes the later code: a response [A:1, B:2,
	 * A:3] lists A and B, and tapping A yields code 3.
	 */
	Map<String, String> mapLines = new LinkedHashMap<String, String>();

	class CarLine implements Serializable {
		@Expose
		public String series;
		@Expose
		public String code;

		@Override
		public String toString() {
			return "CarLine [series=" + series + ", code=" + code + "]";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_usedcar_cartype_layout);
	}

	@Override
	public void initUi() {
		super.initUi();
		this.bodyV = findViewById(R.id.body_v);
		this.topV = findViewById(R.id.top_v);
		proBar = (ProgressBar) findViewById(R.id.nav_right_pbar);
		listview = (ListView) findViewById(R.id.usedcar_cartype_list);

		// getExtras() is dereferenced directly, so the activity must be started with extras.
		// "brank" becomes the nav title, which toSelectType3 later prefixes to the model screen's
		// leftName.
		strTitle = getIntent().getExtras().getString("brank");
		code = getIntent().getExtras().getString("code");
		requestId = getIntent().getExtras().getInt("requestId");

		navTitleTv.setText(strTitle);

		navRightBtn.setVisibility(View.GONE);

		if (BaseApp.mApp.isOtherTheme) {
			this.bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			this.topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
		}
	}

	@Override
	public void initData() {
		super.initData();

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("brand", code);
		// When offline, no request is sent and the progress bar is not shown, so the list stays
		// empty.
		if (NetUtil.isConnected(this, null)) {
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarLine>>>(1,
					"http://api.usedcar.example:81/v32/SecondHandCar/CarSeries", new TypeToken<JsonHolder<ArrayList<CarLine>>>() {
					}, responseListener, errorListener, params);

			// Caching is off, so each visit fetches the series list again. Tag 1001 labels the
			// request on the queue.
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
			proBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the progress bar, then copies each series into mapLines. A null body or null data
	 * returns early and leaves the list empty.
	 */
	private Response.Listener<JsonHolder<ArrayList<CarLine>>> responseListener = new Response.Listener<JsonHolder<ArrayList<CarLine>>>() {
		@Override
		public void onResponse(JsonHolder<ArrayList<CarLine>> response) {
			Log.i(TAG, "response:" + response);
			proBar.setVisibility(View.GONE);
			if (response == null || response.data == null) {
				return;
			}
			List<CarLine> carLines = new LinkedList<UsedCarLineActivity.CarLine>();
			carLines.addAll(response.data);
			for (CarLine carLine : carLines) {
				mapLines.put(carLine.series, carLine.code);
			}
			Log.e(TAG, "---postSuccessed-length:" + carLines.size());
			// handleMessage is called directly rather than posted, so showData runs at once on the
			// thread that delivers the response.
			mHandler.handleMessage(mHandler.obtainMessage(SHOWDATA));
		}
	};

	/**
	 * Reports a failed request with a toast and leaves mapLines and the list unchanged.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			ToastFactory.toast(UsedCarLineActivity.this, R.string.net_data_error, "error");
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWDATA:
				showData();
				break;
			}
		};
	};

	/**
	 * Copies mapLines' keys into an array in map order, so list position i shows the i-th inserted
	 * series.
	 */
	private void showData() {
		Set<String> setStr = mapLines.keySet();
		String[] strs = new String[setStr.size()];
		int i = 0;
		for (String str : setStr) {
			strs[i] = str;
			i++;
		}
		
		adapter = new CarLineAdapter(this, strs);
		listview.setAdapter(adapter);
		listview.setSelector(R.drawable.row_item_one_selector);
		// The click handler uses the row's displayed text, not its position. The lookup in
		// toSelectType3 therefore depends on that text equalling a mapLines key.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, position + "");
				TextView tv = (TextView) view.findViewById(R.id.usedcar_cartype_item);
				String line = tv.getText().toString();
				Log.e(TAG, "line:" + line);
				toSelectType3(line);
			}
		});
	}

	/**
	 * code is null if line is not a key. With requestId 2, the series and its code go into
	 * carSearchSelect, and exitActivity is called for this screen and the brand screen. Otherwise
	 * the model screen starts with the series code, the series name, and leftName built as title
	 * plus series: title "X" and series "Y" give "XY".
	 */
	private void toSelectType3(String line) {
		String code = mapLines.get(line);
		if (requestId == 2) {
			this.carSearchSelect.Brand_Series = line;
			this.carSearchSelect.Brand_Series_code = code;
			BaseApp.exitActivity(UsedCarLineActivity.TAG);
			BaseApp.exitActivity("UsedCarBrandActivity");
		} else {
			Intent intent = new Intent(UsedCarLineActivity.this, UsedCarModelActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("code", code);
			bundle.putString("line", line);
			bundle.putString("leftName", navTitleTv.getText().toString() + line);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	class CarLineAdapter extends BaseAdapter {
		private Context mContext;
		private String[] strs;

		public CarLineAdapter(Context context, String[] arrs) {
			this.mContext = context;
			this.strs = arrs;
		}

		@Override
		public int getCount() {
			return strs.length;
		}

		@Override
		public Object getItem(int position) {
			return strs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			String name = strs[position];// 得到列名称
			// A row is inflated and skinned only when there is no recycled view. A recycled row
			// reuses the ViewHolder stored in its tag, so the skin is applied once per row view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.discover_usedcar_cartype_item, null);
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.usedcar_cartype_item);
				convertView.setTag(viewHolder);

				if (BaseApp.mApp.isOtherTheme) {
					viewHolder.titleTv.setBackgroundDrawable(ReflectionUtil.drawable(getApplicationContext(), skinPkgName,
							"row_item_one_selector"));
					viewHolder.titleTv.setTextColor(ReflectionUtil.color(mContext, skinPkgName, "v3_font_w_content"));
				}
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleTv.setText(name);
			return convertView;
		}

		final class ViewHolder {
			TextView titleTv;
		}
	}

}
