/*
 * Lists the models of one series and stores the chosen one in CarSelect, or accepts a custom model
 * name typed by the user. The series code and name prefix come from the launching intent, or from
 * saved state after re-creation. initData posts the series code, responseListener appends the
 * results to carModels, and showData binds them and reveals the custom-entry bar. Both a list tap
 * and a confirmed custom entry set the model code and name, call exitActivity for the series and
 * brand screens, and finish this screen.
 */
package com.fm1031.app.v3.discover.usedcar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsedCarModelActivity extends MyActivity {
	public static final String TAG = "UsedCarModelActivity";

	/**
	 * Each field is bound by ViewInject from the listed id; btnOK also names btnClick as its click
	 * handler.
	 */
	@ViewInject(id = R.id.nav_right_pbar)
	ProgressBar proBar;

	@ViewInject(id = R.id.usedcar_cartype_list)
	ListView listview;

	@ViewInject(id = R.id.edt_carType)
	EditText edtCarType;

	@ViewInject(id = R.id.bottom_layout)
	View bottomLayout;

	@ViewInject(id = R.id.btn_ok, click = "btnClick")
	Button btnOK;

	public static final int SHOWDATA = 111;

	/**
	 * Receives the chosen model. The series screen's requestId 2 path writes to CarSearchSelect
	 * instead.
	 */
	private CarSelect carSelect = CarSelect.getInstance();
	private MobileUser mobileUser = MobileUser.getInstance();
	private MyAraayAdapter adapter;

	/**
	 * leftCode is sent as the "series" parameter and prefixes custom model codes. leftName
	 * prefixes custom model names. Both survive re-creation through onSaveInstanceState.
	 */
	private String leftCode;
	private String leftName;

	/**
	 * The adapter works on this list directly, so a list position indexes it in returnResult. Each
	 * successful response appends to it.
	 */
	List<CarModel> carModels = new ArrayList<UsedCarModelActivity.CarModel>();

	class CarModel implements Serializable {
		@Expose
		public String type;
		@Expose
		public String code;

		@Override
		public String toString() {
			return "CarModel [type=" + type + ", code=" + code + "]";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored values take precedence, because doGetBundleData falls back to the intent extras
		// only while leftCode is null.
		if (savedInstanceState != null) {
			leftCode = savedInstanceState.getString("leftCode");
			leftName = savedInstanceState.getString("leftName");
		}
		setContentView(R.layout.discover_usedcar_cartype_layout);
	}

	@Override
	public void initUi() {
		super.initUi();

		navTitleTv.setText(this.getIntent().getExtras().getString("line"));
		proBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		super.initListener();
		edtCarType.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edtCarType.setHint(R.string.usedcar_type_edt2);
				} else {
					edtCarType.setHint(R.string.usedcar_type_edt1);
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("leftCode", leftCode);
		outState.putString("leftName", leftName);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		if (leftCode == null) {
			leftCode = this.getIntent().getExtras().getString("code");
			leftName = this.getIntent().getExtras().getString("leftName");
		}
	}

	@Override
	public void initData() {
		super.initData();

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("series", leftCode);

		Log.e(TAG, "params:" + params.toString());
		if (NetUtil.isConnected(this, null)) {
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarModel>>>(1,
					"http://api.usedcar.example:81/v32/SecondHandCar/CarType", new TypeToken<JsonHolder<ArrayList<CarModel>>>() {
					}, responseListener, errorListener, params);

			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * Hides the progress bar, appends the returned models, and calls the handler directly, so
	 * showData runs at once. A null body or null data returns before showData, so the custom-entry
	 * bar is never made visible.
	 */
	private Response.Listener<JsonHolder<ArrayList<CarModel>>> responseListener = new Response.Listener<JsonHolder<ArrayList<CarModel>>>() {
		@Override
		public void onResponse(JsonHolder<ArrayList<CarModel>> response) {
			proBar.setVisibility(View.GONE);
			Log.i(TAG, "response:" + response);
			if (response == null || response.data == null) {
				return;
			}

			carModels.addAll(response.data);
			Log.e(TAG, "---postSuccessed-length:" + carModels.size());
			mHandler.handleMessage(mHandler.obtainMessage(SHOWDATA));
		}
	};

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			proBar.setVisibility(View.GONE);
			ToastFactory.toast(UsedCarModelActivity.this, R.string.net_data_error, "error");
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
	 * The adapter is built on carModels itself, so row i is carModels.get(i), and a tap passes
	 * that position to returnResult. The bottom bar with the text field and OK button appears only
	 * once data has arrived.
	 */
	private void showData() {
		adapter = new MyAraayAdapter(UsedCarModelActivity.this, R.layout.discover_usedcar_cartype_item, R.id.usedcar_cartype_item,
				carModels);
		listview.setAdapter(adapter);
		listview.setSelector(R.drawable.row_item_one_selector);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, position + "");
				returnResult(position);
			}
		});

		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies the tapped model's code and type into carSelect. It then calls exitActivity with the
	 * series screen's TAG and the brand screen's name, and finishes this screen.
	 */
	private void returnResult(int position) {
		carSelect.Brand_Series_type_code = carModels.get(position).code;
		carSelect.Brand_Series_type = carModels.get(position).type;
		BaseApp.exitActivity(UsedCarLineActivity.TAG);
		BaseApp.exitActivity("UsedCarBrandActivity");
		UsedCarModelActivity.this.finish();
	}

	/**
	 * getCount and getView read mList, which updateListView replaces before calling
	 * notifyDataSetChanged. Each row shows only the model's type.
	 */
	class MyAraayAdapter extends ArrayAdapter<CarModel> {
		private List<CarModel> mList = null;// 这里的泛型与adapter的一致
		private Context mContext;
		private int resourceId;
		private int txtId;

		public MyAraayAdapter(Context context, int resource, int textViewResourceId, List<CarModel> objects) {
			super(context, resource, textViewResourceId, objects);
			Log.e(TAG, "ArrayAdapter:" + objects.toString());
			this.mContext = context;
			mList = objects;
			resourceId = resource;
			txtId = textViewResourceId;
		}

		public void updateListView(List<CarModel> list) {
			mList = list;
			Log.e(TAG, "--------updateListView----------");
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			CarModel carModel = mList.get(position);// 得到该条目的对象(可根据需求的复杂程度创建javabean)

			// Inflates only when there is no recycled view; otherwise it reuses the ViewHolder
			// kept in the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
				viewHolder.txtName = (TextView) convertView.findViewById(txtId);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.txtName.setText(carModel.type);
			return convertView;
		}
	}

	static final class ViewHolder {
		TextView txtName;
	}

	/**
	 * A blank entry, as judged by StringUtil.empty, stops with a toast. Otherwise a dialog asks
	 * for confirmation. On confirm, the model code is leftCode plus "0000" and the name is
	 * leftName plus the typed text, so leftCode "12" and input "Z" give code "120000". The
	 * negative button only closes the dialog.
	 */
	@Override
	public void btnClick(View v) {
		if (v == btnOK) {
			final String carType = edtCarType.getText().toString();
			if (StringUtil.empty(carType)) {
				ToastFactory.toast(this, "自定义车型不能为空", "info");
				return;
			}

			new AlertDialog.Builder(this).setTitle("选择自定义车型").setMessage("选择车型：" + leftName + carType).setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							carSelect.Brand_Series_type_code = leftCode + "0000";
							carSelect.Brand_Series_type = leftName + carType;
							BaseApp.exitActivity(UsedCarLineActivity.TAG);
							BaseApp.exitActivity("UsedCarBrandActivity");
							UsedCarModelActivity.this.finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}
}
