/*
 * Shows a list of strings passed in the Intent and lets the user mark one with a tick, starting
 * from the index given as "position". The Intent also supplies the title shown in the nav bar. The
 * field position holds the current choice: the adapter reads it to draw ticks, and the item click
 * listener moves it.
 */
package com.fm1031.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.MyActivity;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

public class SingleSelection extends MyActivity {

	private View topV;
	private View bodyV;
	
	private String title;
	
	private String[] selectionData;
	
	private SelectionAdapter adapter;
	
	private ListView singleLv; //内容列表栏
	
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_selection_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		title = getIntent().getStringExtra("title");
		selectionData = getIntent().getStringArrayExtra("selectionData");
		// Defaults to 0, so the first option is ticked when no position is given.
		position = getIntent().getIntExtra("position", 0);
	}
	
	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		bodyV = findViewById(R.id.body_v);
		
		navRightBtn.setVisibility(View.GONE);
		
		//设置头部标题
		if (! StringUtil.empty(title)) {
			navTitleTv.setText(title);
		}
		
		singleLv = (ListView) findViewById(R.id.single_lv);
	}
	
	@Override
	public void initData() {
		super.initData();
		
		// With no options or only one, no adapter is set and the list stays empty.
		if(selectionData != null && selectionData.length > 1){	//多于一个选项
			adapter = new SelectionAdapter(this, R.layout.single_selection_item_v, selectionData);
			singleLv.setAdapter(adapter);
		}
	}
	
	@Override
	public void initListener() {
		super.initListener();
		
		singleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG, "onItemClick");
				//子视图下标需按首个可见项偏移
				View v = parent.getChildAt(SingleSelection.this.position - parent.getFirstVisiblePosition());
				ViewHolder holder2 = (ViewHolder) view.getTag();
				
				//先清除原先选中项
				if (v != null) {
					ViewHolder holder = (ViewHolder) v.getTag();
					holder.txtTag.setVisibility(View.GONE);
				}
				holder2.txtTag.setVisibility(View.VISIBLE);
				// The listener's position parameter shadows the field, hence the qualified name.
				SingleSelection.this.position = position;	
			}
		});
	}
	
	class SelectionAdapter extends ArrayAdapter<String> {

		public SelectionAdapter(Context context, int singleSelectionItemV,
				String[] objects) {
			super(context, singleSelectionItemV, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.single_selection_item_v, null);
				holder.txtContent = (TextView) convertView.findViewById(R.id.single_content);
				holder.txtTag = (TextView) convertView.findViewById(R.id.ok_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The tick is set on every bind, including recycled rows, so a reused view never keeps
			// another row's tick.
			if(position == SingleSelection.this.position){
				holder.txtTag.setVisibility(View.VISIBLE);
			}else{
				holder.txtTag.setVisibility(View.GONE);
			}
			
			holder.txtContent.setText(selectionData[position]);
			return convertView;
		}
	}
	
	public final class ViewHolder {
        TextView txtContent;
        TextView txtTag;
    }
}
