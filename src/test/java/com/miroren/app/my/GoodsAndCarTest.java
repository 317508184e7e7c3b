/*
 * Checks two personal-centre screens under Robolectric against the backend store reached through
 * Host. GoodsList must list the user's shake wins, clear the my-goods red dot, and open a prize's
 * page with its id. LoveCar must show the default plate with its entries, or a no-plate label
 * whose manage entry leads to BindFirstCar. setUp calls Host.backend() and Host.resetHints()
 * before each test.
 */
package com.miroren.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.member.MyPersonInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.my.BindFirstCar;
import com.fm1031.app.my.SwitchCarNum;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.v3.discover.shake.ShakeCheats;
import com.fm1031.app.v3.my.GoodsList;
import com.fm1031.app.v3.my.LoveCar;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My goods (the prizes won, GoodsList) and my car (LoveCar).
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsAndCarTest {

	@Before
	public void setUp() {
		Host.backend();
		Host.resetHints();
	}

	@Test
	public void prizesWonAreListedAndTheDotGoes() {
		MobileUser user = Host.signIn("goods10", "secret1");
		// two prizes drawn by shaking (ShakeOff/GetPrize keeps them so)
		for (int prize = 1; prize <= 2; prize++) {
			JsonObject win = new JsonObject();
			win.addProperty("prizeId", prize);
			win.addProperty("userId", user.id);
			// seen set to false marks each win as new, which is what the my-goods flag is expected
			// to reflect after the hint info is requested.
			win.addProperty("seen", false);
			Host.backend().store.insert("shake_wins", win);
		}
		// Hint info is requested and the test idles until the my-goods flag is on, so the
		// assertFalse after opening the list shows that the list cleared it.
		com.fm1031.app.util.RedHintHelper.getRedHintInfo(true);
		Host.idleUntil(() -> RedHint.getInstance().isMyGoodShow);

		GoodsList goods = Robolectric.buildActivity(GoodsList.class).setup().get();
		ListView list = (ListView) goods.findViewById(R.id.telbefen_lv);
		// The count is one more than the two wins: adapter position 0 is not a win, which is why
		// rows are read from index 1.
		Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 + 1);
		assertFalse(RedHint.getInstance().isMyGoodShow);
		// Prize 2 is expected first, at position 1, and its name in the store must match the row's
		// name view.
		JsonObject newest = Host.backend().store.find("shake_prizes", 2);
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.gli_name_tv);
		assertEquals(newest.get("name").getAsString(), name.getText().toString());

		list.performItemClick(null, 1, 0);
		Intent it = Host.next();
		assertEquals(ShakeCheats.class.getName(), it.getComponent().getClassName());
		// Clicking the row passes the prize id, here 2, as the id extra to ShakeCheats.
		assertEquals(2, it.getIntExtra("id", 0));
		// what was listed is no longer new
		com.fm1031.app.util.RedHintHelper.getRedHintInfo(true);
		// After a fresh request, the my-goods flag must stay off while the shake-goods flag comes
		// on.
		Host.idleUntil(() -> !RedHint.getInstance().isMyGoodShow && RedHint.getInstance().isShakeGoodsShow);
	}

	@Test
	public void myCarShowsThePlatesOrAsksToBindOne() {
		My.signInWithCar("lovecar10", "secret1");
		LoveCar car = Robolectric.buildActivity(LoveCar.class).setup().get();
		// The label is built from My.CAR plus the default marker, matching the default1 value that
		// signInWithCar stores.
		assertEquals("车辆一：" + My.CAR + "（默认）", ((TextView) car.findViewById(R.id.lc_car_one_tv)).getText().toString());
		car.findViewById(R.id.lc_manage_tv).performClick();
		assertEquals(SwitchCarNum.class.getName(), Host.next().getComponent().getClassName());
		car.findViewById(R.id.lc_info_tv).performClick();
		assertEquals(MyPersonInfo.class.getName(), Host.next().getComponent().getClassName());

		// A second account with no car in the same test: LoveCar shows the no-plate label, and
		// manage leads to BindFirstCar instead of SwitchCarNum.
		Host.signIn("nocar10b", "secret1");
		LoveCar none = Robolectric.buildActivity(LoveCar.class).setup().get();
		assertEquals("还没有绑定车牌", ((TextView) none.findViewById(R.id.lc_car_one_tv)).getText().toString());
		none.findViewById(R.id.lc_manage_tv).performClick();
		assertEquals(BindFirstCar.class.getName(), Host.next().getComponent().getClassName());
	}
}
