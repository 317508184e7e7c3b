/*
 * Shows hosts in an expandable list grouped by status, and hands the tapped host back to the
 * caller as the activity result. initData calls getCompereData, which queues one HTTP request. Its
 * success callback appends three child lists to compereList, in the order nowEmcee, emcee,
 * service. It then swaps in the three-entry title array and only after that attaches
 * CompereListAdapter. The adapter reads compereList and groupTitles directly, with no copy, so
 * both must be filled before setAdapter. A child click puts the host's id, role and name into the
 * launching intent, sets RESULT_OK and closes the screen.
 */
package com.fm1031.app.faq;

import android.content.Intent;
import android.os.Bundle;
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
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.Compere;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.PubToObjectItem;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * 主持人列表
 */
public class CompereList extends MyActivity {
	/**
	 * Used as the log tag and as the key passed to BaseApp.exitActivity when the screen closes.
	 */
	public static final String TAG = "CompereList";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(1);
	
	/**
	 * Filled by the ViewInject annotation from the layout set in onCreate, so it is only usable
	 * after setContentView.
	 */
	@ViewInject(id = R.id.clv_list_lv)
	ExpandableListView compereEbLv;
	@ViewInject(id = R.id.clv_loading_pb, click = "btnClick")
	ProgressBar loadingProBar;
	
	/** 主持列表数据 （正在直播、在职主持人、主播员）**/
	private List<List<Compere>> compereList = new ArrayList<List<Compere>>();
	/**
	 * Starts as the two-entry array from doBeforSetUI and is replaced by the three-entry array on
	 * a successful load; the adapter's group count is this array's length.
	 */
	private String[] groupTitles;
	
