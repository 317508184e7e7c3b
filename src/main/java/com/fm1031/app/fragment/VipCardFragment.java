/*
 * Shows the user's VIP card page and fetches the user's membership with a POST carrying the user
 * id. onCreateView binds every view through initData and tints the background from the theme;
 * onActivityCreated then sends the request. A response with info shows the privilege text; if it
 * also carries data, the card name and number appear, the join button hides and the privilege
 * block moves under the hint text, otherwise the join button shows. A response without info but
 * with state 300 shows the dividers and the join button. The callback stores vm, vipNameStr and
 * vipNumbStr, which onClick later reads.
 */
package com.fm1031.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.AFragment;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.VipInfoModel;
import com.fm1031.app.shop.ShopHome;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.v3.my.MyVipCardAccess;
import com.fm1031.app.v3.my.MyVipCardHorizontal;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class VipCardFragment extends AFragment implements View.OnClickListener {
	public static final String TAG = "VipCardFragment";
	TextView privilegeContentTv;
	TextView privilegeContent;
	TextView vipName;
	TextView vipNumb;
	LinearLayout privilegeContainerLl;
	RelativeLayout mainFrameRl;
	LinearLayout favorContainerLl;
	ImageView mVipCardIv;
	TextView hintTagTv;
	ImageView upDividerIv;
	ImageView bottomDividerIv;
	TextView freeAddBtn;
	RelativeLayout vipShop;
	View topDivider;
	View divider; 
	ProgressBar loadingPgb;
	private VipInfoModel myVipInfo;
	/**
	 * The singleton is captured when the fragment is constructed; its id is what doGetVipInfo
	 * sends.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private boolean isVipUser = false;
	/**
	 * Non-null only after a response that carries data; onClick uses it to decide whether a card
	 * tap opens the card screen.
	 */
	private VipInfoModel vm;
	private String vipNameStr;
	private String vipNumbStr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_vipcard_n, null);
		initData(view);
		// The theme package name and the colour name "v3_main_bg" are passed to
		// ReflectionUtil.color to get the background colour.
		String themePackageName = BaseApp.mApp.themePackageName;

		view.setBackgroundColor(ReflectionUtil.color(getActivity(),
				themePackageName, "v3_main_bg"));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request runs after onCreateView has bound the views, because both callbacks use
		// them.
		doGetVipInfo();
	}

	private void doGetVipInfo() {
		if (NetUtil.isConnected(getActivity(), null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", mobileUser.id + "");
			// The spinner is hidden on an error, on a response with info, or on a state-300
			// response; a response with no info and any other state leaves it visible.
			loadingPgb.setVisibility(View.VISIBLE);
			// 1 = POST
			NewGsonRequest<VipJsonHolder<VipInfoModel>> getDataResponse = new NewGsonRequest<VipJsonHolder<VipInfoModel>>(
					1, "http://api.carservice.example:81/v32/VipCard/Check",
					new TypeToken<VipJsonHolder<VipInfoModel>>() {
					}, new Response.Listener<VipJsonHolder<VipInfoModel>>() {

						@Override
						public void onResponse(
								VipJsonHolder<VipInfoModel> response) {
							// Success is judged by a non-null info field, not by the state code.
							if (response != null && response.info != null) {
								loadingPgb.setVisibility(View.GONE);
								favorContainerLl.setVisibility(View.VISIBLE);
								privilegeContent.setText(response.info + "");
								// vm is assigned even when data is null, so in that case a later
								// card tap does nothing.
								vm = response.data;

								if (response.data != null) {
									isVipUser = true;
									mVipCardIv.setClickable(true);
									myVipInfo = response.data;
									vipNameStr = myVipInfo.name;
									vipNumbStr = myVipInfo.vipNo;
									vipName.setText(vipNameStr);
									vipNumb.setText("NO. " + vipNumbStr);
									freeAddBtn.setVisibility(View.GONE);
									// The shop entry and its two dividers appear only when the
									// app's city is JI_NAN.
									if(BaseApp.city == AppConfig.CityName.JI_NAN){
										vipShop.setVisibility(View.VISIBLE);
										topDivider.setVisibility(View.VISIBLE);
										divider.setVisibility(View.VISIBLE);
									}
									bottomDividerIv.setVisibility(View.GONE);
									upDividerIv.setVisibility(View.GONE);
									// The privilege block is re-added filling its parent, placed
									// below the hint text with 4dp side margins converted through
									// dip2px.
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											RelativeLayout.LayoutParams.MATCH_PARENT);

									lp.addRule(RelativeLayout.BELOW,
											R.id.mvv_vip_hint_tv);
									lp.setMargins(
											dip2px(getActivity(), 4),
											0,
											dip2px(getActivity(), 4),
											0);
									// The view is removed first because adding a view that already
									// has a parent throws IllegalStateException.
									mainFrameRl
											.removeView(privilegeContainerLl);
									mainFrameRl.addView(privilegeContainerLl,
											lp);
								} else {
									freeAddBtn.setVisibility(View.VISIBLE);
								}
							} else {
								// State 300 is handled as the non-member case, making the join
								// button visible and clickable.
								if (response != null && response.state == 300) {
									loadingPgb.setVisibility(View.GONE);
									bottomDividerIv.setVisibility(View.VISIBLE);
									upDividerIv.setVisibility(View.VISIBLE);
									freeAddBtn.setVisibility(View.VISIBLE);
									freeAddBtn.setClickable(true);
								}

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							loadingPgb.setVisibility(View.GONE);
						}
					}, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}

	}

	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel; 4dp at density 1.5 gives 6.0 + 0.5 = 6.5, truncated to 6.
	 */
	public int dip2px(Context activity, float dipValue) {
		float m = activity.getResources().getDisplayMetrics().density;
		return (int) (dipValue * m + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in initData, the three views that
		// register this listener.
		if (v == freeAddBtn) {
			Intent intent = new Intent(getActivity(), MyVipCardAccess.class);
			startActivity(intent);
		} else if (v == mVipCardIv) {
			// Before a response with data arrives, vm is null and a tap on the card is ignored.
			if (vm != null) {
				Intent intent = new Intent(getActivity(),
						MyVipCardHorizontal.class);
				intent.putExtra("vipNameStr", vipNameStr);
				intent.putExtra("vipNumbStr", vipNumbStr);
				startActivity(intent);
				// Called right after startActivity, this applies the scale-rotate enter animation
				// with no exit animation.
				getActivity().overridePendingTransition(R.anim.scale_rotate_anim, 0);
			}
		}else if(v== vipShop){
			
			Intent intent = new  Intent(getActivity(),ShopHome.class);
			intent.putExtra("shopTitle",getString(R.string.shoptitle) );
			// The list endpoint is passed as an extra along with the title for ShopHome to use.
			intent.putExtra("shopApi","http://api.carservice.example:81/v32/BusinessUser/VipLists");
			startActivity(intent);
		}
	}

	/**
	 * Must run before doGetVipInfo, since the spinner and the response callbacks use these fields;
	 * it also registers this fragment as click listener on the card image, the join button and the
	 * shop entry.
	 */
	private void initData(View view) {
		mainFrameRl = (RelativeLayout) view.findViewById(R.id.mcv_mc_ll);
		vipName = (TextView) view.findViewById(R.id.vipcard_user_name_tv);
		vipNumb = (TextView) view.findViewById(R.id.vipcard_user_id_tv);
		upDividerIv = (ImageView) view.findViewById(R.id.mvv_circle_up_iv);
		bottomDividerIv = (ImageView) view
				.findViewById(R.id.mvv_circle_bottom_iv);
		mVipCardIv = (ImageView) view.findViewById(R.id.mvv_vipcard_iv);
		mVipCardIv.setOnClickListener(this);
		hintTagTv = (TextView) view.findViewById(R.id.mvv_vip_hint_tv);
		loadingPgb = (ProgressBar) view.findViewById(R.id.mvv_loading_pb);
		privilegeContainerLl = (LinearLayout) view
				.findViewById(R.id.mvv_content_c_ll);
		favorContainerLl = (LinearLayout) view
				.findViewById(R.id.mvv_favour_container_ll);
		privilegeContentTv = (TextView) view.findViewById(R.id.vipPrivilege);
		privilegeContent = (TextView) view
				.findViewById(R.id.vipPrivilegeContent);
		freeAddBtn = (TextView) view.findViewById(R.id.set_login_btn);
		freeAddBtn.setOnClickListener(this);
		
		vipShop = (RelativeLayout) view.findViewById(R.id.vip_shop_rl);
		vipShop.setOnClickListener(this);
		topDivider = view.findViewById(R.id.view_top_divider);
		divider = view.findViewById(R.id.view_divider);
	}

	/**
	 * Adds the info text on top of JsonHolder's fields; a non-null info is what the response
	 * callback treats as success.
	 */
	class VipJsonHolder<T> extends JsonHolder<T> {
		@Expose
		public String info;
	}

}
