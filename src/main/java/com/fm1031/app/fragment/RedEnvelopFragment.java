/*
 * Shows a pull-to-refresh list of IllegalDataModel rows under a header view that holds a balance
 * text, drawn by the inner adapter from an in-memory list. onCreate creates the list, onCreateView
 * inflates the page and the header, and onActivityCreated attaches the header and adapter before
 * sending a POST with the current user's city code, car number and car colour. On any response the
 * list is made visible, the refresh state ends and pull-to-refresh is switched off. The error
 * listener shows a network-error toast.
 */
package com.fm1031.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.AFragment;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.app.v3.my.MyIllegalInfo.IllegalDataModel;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.widget.autopage.PullToRefreshListView;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RedEnvelopFragment extends AFragment {
	public static final String TAG = "RedEnvelopFragment";
 TextView balanceTv;
	 /**
	  * Holds the last request built by getRedEnvelopInfo, which gives it tag 1001 before it goes
	  * on the shared queue.
	  */
	 NewGsonRequest<?> getDataResponse;
	  public View headView;
	  PullToRefreshListView mPullRefreshListView;
	  /**
	   * getCount returns this list's size, so while it is empty the list view shows only the
	   * header.
	   */
	  private List<IllegalDataModel> redEnvelopList;
	    private ListView redEnvelopLv;
	  private RedEnvelopInfoAdapter adapter;
	public Response.ErrorListener errorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			ToastFactory.toast(getActivity(), R.string.net_data_error, "error");

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list exists from onCreate, before onActivityCreated builds the adapter that reads
		// it; getView looks rows up by index, which on a LinkedList walks from the nearer end.
		redEnvelopList=new LinkedList<IllegalDataModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The header is inflated here but only attached in onActivityCreated, once the inner
		// ListView is reachable.
		View view = inflater.inflate(R.layout.v3_my_red_envelops_view, null);
       headView=getLayoutInflater(savedInstanceState).inflate(R.layout.my_red_envelop_head_v, null);
       balanceTv=(TextView) headView.findViewById(R.id.balance_content_tv);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.vmil_list_lv);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getRefreshableView returns the inner ListView that the header and adapter attach to.
		redEnvelopLv=mPullRefreshListView.getRefreshableView();
	adapter = new RedEnvelopInfoAdapter();
	// The header is added before setAdapter; ListView on platform versions before 4.4 throws if a
	// header is added after an adapter.
	redEnvelopLv.addHeaderView(headView);
	redEnvelopLv.setAdapter(adapter);
		// The request is sent only after the adapter and header are in place, because the response
		// callback touches redEnvelopLv and mPullRefreshListView.
		getRedEnvelopInfo();
	}
		  class MyJsonHolder<T> extends JsonHolder<T>{
			  @Expose
			  public MyIllegalInfo.IllegalTotal total;
	        }
		    
		    private Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>> responseListener = new Response.Listener<MyJsonHolder<ArrayList<IllegalDataModel>>>() {
				
				@Override
				public void onResponse(MyJsonHolder<ArrayList<IllegalDataModel>> response) {
					redEnvelopLv.setVisibility(View.VISIBLE);
						mPullRefreshListView.onRefreshComplete();
						mPullRefreshListView.setPullToRefreshEnabled(false);
					// Only a non-null response with state 200 takes this branch; a null response
					// or any other state falls to the else branch.
					if(null!=response&&response.state==200){
						Log.d(TAG,response.msg+"------------");
						MyIllegalInfo.IllegalTotal total=response.total;
						Object data = response.data;
					}else{
						mPullRefreshListView.setPullToRefreshEnabled(false);
						mPullRefreshListView.onRefreshComplete();
					}
				}
			}; 
			  /**
			   * Caches a row's child views in the row's tag, so a recycled row skips the
			   * findViewById lookups.
			   */
			  static class ViewHolder {
			        TextView dateTv;
			        TextView mouthTv;
			        TextView addressTv;
			        TextView allTimeTv;
			        TextView reasonTv;
			        RelativeLayout timeBgIv;
			        TextView stateTagTv;
			    }
			    public class RedEnvelopInfoAdapter extends BaseAdapter{
			    	 private android.view.LayoutInflater mInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	 /**
			    	  * One holder field is shared across getView calls; each call reassigns it,
			    	  * from a new holder or from the recycled row's tag, before using it.
			    	  */
			    	 private ViewHolder itemHolder;
			        @Override
			        public int getCount() {
			            return redEnvelopList.size();
			        }
			        @Override
			        public Object getItem(int position) {
			            return redEnvelopList.get(position);
			        }

			        @Override
			        public long getItemId(int i) {
			            return i;
			        }
			        public View getView(int position, View convertView, ViewGroup parent) {
			            View v = convertView;
			           if (v== null) {
			        	   v= LayoutInflater.from(getActivity()).inflate(R.layout.my_illegal_point_item_v, null);
			        	   itemHolder=new ViewHolder();
			        	   v.setTag(itemHolder);
			        	   itemHolder.dateTv = (TextView) v.findViewById(R.id.ipi_day_tv);
			        	   itemHolder.mouthTv = (TextView) v.findViewById(R.id.ipi_month_tv);
			        	   itemHolder.addressTv = (TextView) v.findViewById(R.id.ipi_address_tv);
			        	   itemHolder.allTimeTv = (TextView) v.findViewById(R.id.ipi_time_tv);
			        	   itemHolder.reasonTv = (TextView) v.findViewById(R.id.ipi_reason_tv);
			        	   itemHolder.timeBgIv = (RelativeLayout) v.findViewById(R.id.ipi_icon_tv);
			        	   itemHolder.stateTagTv=(TextView)v.findViewById(R.id.ipi_tag_tv);
			        	 } else {
                            // A recycled row already carries the holder that the new-row branch
                            // stored with setTag.
                            itemHolder=(ViewHolder)convertView.getTag();
			        	 }
			              IllegalDataModel data = redEnvelopList.get(position);
			              // Appending "" turns a null field into the text null instead of
			              // throwing.
			              itemHolder.addressTv.setText(data.WFDZ+"");
			              String money=data.FKJE_MAX;
			              // The fine amount is trimmed only when StringUtil.empty reports it
			              // non-empty; with WFMS "X", FKJE_MAX " 200 " and WFJFS "3" the reason
			              // line becomes "X  ,罚200元扣3分".
			              if(!StringUtil.empty(money)){
			               money = money.trim();
			              }
                          itemHolder.reasonTv.setText(data.WFMS+"  ,罚"+money+"元扣"+data.WFJFS+"分");
			              itemHolder.allTimeTv.setText(data.time+"");
			              itemHolder.dateTv.setText(data.day+"");
			              itemHolder.mouthTv.setText(data.month+"月");
			              // Type "1" selects the red icon and the first tag text; any other value,
			              // null included, selects the green icon, since "1".equals tolerates
			              // null.
			              if("1".equals(data.type)){
			              itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_red_icon);
			              itemHolder.stateTagTv.setText("未处理");
			              }else{
			            	  itemHolder.timeBgIv.setBackgroundResource(R.drawable.illegal_green_icon);  
			            	  itemHolder.stateTagTv.setText("已处理");
			              }
			              
			            return v;
			        }
			    }
	private void getRedEnvelopInfo() {
				// When NetUtil.isConnected returns false nothing is sent and the list stays as it
				// is.
				if (NetUtil.isConnected(getActivity(), null)) {
					// initUser runs before the singleton user is read, so the parameters take
					// whatever values that call leaves in it.
					UserUtil.initUser();
					MobileUser user=MobileUser.getInstance();
					Map<String,String> params=AHttpParams.getInstance();
					params.put("citycode", user.cityCode);
					params.put("carNo", user.carNo);
					params.put("carColor",user.carColor);
					Log.d(TAG," params is :"+params.toString());
					// 1 = POST
					getDataResponse = new NewGsonRequest<MyJsonHolder<ArrayList<IllegalDataModel>>>(
							1, "http://api.carservice.example:81/v32/Weizhang/AndroidLists",
							new TypeToken<MyJsonHolder<ArrayList<IllegalDataModel>>>(){
							}, responseListener,
							errorListener, params);
					// Caching is off so each call goes to the network; tag 1001 is the same tag
					// VipCardFragment gives its request.
					getDataResponse.setShouldCache(false);
					getDataResponse.setTag(1001);
					AHttp.getRequestQueue().add(getDataResponse);
				}
			}
}
