/*
 * Binds consumer vouchers to rows with a cover image, title, grouped voucher numbers, a used or
 * unused label and an expiry line. The voucher number string may hold several numbers separated by
 * commas. setConsumeNo splits it and inserts a space after every four characters so the numbers
 * are easier to read. Views come from a holder cached on the row tag.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.model.ConsumerVoucherModel;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

import java.util.List;

public class ConsumListAdapter extends TelbefenBaseAdapter<ConsumerVoucherModel>{
	
	/**
	 * Values of ConsumerVoucherModel.status; only STATUS_OK is compared in this file.
	 */
	public static final String STATUS_NO = "0"; //*未使用
	public static final String STATUS_OK = "1"; //*已使用

	public ConsumListAdapter(Context context, List<ConsumerVoucherModel> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.consumer_voucher_item, null);
			itemHolder = new ViewHolder();
			convertView.setTag(itemHolder);
			
			itemHolder.coverIv = (ImageView) convertView.findViewById(R.id.pic_iv);
			itemHolder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			itemHolder.numberTv = (TextView) convertView.findViewById(R.id.number_tv);
			itemHolder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
			itemHolder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			
		} else {
			itemHolder = (ViewHolder) convertView.getTag();
		}
		ConsumerVoucherModel consumerVM = dataList.get(position);
		if(consumerVM != null){
			
			itemHolder.titleTv.setText(consumerVM.title+"");
			
			setConsumeNo(itemHolder.numberTv,consumerVM.cardNo);
			
			// Any status other than "1", including null, shows the not-consumed label in red.
			if(STATUS_OK.equals(consumerVM.status)){ //*已使用
				itemHolder.statusTv.setTextColor(mContext.getResources().getColor(R.color.v3_font_l_content));
				itemHolder.statusTv.setText("已消费");
			}else{
				itemHolder.statusTv.setTextColor(mContext.getResources().getColor(R.color.v3_font_red));
				itemHolder.statusTv.setText("未消费");  
			}
			
			itemHolder.dateTv.setText("有效期至"+consumerVM.endTime);
			
			if(!StringUtil.empty(consumerVM.pic)){
				String tmpImgUrl = "http://media.app.example/get.php?id=" + consumerVM.pic;
				imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv,displayOptions, imageShowAnimate);
			}else{
				// Passing null rather than skipping the call keeps a recycled row from showing the
				// previous voucher's cover.
				imageLoader.displayImage(null, itemHolder.coverIv, displayOptions);
			}
			
		}
		return convertView;
	}
	
	/**
	 * Example: "12345678901" gives (11 + 3) / 4 = 3 chunks, shown as "1234 5678 901". Two numbers,
	 * "12345678,4321", give "1234 5678, 4321". A space goes only between chunks, so none trails
	 * even when the length is a multiple of four.
	 */
	private void setConsumeNo(TextView consumerNo,String card_no){
		String[] cardNos = card_no.split(","); //*多条
		StringBuilder sb = new StringBuilder();
		
		if(cardNos.length>0){
			
			for (int i = 0; i < cardNos.length; i++) {
				
				// (length + 3) / 4 is the ceiling of length / 4, and Math.min keeps the last chunk
				// inside the string.
				for (int j = 0; j < ((cardNos[i].length()+3)/4); j++) { //*四个分割
					sb.append(cardNos[i].substring(j*4,Math.min(j*4+4, cardNos[i].length())));
					if((j*4+4)<cardNos[i].length()){
						sb.append(" ");
					}
				}
				
				if(i<(cardNos.length-1)){
					sb.append(", ");
				}
			}
			consumerNo.setText("券号:"+sb.toString());
			
		}
		
	}
	
	static class ViewHolder {
		ImageView coverIv;
		TextView titleTv;
		TextView numberTv;
		TextView statusTv;
		TextView dateTv;
	}

}
