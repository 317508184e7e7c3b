/*
 * Exercises offline city maps from two sides. In settings, a city is picked from the province
 * list, downloaded with a progress row in the cached list, and then deleted, with the settings
 * screen's cache size checked after each resume. On the road tab, the current city's map download
 * starts only on Wi-Fi, and not once defaultMapDeleted is set. The network helper switches the
 * reported connection type, and the other two helpers read the offline map manager's downloading
 * and downloaded lists. Each test starts from a destroyed OfflineMapHelper, so no download carries
 * over between tests.
 */
package com.miroren.app.rout;

import com.miroren.app.Places;

import static com.miroren.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.rout.OfflineMapHelper;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.rout.RoutReportOptions;
import com.fm1031.app.v3.setting.CachedMapCityList;
import com.fm1031.app.v3.setting.OfflineMapCityList;
import com.fm1031.app.v3.setting.OfflineMapSetting;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * Offline maps (OfflineMapSetting, OfflineMapCityList, CachedMapCityList over the AMap offline-map
 * stand-in): the city list, a download's progress and its removal; the road tab fetching the
 * city's map on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class, Places.class})
public class OfflineMapTest {

	@Before
	public void setUp() throws Exception {
		Road.phoneWithLocation();
		Host.allowChildScreens();
		Rout.roads.clear();
		// a new map manager for this test's phone
		OfflineMapHelper.getInstance().destory();
	}

