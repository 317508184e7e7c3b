/*
 * Shows hosts in an expandable list of three groups, filled from the nowEmcee, emcee and service
 * lists of one POST reply, and opens a detail screen for a tapped child. On each onStart the
 * fragment sets the group titles if nothing has loaded yet, fires the request and sets the click
 * listener; onStop cancels a request still pending. A reply with state 200 and data rebuilds all
 * three groups in a fixed order, using an empty list for any group that is missing or empty. It
 * then attaches a new adapter and expands every group. The adapter counts groups by groupTitles
 * and children by compereList, so those two must stay the same length.
 */
package com.fm1031.app.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.BaseApp;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.Compere;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的主持人
 */
public class MyCompereFragment extends Fragment {
	
	private ExpandableListView compereEbLv;						//主播list
	private ProgressBar loadingProBar; 							//数据的loading条
	
	public static final String TAG = "MyCompereFragment";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(1);
	private boolean isVisibile = true;
	private String[] groupTitles;									//Group的title
	private String skinPkgName;
	
	//主播列表分组：当前主持、主持、客服
	private List<List<Compere>> compereList = new ArrayList<List<Compere>>();
	private CompereListAdapter adapter;
	/**
	 * Kept so that onStop can cancel the request; each load replaces it.
	 */
	private NewGsonRequest<JsonHolder<CompereList.CompereHolder>> getDataResponse;
	
