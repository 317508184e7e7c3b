/*
 * Builds or recycles a row view for one message at a list position.
 */
package com.telbefen.app.im.entiy;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public interface IViewProvider {

	View getItemView(View convertView, LayoutInflater inflater, RCloudType message, int position, List mDataList);

	public View getConvertView();
}
