/*
 * Shows a swipeable four-page route guide: the first three pages are full-screen images, and the
 * last is an inflated page with a checkbox and a button. Pressing the button stores "nodialog" as
 * true when the box is checked, exits this screen through BaseApp.exitActivity(TAG) and opens
 * RoutNavigation. The page views are built once in setImgsId, and the adapter adds and removes
 * those same views as the pager asks.
 */
package com.fm1031.app.rout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.miroren.app.R;

import java.util.ArrayList;

public class RoutGuide extends MyActivity {
	
	public static final String TAG=RoutGuide.class.getSimpleName();
	
	private ViewPager mViewPager;
	private int[] imgs={R.drawable.guide_rout_0,R.drawable.guide_rout_1,R.drawable.guide_rout_2,R.drawable.guide_rout_3};
	
	private boolean[] positionValue=new boolean[imgs.length];
	
	ArrayList<View> views = new ArrayList<View>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navrout_guide);
	}
	@Override
	public void initUi() {
		mViewPager=(ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	public void initData() {
		super.initData();
		// setImgsId runs after setAdapter and ends with notifyDataSetChanged, so the pager picks
		// up the four pages.
		RoutGuideAdapter mAdapter=new RoutGuideAdapter();
		mViewPager.setAdapter(mAdapter);
		
		mAdapter.setImgsId(imgs);
		
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void initListener() {
	}

	class RoutGuideAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return views.size();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void setPrimaryItem(View container, int position,Object object) 
		{}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, so identity comparison is enough.
			return view==object;
		}

		/**
		 * The parameter shadows the field, so the outer flags are reset through RoutGuide.this.
		 * One page is built for each entry of the passed array.
		 */
		public void setImgsId(int[]  positionValue) {
			for (int i = 0; i < RoutGuide.this.positionValue.length; i++) {
				RoutGuide.this.positionValue[i]=false;
			}
			for (int i = 0; i < positionValue.length; i++) {
				views.add(setView(i));
			}
			notifyDataSetChanged();
		}

		private View setView(int i){
			View view;
			// Every index but the last becomes a plain image page. The last index gets the entry
			// layout with the checkbox and button.
			if(i!=imgs.length-1){
				ImageView imageView=new ImageView(RoutGuide.this);view=imageView;
				int imgId=imgs[i];
				imageView.setImageResource(imgId);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				final ViewPagerHolder holder=new ViewPagerHolder();
				view = getLayoutInflater().inflate(R.layout.rout_guide_inlet_item, null);
				
				holder.mCheckBox=(CheckBox)view.findViewById(R.id.checkbox);
				
				holder.mButton=(Button) view.findViewById(R.id.button);
				holder.mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(holder.mCheckBox.isChecked()){
							// The commit persists the flag so the stored choice outlives this
							// screen.
							BaseApp.mApp.kv.put("nodialog", true);
							BaseApp.mApp.kv.commit();
						}
						BaseApp.exitActivity(TAG);
						
						Intent intent=new Intent(RoutGuide.this,RoutNavigation.class);
						startActivity(intent);
					}
				});
			}
			return view;
		}
		
		
		class ViewPagerHolder{
			CheckBox mCheckBox;Button mButton;
		}
	}
	
	

}