	/**
	 * The type is stored in a one-entry argument Bundle under the key cf_type.
	 */
	public static final MyCompereFragment newInstance(String type) {
		MyCompereFragment fragment = new MyCompereFragment();
		Bundle args = new Bundle(1);
		args.putString("cf_type", type);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreate--------------");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.e(TAG, "--------------onAttach--------------");
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(TAG, "-------------onActivityCreated--------------");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		skinPkgName = BaseApp.mApp.themePackageName;
		
		View view = inflater.inflate(R.layout.compere_eblist_v, null);
		compereEbLv = (ExpandableListView) view.findViewById(R.id.clv_list_lv);
		loadingProBar = (ProgressBar) view.findViewById(R.id.clv_loading_pb);
		
		if (!StringUtil.empty(skinPkgName) && !getActivity().getPackageName().equals(skinPkgName)) {
			view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));
		}
		
		return view;
	}
	
	/**
	 * Runs on every start, so the list is fetched again each time the fragment returns to the
	 * foreground, and the child click listener is set again.
	 */
	@Override
	public void onStart() {
		initBase();
		initListen();
		super.onStart();
	}
	
	@Override
	public void onStop() {
		// The reply of a load still on its way is dropped: it would reach a fragment without its
		// activity. onStart loads the list again.
		if (getDataResponse != null) {
			getDataResponse.cancel();
		}
		super.onStop();
	}
	
	private void initBase() {
		// Until a first reply arrives the two-group title array is in place while compereList is
		// still empty; no adapter is attached yet, so getChildrenCount is not reached against the
		// empty list. After a load the three titles stay with the three lists.
		if (compereList.isEmpty()) {
			groupTitles = getActivity().getResources().getStringArray(R.array.compere_two_group);
		}
		doGetCompereData();
	}
	
	private void initListen() {
		compereEbLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Checks that the tapped group has a list before indexing into it. Returning false
				// leaves the click to the list's default handling.
				if (groupPosition < compereList.size()) {
					Compere curCompere = compereList.get(groupPosition).get(childPosition);
					
					Intent it = new Intent(getActivity(), CarFriendDetail.class);
					// Hosts open the same detail screen as car friends, keyed by the host's id.
					it.putExtra("car_friend_id", curCompere.id);
					startActivity(it);
				}
				return false;
			}
		});
	}
	
	/** 获取主持人列表数据 */
	private void doGetCompereData() {
		// The progress bar and the list swap visibility here. Both the reply handler and the error
		// handler swap them back, so neither stays stuck on loading.
		ViewUtils.setGone(false, loadingProBar);
		ViewUtils.setGone(true, compereEbLv);
		
		// Only the shared base parameters are sent; this list takes no paging or user fields.
		HashMap<String, String> params = AHttpParams.getInstance();
		
		Log.d(TAG, "主持人请求信息： " + params.toString());
		
		// 1 = POST
		getDataResponse = 
			new NewGsonRequest<JsonHolder<CompereList.CompereHolder>>(1, "http://api.radio-app.example:81/v32/Emcee/android_lists",
					new TypeToken<JsonHolder<CompereList.CompereHolder>>() {},
					new Response.Listener<JsonHolder<CompereList.CompereHolder>>() {
						@Override
						public void onResponse(JsonHolder<CompereList.CompereHolder> response) {
							Log.d(TAG, "主持人信息： " + response.toString());
							ViewUtils.setGone(false, compereEbLv);
							ViewUtils.setGone(true, loadingProBar);
							
							// Any other state, or missing data, leaves the earlier lists and
							// adapter as they were, with the loading bar already hidden.
							if (response.state == 200 && response.data != null) {
								// The three-title array and the three lists are set up in the same
								// reply, which keeps getGroupCount and getChildrenCount in step.
								groupTitles = getResources().getStringArray(R.array.compere_three_group);
								compereList.clear();
								
								// A placeholder empty list keeps indexes 0 to 2 valid. For
								// example, a reply with no service entries still shows the third
								// group header, with no children under it.
								if (response.data.nowEmcee != null && response.data.nowEmcee.size() > 0) {
									compereList.add(response.data.nowEmcee);
								} else {
									compereList.add(new ArrayList<Compere>());
								}
								
								if (response.data.emcee != null && response.data.emcee.size() > 0) {
									compereList.add(response.data.emcee);
								} else {
									compereList.add(new ArrayList<Compere>());
								}
								
								if (response.data.service != null && response.data.service.size() > 0) {
									compereList.add(response.data.service);
								} else {
									compereList.add(new ArrayList<Compere>());
								}
									
								
								Log.e(TAG, compereList.toString() + "--------");
								// A new adapter is attached on each successful reply. The three
								// expandGroup calls rely on the three groups added just above.
								adapter = new CompereListAdapter();
								compereEbLv.setAdapter(adapter);
								
								compereEbLv.expandGroup(0);
								compereEbLv.expandGroup(1);
								compereEbLv.expandGroup(2);
							}
						}
					}, 
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ViewUtils.setGone(false, compereEbLv);
							ViewUtils.setGone(true, loadingProBar);
						}
					}, params);
		getDataResponse.setShouldCache(false);
		// Tag 1001 marks this request in the shared request queue.
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	public class CompereListAdapter extends BaseExpandableListAdapter {
		/**
		 * This single holder field is shared across calls and reassigned in each getChildView
		 * before it is used.
		 */
		private ViewHolder itemHolder;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		
		@Override
		public int getGroupCount() {
			// Groups are counted by title rather than by list, which is why the title array and
			// compereList must match in length.
			return groupTitles.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return compereList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupTitles[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return compereList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// convertView is ignored, so a group row is inflated and skinned anew on every call.
			View view = getActivity().getLayoutInflater().inflate(R.layout.compere_group_item, null);
			TextView title = (TextView) view.findViewById(R.id.cgi_title_tv);
			title.setText(groupTitles[groupPosition] + "");
			Log.i(TAG, "---skinPkgName:" + skinPkgName);
			if (!StringUtil.empty(skinPkgName) && !getActivity().getPackageName().equals(skinPkgName)) {
				view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "compere_group_background"));
				title.setTextColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_font_l_content"));
			}
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.compere_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.userNameTv = (TextView) view.findViewById(R.id.civ_name_tv);
				itemHolder.programTv = (TextView) view.findViewById(R.id.civ_column_tv);
				itemHolder.faceIv = (ImageView) view.findViewById(R.id.civ_avatar_iv);
				
				// Skin colours are applied only at inflation; a recycled child view keeps the ones
				// it already has.
				if (!StringUtil.empty(skinPkgName) && !getActivity().getPackageName().equals(skinPkgName)) {
					view.setBackgroundDrawable(ReflectionUtil.drawable(getActivity(), skinPkgName, "default_list_item_selector"));
					itemHolder.userNameTv.setTextColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_font_w_content"));
					itemHolder.programTv.setTextColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_font_l_content"));
				}
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			
			Compere data = compereList.get(groupPosition).get(childPosition);
			if (data != null) {
				itemHolder.userNameTv.setText(data.name + "");
				itemHolder.programTv.setText(data.note + "");
				// Without a head image the default drawable is set directly, replacing whatever
				// picture a recycled row held.
				if (!StringUtil.emptyAll(data.head)) {
					imageLoader.displayImage(ImageHelper.getCompereHeadThumb(data.head), itemHolder.faceIv, options, animateFirstListener);
				} else {
					itemHolder.faceIv.setImageResource(R.drawable.default_car);
				}
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private class ViewHolder {
			ImageView faceIv;
			TextView userNameTv;
			TextView programTv;
		}
		
	}
}
