package com.fm1031.app.config;

import com.fm1031.app.model.DiscoverAction;
import com.fm1031.app.v3.discover.chasers.CharserActivity;
import com.fm1031.app.v3.discover.cityfreecar.ClaimActivity;
import com.fm1031.app.v3.discover.infomation.InfoMain;
import com.fm1031.app.v3.discover.lucklamp.LuckyLampActivity;
import com.fm1031.app.v3.discover.metting.MeetingList;
import com.fm1031.app.v3.discover.usedcar.UsedCarMainActivity;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.YearInspectionWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants of this city's build: the WeChat Pay app id and the features of the discover "更多"
 * grid (DiscoverMore). The grid holds the features DiscoverMore handles itself (freeway page, FM
 * radio, annual inspection, free ride) and those no other screen of the discover tab opens.
 */
public class CityConstant {

	/** WeChat Pay app id of this build; empty, so the pay code asks the server for the key. */
	public static final String APP_ID = "";

	/** Items of the "更多" grid, in the order shown. Object.class stands for the FM live radio. */
	public static List<DiscoverAction> moreActions = new ArrayList<DiscoverAction>();

	static {
		// Of these items only free ride, used cars and meetings have needLogin set. Moving a line
		// here moves the item on screen.
		moreActions.add(action(1, android.R.drawable.ic_menu_directions, "高速路况", AdWebDetail.class, false));
		// Object.class is not a screen to open, so code that starts className as an activity has
		// to treat this item apart.
		moreActions.add(action(2, android.R.drawable.ic_lock_silent_mode_off, "FM收听", Object.class, false));
		moreActions.add(action(3, android.R.drawable.ic_menu_agenda, "年检缴费", YearInspectionWeb.class, false));
		moreActions.add(action(4, android.R.drawable.ic_menu_myplaces, "顺风车", ClaimActivity.class, true));
		moreActions.add(action(5, android.R.drawable.ic_menu_manage, "二手车", UsedCarMainActivity.class, true));
		moreActions.add(action(6, android.R.drawable.ic_menu_call, "代驾", CharserActivity.class, false));
		moreActions.add(action(7, android.R.drawable.ic_menu_view, "幸运灯", LuckyLampActivity.class, false));
		moreActions.add(action(8, android.R.drawable.ic_menu_my_calendar, "车友聚会", MeetingList.class, true));
		moreActions.add(action(9, android.R.drawable.ic_menu_help, "信息互助", InfoMain.class, false));
	}

	/**
	 * Builds one grid item. Ids here run 1 to 9 in display order, resourceId is an android.R
	 * drawable, and needLogin marks the items open only to a signed-in user.
	 */
	private static DiscoverAction action(int id, int resourceId, String name, Class<?> className, boolean needLogin) {
		DiscoverAction action = new DiscoverAction();
		action.id = id;
		action.resourceId = resourceId;
		action.actionName = name;
		action.className = className;
		action.needLogin = needLogin;
		return action;
	}
}
