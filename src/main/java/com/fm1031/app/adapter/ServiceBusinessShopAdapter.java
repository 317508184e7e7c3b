/*
 * Shows merchant rows with name, address, distance, a diamond rating and a cover thumbnail,
 * reusing rows through a ViewHolder kept as the view tag. The list, the context, the image loader
 * and its display options are inherited from the TelbefenBaseAdapter superclass.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.model.ServiceBusinessInfoModel;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

import java.util.List;

public class ServiceBusinessShopAdapter extends TelbefenBaseAdapter<ServiceBusinessInfoModel> {

	public ServiceBusinessShopAdapter(Context context, List<ServiceBusinessInfoModel> data) {
		super(context, data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder itemHolder;
		View view = convertView;
		if (view == null) {
			// Inflating with parent and false applies the parent's layout params without attaching
			// the row; the list attaches it itself.
			view = LayoutInflater.from(mContext).inflate(R.layout.merchant_listview_item_v, parent, false);
			itemHolder = new ViewHolder();
			view.setTag(itemHolder);

			itemHolder.imageCover = (ImageView) view.findViewById(R.id.cover_iv);
			itemHolder.txtTitle = (TextView) view.findViewById(R.id.title_tv);
			itemHolder.leftTagTv = (TextView) view.findViewById(R.id.left_tag_tv);
			itemHolder.arg1Tv = (TextView) view.findViewById(R.id.attention_count_tv);
			itemHolder.mdDetailDiamondRb = (RatingBar) view.findViewById(R.id.md_detail_diamond_rb);
		} else {
			itemHolder = (ViewHolder) view.getTag();
		}

		ServiceBusinessInfoModel sgm = dataList.get(position);
		if (null != sgm) {
			itemHolder.txtTitle.setText(sgm.businessName);
			itemHolder.leftTagTv.setText(sgm.businessAddress);

			itemHolder.arg1Tv.setText(sgm.businessDistance);
			
			// businessDrill is a numeric string counted in half-diamonds: "7" gives 3.5 of 5
			// diamonds in 0.5 steps, and "0" gives an empty bar. A null or non-integer string
			// throws; the exception is only logged, leaving the bar as it was.
			try {
				if (Integer.valueOf(sgm.businessDrill) == 0) {
					itemHolder.mdDetailDiamondRb.setNumStars(5);
					itemHolder.mdDetailDiamondRb.setRating(0f);
				} else {
					itemHolder.mdDetailDiamondRb.setStepSize(0.5f);
					itemHolder.mdDetailDiamondRb.setNumStars(5);
					itemHolder.mdDetailDiamondRb.setRating(Float.valueOf(sgm.businessDrill)/2f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With no picture the recycled cover view is cleared so it does not show another
			// merchant's image.
			if (!StringUtil.empty(sgm.businessPic)) {
				imageLoader.displayImage(ImageHelper.getThumbImageUrl(sgm.businessPic), itemHolder.imageCover,displayOptions, imageShowAnimate);
			} else {
				imageLoader.displayImage(null, itemHolder.imageCover, displayOptions);
			}
		}
		return view;
	}

	class ViewHolder {
		ImageView imageCover;
		TextView txtTitle;
		TextView leftTagTv;
		TextView arg1Tv;
		RatingBar mdDetailDiamondRb;
	}
}