	/**
	 * Stays null until a successful response arrives, so a failed request leaves the list with no
	 * adapter.
	 */
	private CompereListAdapter adapter;
	
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compere_list_v);
	}
	  
	 @Override
	public void doBeforSetUI() {
		// This placeholder title set is replaced in onResponse before any adapter exists.
		groupTitles = getResources().getStringArray(R.array.compere_two_group);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("主持人");
		navRightBtn.setVisibility(View.GONE);
		//获取主持人信息
		getCompereData();
	}
	
	@Override
	public void initListener() {
		super.initListener();
		//执行分组的item点击事件
        compereEbLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The guard skips clicks when no data has been loaded; childPosition needs no
				// check because the adapter only reports children that exist.
				if(groupPosition < compereList.size()){
					Compere curCompere = compereList.get(groupPosition).get(childPosition);
					// Reuses the intent that started this screen as the result intent, so extras
					// from the caller travel back together with pub_2_info.
					Intent intent = getIntent();
					intent.putExtra("pub_2_info", new PubToObjectItem(curCompere.id,curCompere.role,curCompere.name));
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);			
					setResult(RESULT_OK,intent);
					BaseApp.exitActivity(TAG);			
				}
				// Returning false leaves the click unconsumed, even though the screen is already
				// closing.
				return false;
			}       	
        });
	}
	
	/**
	 * Shows the spinner and hides the list until the request finishes; both callbacks swap them
	 * back, so an error still reveals the empty list.
	 */
	private void getCompereData(){
		//加载动画		
		ViewUtils.setGone(false, loadingProBar);
		//可折叠的列表		
		ViewUtils.setGone(true, compereEbLv);		
		HashMap<String, String> params = AHttpParams.getInstance();
		Log.d(TAG, "获取主持人列表请求参数： " + params.toString() );
		// Gson parses the body into JsonHolder wrapping CompereHolder, using the TypeToken to keep
		// the generic type.
		NewGsonRequest<JsonHolder<CompereHolder>> getDataResponse = new NewGsonRequest<JsonHolder<CompereHolder>>(
				1, "http://api.radio.example:81/v32/Emcee/android_lists", 
				new TypeToken<JsonHolder<CompereHolder>>() {}, 
				new Response.Listener<JsonHolder<CompereHolder>>() {
					@Override
					public void onResponse(JsonHolder<CompereHolder> response) {
						Log.d(TAG, "主持人信息： " + String.valueOf(response) );
						ViewUtils.setGone(false, compereEbLv);
						ViewUtils.setGone(true, loadingProBar);
						// The list is only filled when the response is non-null, has state 200 and
						// carries data; otherwise the list stays visible but empty.
						if (null != response && response.state == 200 && null != response.data) {	
							//修改标题
							groupTitles=getResources().getStringArray(R.array.compere_three_group);
							// An empty placeholder is added whenever a section is null or empty,
							// so group index i always maps to the same section. For example, with
							// nowEmcee null and 5 emcee entries, compereList becomes [[], [5
							// hosts], ...] and group 0 shows its title with no children.
							if(response.data.nowEmcee!=null && response.data.nowEmcee.size()>0){
								compereList.add(response.data.nowEmcee);
							} else {
								compereList.add(new ArrayList<Compere>());
							}
							if(response.data.emcee!=null && response.data.emcee.size()>0){
								compereList.add(response.data.emcee);
							} else {
								compereList.add(new ArrayList<Compere>());
							}
							if(response.data.service!=null && response.data.service.size()>0){
								compereList.add(response.data.service);
							} else {
								compereList.add(new ArrayList<Compere>());
							}							 
							  Log.e(TAG, compereList.toString()+"--------");
							//设置适配器
							adapter = new CompereListAdapter();
							// The adapter must be set only after all three lists are added,
							// because getChildrenCount indexes compereList by group position.
							compereEbLv.setAdapter(adapter);
							//默认展开所有
							compereEbLv.expandGroup(0);
							compereEbLv.expandGroup(1);
							compereEbLv.expandGroup(2);
						}
					}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ViewUtils.setGone(false, compereEbLv);
				ViewUtils.setGone(true, loadingProBar);
			}
		}, params);
		// Caching is off, so every opening fetches a fresh host list.
		getDataResponse.setShouldCache(false);
		// Tags the request so the request queue can identify it, for example to cancel it by tag.
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	//Json数据获取
	class CompereHolder{
		@Expose public List<Compere> service ;
		@Expose public List<Compere> emcee ;
		/** 正在直播主持人 **/
		@Expose public List<Compere> nowEmcee ;
		@Override
		public String toString() {
			return "JsonHolder [service=" + service + ", emcee=" + emcee
					+ "]";
		}
		
		
	}
 
	
	/**
	 * Backs the list straight from the activity's compereList and groupTitles, so group i's title
	 * and children come from the same index.
	 */
	public class CompereListAdapter extends BaseExpandableListAdapter {
		/**
		 * Shared by every call to getChildView and reassigned on each call, so it only holds the
		 * row currently being bound.
		 */
		private ViewHolder itemHolder;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getGroupCount() {
            // Each title index must have a matching entry in compereList, or getChildrenCount goes
            // out of range.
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
			// Ids are plain positions, which is consistent with hasStableIds returning false.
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
			// Inflates a new header on every call and ignores convertView, so header views are
			// never recycled.
			View view = getLayoutInflater().inflate(R.layout.compere_group_item, null);
			TextView title = (TextView) view.findViewById(R.id.cgi_title_tv);
			title.setText(groupTitles[groupPosition] + "");
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A recycled row already has its ViewHolder in the tag, so the three findViewById
			// lookups only run when a row is first inflated.
			View view = convertView;
			if (view == null) {
				view  = getLayoutInflater().inflate(R.layout.compere_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.userNameTv = (TextView) view
						.findViewById(R.id.civ_name_tv);
				itemHolder.programTv = (TextView) view
						.findViewById(R.id.civ_column_tv);
				itemHolder.faceIv = (ImageView) view
						.findViewById(R.id.civ_avatar_iv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			// The row's fields are written only when the entry is non-null.
			Compere compere = compereList.get(groupPosition).get(childPosition);
			if (null != compere) {
				Log.e(TAG, "----------data:" + compere.toString());
				itemHolder.userNameTv.setText(compere.name + "");
				itemHolder.programTv.setText(compere.note + "");
				//判断头像数据
				if (!StringUtil.empty(compere.head)) {
					// Loads the head's thumbnail through the shared loader with the fade-in
					// listener.
					imageLoader.displayImage(ImageHelper.getCompereHeadThumb(compere.head), itemHolder.faceIv, options,animateFirstListener);
				} else {
					// An explicit default image is needed because a recycled row would otherwise
					// keep the previous host's avatar.
					itemHolder.faceIv.setImageResource(R.drawable.default_car);
				}
				
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable, or the child-click listener in initListener would never
			// fire.
			return true;
		}

		// 内部类
		private class ViewHolder {
			ImageView faceIv;
			TextView userNameTv;
			TextView programTv;

		}

	}
	
}
