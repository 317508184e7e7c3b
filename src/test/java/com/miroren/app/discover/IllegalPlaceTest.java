package com.miroren.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.discover.illegal.often.AddIllegalOffenPlace;
import com.fm1031.app.v3.discover.illegal.often.IllegalInfoDetail;
import com.fm1031.app.v3.discover.illegal.often.IllegalOffenPlace;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Frequent-violation places (a Weifang build shows them; the screens are opened as its discover
 * row opens them): report one from where one stands, see it on the map around one's position,
 * long-press elsewhere to load the places there, open the detail and delete one's own report.
 */
@RunWith(RobolectricTestRunner.class)
public class IllegalPlaceTest {

	/** A crossing in Weifang, and a place 1.1 km east of it (outside the 1 km the map loads). */
	static final double LAT = 36.7069, LON = 119.1618, FAR_LON = LON + 1100 / (111320 * Math.cos(Math.toRadians(LAT)));

	@Test
	public void reportOpenAndDelete() {
		MobileUser me = Host.signIn("disc_ill_a", "secret1");
		Host.locate(LAT, LON);
		IllegalOffenPlace map = openMap();
		Host.clearStarted();
		map.findViewById(R.id.nav_right_btn).performClick();
		AddIllegalOffenPlace add = Kit.open(AddIllegalOffenPlace.class, Host.started(AddIllegalOffenPlace.class));

		add.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请选择违章类型", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.aiop_type_ll).performClick();
		shadowOf(Host.dialog()).clickOnItem(2);
		assertEquals("闯红灯", ((TextView) add.findViewById(R.id.aiop_type_tv)).getText().toString());
		add.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("地点不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.aiop_address_et)).setText("东风街与和平路口");
		((EditText) add.findViewById(R.id.aiop_content_et)).setText("红灯时间短，常有车辆闯红灯");
		add.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(add::isFinishing);
		assertEquals("上报成功", ShadowToast.getTextOfLatestToast());

		IllegalOffenPlace again = openMap();
		tapOn(again, new LatLng(LAT, LON));
		View panel = again.findViewById(R.id.io_pop_holder_ll);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("红灯时间短，常有车辆闯红灯", ((TextView) panel.findViewById(R.id.io_pop_content_ll)).getText().toString());
		assertEquals("上报者：disc_ill_a", ((TextView) panel.findViewById(R.id.io_pop_name_ll)).getText().toString());
		assertEquals(R.drawable.no_red_drive_icon,
				shadowOf(((android.widget.ImageView) panel.findViewById(R.id.io_phone_btn)).getDrawable()).getCreatedFromResId());
		Host.clearStarted();
		panel.performClick();
		Intent it = Host.started(IllegalInfoDetail.class);
		assertEquals(me.id, it.getIntExtra("uid", 0));

		IllegalInfoDetail detail = Kit.open(IllegalInfoDetail.class, it);
		assertEquals("红灯时间短，常有车辆闯红灯", ((TextView) detail.findViewById(R.id.iid_content_tv)).getText().toString());
		TextView delete = detail.findViewById(R.id.nav_right_btn);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		Host.press(AlertDialog.BUTTON_POSITIVE);
		Host.idleUntil(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Host.backend().store.find("peccancy_places", it.getIntExtra("id", 0)));
	}

	@Test
	public void longPressLoadsThePlacesThere() {
		Host.signIn("disc_ill_far", "secret1");
		Host.locate(LAT, FAR_LON);
		report("超速", "宝通街东段", "下坡路段常有车辆超速");

		Host.signIn("disc_ill_b", "secret1");
		Host.locate(LAT + 0.3, LON);
		openMap();
		assertEquals("该区域暂无违章多发点", ShadowToast.getTextOfLatestToast());

		Host.locate(LAT, LON);
		IllegalOffenPlace map = openMap();
		MapView view = map.findViewById(R.id.mqc_comment_map);
		LatLng pressed = map.aMap.getProjection().fromScreenLocation(new Point(view.getWidth() - 4, view.getHeight() / 2));
		assertTrue(metres(pressed, new LatLng(LAT, FAR_LON)) < 1000);
		Kit.longPress(view, view.getWidth() - 4, view.getHeight() / 2);
		assertEquals(50, shadowOf(map.getSystemService(Vibrator.class)).getMilliseconds());
		Host.idleUntil(() -> !Kit.anyDialog().isShowing());
		Host.idleFor(600);
		tapOn(map, new LatLng(LAT, FAR_LON));
		View panel = map.findViewById(R.id.io_pop_holder_ll);
		assertEquals("下坡路段常有车辆超速", ((TextView) panel.findViewById(R.id.io_pop_content_ll)).getText().toString());

		// someone else's report has no delete button
		Host.clearStarted();
		panel.performClick();
		IllegalInfoDetail detail = Kit.open(IllegalInfoDetail.class, Host.started(IllegalInfoDetail.class));
		assertEquals(View.GONE, detail.findViewById(R.id.nav_right_btn).getVisibility());
	}

	// -------------------------------------------------------------------- steps

	private static IllegalOffenPlace openMap() {
		IllegalOffenPlace map = Kit.open(IllegalOffenPlace.class, new Intent(RuntimeEnvironment.getApplication(), IllegalOffenPlace.class));
		// the loading dialog goes when the places have come; the camera takes 1 s to get there
		Host.idleUntil(() -> !Kit.anyDialog().isShowing());
		Host.idleFor(1100);
		return map;
	}

	/** Reports a place from where the user stands, through the report screen. */
	private static void report(String type, String address, String content) {
		AddIllegalOffenPlace add = Kit.open(AddIllegalOffenPlace.class, new Intent(RuntimeEnvironment.getApplication(), AddIllegalOffenPlace.class));
		add.findViewById(R.id.aiop_type_ll).performClick();
		shadowOf(Host.dialog()).clickOnItem(java.util.Arrays.asList(AddIllegalOffenPlace.ILLEGAL_TYPES).indexOf(type));
		((EditText) add.findViewById(R.id.aiop_address_et)).setText(address);
		((EditText) add.findViewById(R.id.aiop_content_et)).setText(content);
		add.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(add::isFinishing);
	}

	/** A finger tap on the map where the point is shown. */
	private static void tapOn(IllegalOffenPlace map, LatLng point) {
		Point p = map.aMap.getProjection().toScreenLocation(point);
		// a marker's picture stands on its point (anchored bottom centre): the finger lands just above it
		Kit.tap(map.findViewById(R.id.mqc_comment_map), p.x, p.y - 4);
	}

	private static double metres(LatLng a, LatLng b) {
		double dy = (a.latitude - b.latitude) * 111320;
		double dx = (a.longitude - b.longitude) * 111320 * Math.cos(Math.toRadians(a.latitude));
		return Math.sqrt(dx * dx + dy * dy);
	}
}
