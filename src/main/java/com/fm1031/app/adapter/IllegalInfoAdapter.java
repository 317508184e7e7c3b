/*
 * Binds traffic violation records to rows showing the place, the description with fine and points,
 * the time, day and month, and a red or green badge chosen by the record's type. getView inflates
 * the row once and stores its views in a holder on the tag. It then rebinds every field on each
 * call.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm1031.app.model.IllegalDataModel;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

import java.util.List;

public class IllegalInfoAdapter extends BaseAdapter {
	private List<IllegalDataModel> illegalDatas;
	private Context context;
	/**
	 * Holds the holder of the row bound last; it is reassigned on every getView call.
	 */
	private IllegalDataItemHolder itemHolder;
	private static String TAG = "IllegalInfoAdapter";

	public IllegalInfoAdapter(List<IllegalDataModel> illegalDatas,
			Context context) {
		this.illegalDatas = illegalDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return illegalDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return illegalDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					 R.layout.my_illegal_point_item_v, null);
			itemHolder = new IllegalDataItemHolder();
			convertView.setTag(itemHolder);
			itemHolder.dateTv = (TextView) convertView
					.findViewById(R.id.ipi_day_tv);
			itemHolder.mouthTv = (TextView) convertView
					.findViewById(R.id.ipi_month_tv);
			itemHolder.addressTv = (TextView) convertView
					.findViewById(R.id.ipi_address_tv);
			itemHolder.allTimeTv = (TextView) convertView
					.findViewById(R.id.ipi_time_tv);
			itemHolder.reasonTv = (TextView) convertView
					.findViewById(R.id.ipi_reason_tv);
			itemHolder.timeBgIv = (RelativeLayout) convertView
					.findViewById(R.id.ipi_icon_tv);
		} else {
			itemHolder = (IllegalDataItemHolder) convertView.getTag();
		}
		IllegalDataModel data = illegalDatas.get(position);
		// Concatenating with "" makes a null field show as the text "null" instead of throwing.
		itemHolder.addressTv.setText(data.WFDZ + "");
		//*获取罚款金额
		String money = data.FKJE_MAX;
		// The fine is trimmed only when present; a null value prints as "null" in the line below.
		if(!StringUtil.empty(money)){
			money = money.trim();
		}
		
		// Example: description "X", fine "200 " and points "3" give "X  ,罚200元扣3分".
		itemHolder.reasonTv.setText(data.WFMS + "  ,罚"+money + "元扣" +data.WFJFS+"分");
		itemHolder.allTimeTv.setText(data.time + "");
		itemHolder.dateTv.setText(data.day + "");
		itemHolder.mouthTv.setText(data.month+"月");

		// Type "1" selects the red badge; every other value, null included, selects green.
		if ("1".equals(data.type)) {
			itemHolder.timeBgIv
					.setBackgroundResource(R.drawable.illegal_red_icon);
		} else {
			itemHolder.timeBgIv
					.setBackgroundResource(R.drawable.illegal_green_icon);
		}
		return convertView;
	}

	private static class IllegalDataItemHolder {
		public TextView dateTv;
		public TextView addressTv;
		public TextView allTimeTv;
		public TextView mouthTv;
		public RelativeLayout timeBgIv;
		public TextView reasonTv;
	}
}