	private static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Replaces the active network with a connected one of the given ConnectivityManager type;
		// the screens under test decide between asking and downloading by this type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	private static List<OfflineMapCity> downloading() {
		return OfflineMapHelper.getInstance().getOfflineMapManager().getDownloadingCityList();
	}

	private static List<OfflineMapCity> downloaded() {
		return OfflineMapHelper.getInstance().getOfflineMapManager().getDownloadOfflineMapCityList();
	}

	/** The cached-maps list's one row, as drawn. */
	private static View row(CachedMapCityList cached) {
		ListView list = (ListView) cached.findViewById(R.id.telbefen_lv);
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The list has a header, so its adapter is unwrapped first. getView with no view to reuse
		// builds a fresh view of row 0 on each call, so callers ask again to see later progress.
		return rows.getView(0, null, list);
	}

	@Test
	public void aCityMapIsDownloadedFromTheListAndRemoved() {
		network(ConnectivityManager.TYPE_MOBILE);
		RoutReportOptions options = Robolectric.buildActivity(RoutReportOptions.class).setup().get();
		options.findViewById(R.id.set_offline_map_tv).performClick();
		ActivityController<OfflineMapSetting> settingC = Robolectric.buildActivity(OfflineMapSetting.class,
				Host.started(OfflineMapSetting.class)).setup();
		OfflineMapSetting setting = settingC.get();
		// The cache size fills in asynchronously, so the test waits for it to read 0.00M before
		// any map is downloaded.
		Host.idleUntil(() -> "0.00M".equals(Host.text(setting, R.id.oms_cache_size_tv)));

		setting.findViewById(R.id.oms_citys_tv).performClick();
		OfflineMapCityList cities = Robolectric.buildActivity(OfflineMapCityList.class,
				Host.started(OfflineMapCityList.class)).setup().get();
		ExpandableListView list = (ExpandableListView) cities.findViewById(R.id.clv_list_lv);
		ExpandableListAdapter provinces = list.getExpandableListAdapter();
		assertEquals("山东省", text(provinces.getGroupView(0, false, null, list), R.id.cgi_title_tv));
		View jinan = provinces.getChildView(0, 0, false, null, list);
		assertEquals("济南市", text(jinan, R.id.eoml_name_tv));
		// The size text is compared exactly, including its leading spaces, the parentheses and the
		// space before the closing parenthesis.
		assertEquals("  (30.00M )", text(jinan, R.id.eoml_size_tv));
		assertEquals("下载", text(jinan, R.id.eoml_state_tv));

		// on mobile data the driver is asked first; he says no
		jinan.findViewById(R.id.eoml_state_tv).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cities.getString(R.string.dialog_info_fm_tag_iswifi), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling for zero runs whatever the refusal posted, so a download or screen started by it
		// would show in the checks below.
		Host.idleFor(0);
		assertTrue(downloading().isEmpty());
		assertNull(Host.next());

		// on Wi-Fi it starts at once and the cached maps show its progress
		network(ConnectivityManager.TYPE_WIFI);
		// The same drawn row is tapped again, now on Wi-Fi, which starts the download and opens
		// the cached-maps screen.
		jinan.findViewById(R.id.eoml_state_tv).performClick();
		assertEquals("开始下载离线地图数据", Host.toast());
		Intent open = Host.started(CachedMapCityList.class);
		CachedMapCityList cached = Robolectric.buildActivity(CachedMapCityList.class, open).setup().get();
		assertEquals("济南市", text(row(cached), R.id.cmv_city_name_tv));
		assertEquals("30.00M", text(row(cached), R.id.cmv_city_size_tv));
		// 350 ms in, the row reads 30% with its progress bar visible. A further second brings it
		// to success, and the city then appears in the downloaded list.
		Host.idleFor(350);
		assertEquals("正在下载,30%", text(row(cached), R.id.cmv_info_tv));
		assertEquals(View.VISIBLE, row(cached).findViewById(R.id.pro_bar).getVisibility());
		Host.idleFor(1000);
		assertEquals("下载成功", text(row(cached), R.id.cmv_info_tv));
		assertEquals("济南市", downloaded().get(0).getCity());

		// After the settings screen is paused and resumed, its cache size must come to the city's
		// 30.00M.
		settingC.pause().resume();
		Host.idleUntil(() -> "30.00M".equals(Host.text(setting, R.id.oms_cache_size_tv)));

		// removed from the cached maps: gone, and the road tab will not fetch it again
		ListView cachedList = (ListView) cached.findViewById(R.id.telbefen_lv);
		// Item positions in the ListView count header rows, so getHeaderViewsCount() is the
		// position of the first data row.
		cachedList.performItemClick(row(cached), cachedList.getHeaderViewsCount(), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要将济南市的离线地图删除吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "确定"
		Host.idleFor(0);
		assertEquals(0, ((HeaderViewListAdapter) cachedList.getAdapter()).getWrappedAdapter().getCount());
		assertTrue(downloaded().isEmpty());
		// Deleting also sets defaultMapDeleted, which the second test shows keeps the road tab
		// from fetching the city again.
		assertTrue(BaseApp.mApp.kv.getBoolean("defaultMapDeleted", false));
		settingC.pause().resume();
		Host.idleUntil(() -> "0.00M".equals(Host.text(setting, R.id.oms_cache_size_tv)));
	}

	@Test
	public void theRoadTabFetchesTheCitysMapOnWifiUnlessTheDriverDeletedIt() {
		network(ConnectivityManager.TYPE_MOBILE);
		// On mobile data, opening the road tab queues no download.
		Road.rout(Road.routTab());
		assertTrue(downloading().isEmpty());

		network(ConnectivityManager.TYPE_WIFI);
		Road.rout(Road.routTab());
		// On Wi-Fi, opening the road tab queues 济南市 as the first downloading city.
		assertEquals("济南市", downloading().get(0).getCity());

		// The map is removed and defaultMapDeleted is set directly, as deleting from the cached
		// list does. A road tab opened afterwards then leaves the city alone even on Wi-Fi.
		OfflineMapHelper.getInstance().getOfflineMapManager().remove("济南市");
		BaseApp.mApp.kv.put("defaultMapDeleted", true);
		BaseApp.mApp.kv.commit();
		Road.rout(Road.routTab());
		assertTrue(downloading().isEmpty());
	}
}
