/*
 * Feeds an expandable list of provinces, each expanding to its cities, from a CityData object.
 * Group i takes its title from provice.get(i) and its children from the values of citys.get(i), in
 * the TreeMap's key order. The two lists must therefore line up index by index, and citys must
 * have at least as many entries as provice. Rows are inflated once, cached in holder objects on
 * the view tag, and tinted from a skin package when one other than the app's own is configured.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.CityData;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

import java.util.List;
import java.util.TreeMap;

public class CitySelectAdapter extends BaseExpandableListAdapter{
	@SuppressWarnings("unused")
	private static final String TAG = "CitySelectAdapter"; 
	private Context context;
	private List<TreeMap<Object,String>> citys;
	private List<String> provice;
	private List<String> curGroup;
	private ExpandableGroupHolder groupHolder;
	private ExpandableItemHolder itemHolder;
	/**
	 * Read once when the adapter is built, so this instance does not pick up later theme changes.
	 */
	private String skinPkgName = BaseApp.mApp.themePackageName;

	public CitySelectAdapter(Context mContext, CityData cityData){
		this.context = mContext;
		citys = cityData.city;
		provice = cityData.provice;
	}

	@Override
	public int getGroupCount() {
		return provice.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return citys.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the whole city map for the group, not the province name shown in the header.
		return citys.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Copies the map's values to an array on each call; child order is the TreeMap's ascending
		// key order.
		return citys.get(groupPosition).values().toArray()[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so a child id is unique only within its group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.city_select_group, null);
			groupHolder = new ExpandableGroupHolder();
			groupHolder.title = (TextView)convertView.findViewById(R.id.cts_province_tv);
			groupHolder.foldIcon = (ImageView)convertView.findViewById(R.id.cts_fold_icon_iv);
			// Skin colors are applied only when the row is inflated. Recycled rows keep them,
			// which holds because the same skin applies to every row of this adapter.
			if(!StringUtil.empty(skinPkgName) && !context.getPackageName().equals(skinPkgName)){
				convertView.setBackgroundColor(ReflectionUtil.color(context,skinPkgName,"v3_item_n"));
				groupHolder.title.setTextColor(ReflectionUtil.color(context, skinPkgName, "v3_font_w_content"));
			}
			
			convertView.setTag(groupHolder);
		}else{
			groupHolder = (ExpandableGroupHolder)convertView.getTag();
		}
		// Runs on every bind so a recycled header shows the arrow for its current expanded state.
		if(isExpanded){
			groupHolder.foldIcon.setBackgroundResource(R.drawable.arrows_below);
		}else{
			groupHolder.foldIcon.setBackgroundResource(R.drawable.arrows_right);
		}
		groupHolder.title.setText(provice.get(groupPosition));
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.city_select_item, null);
			itemHolder = new ExpandableItemHolder();
			itemHolder.cityName = (TextView)convertView.findViewById(R.id.cts_city_name_tv);
			itemHolder.divider = (ImageView)convertView.findViewById(R.id.cts_divider_iv);
			if(!StringUtil.empty(skinPkgName) && !context.getPackageName().equals(skinPkgName)){
				convertView.setBackgroundDrawable(ReflectionUtil.drawable(context, skinPkgName, "tran_item_selector"));
				itemHolder.cityName.setTextColor(ReflectionUtil.color(context, skinPkgName, "v3_font_w_content"));
				
			}
			convertView.setTag(itemHolder);
		}else{
			itemHolder = (ExpandableItemHolder)convertView.getTag();
		}
		// Uses the same ordering as getChild, so the text matches the child the list reports for
		// this position.
		Object[] cityList= citys.get(groupPosition).values().toArray();
		itemHolder.cityName.setText(cityList[childPosition].toString());
		// The divider is hidden under the last city of a province and shown on the rest; it is set
		// both ways because rows are recycled.
		if(isLastChild){
			itemHolder.divider.setVisibility(View.INVISIBLE);
		}else{
			itemHolder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	static public class ExpandableItemHolder{
		ImageView divider;
		TextView cityName;
	}
	
	static public class ExpandableGroupHolder{
		ImageView foldIcon;
		TextView title;
	}

}
