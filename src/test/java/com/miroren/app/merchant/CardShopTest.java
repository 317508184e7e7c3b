/*
 * Drives the card package, the partner-shop list, a shop's detail and the drive to it against the
 * test backend, checking what each screen shows and which screen each tap starts. Each test seeds
 * or reads rows in Host.backend().store, builds a screen with M.open, waits with Host.idleUntil
 * for its data to load, then taps and checks the next started Intent with M.expect. setUp sets the
 * city to 济南 and stores a last fix in BaseApp.mApp.kv, and the shop distance and map centre
 * asserted below are worked out from that point.
 */
package com.miroren.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.activity.CardPackageMain;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.shop.ShopDetail;
import com.fm1031.app.shop.ShopHome;
import com.fm1031.app.shop.ShopNav;
import com.fm1031.app.v3.my.MyVipCardAccess;
import com.fm1031.app.v3.my.MyVipCardHorizontal;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The card package (VIP card and vouchers), the partner shops by kind (all, or the VIP ones), a
 * shop's detail and the drive to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class CardShopTest {

	@Before
	public void setUp() {
		Host.backend();
		// the app's city (济南) decides the violation and VIP-shop entries; other tests may change it
		BaseApp.city = AppConfig.CityName.JI_NAN;
		// the last fix, as the location service keeps it: 泉城广场
		BaseApp.mApp.kv.put("lat", 36.6650f);
		BaseApp.mApp.kv.put("lon", 117.0210f);
		// These committed coordinates are the phone's position in the tests below: from here to
		// shop 1 at (36.6683, 117.0204) is about 0.37 km (0.0033° of latitude ≈ 367 m, 0.0006° of
		// longitude ≈ 53 m), which the list shows as 0.4Km.
		BaseApp.mApp.kv.commit();
	}

	@Test
	public void withoutACardThePackageOffersOneAndListsTheVouchers() {
		MobileUser me = Host.signIn("nocard11", "secret1");
		JsonObject v = new JsonObject();
		v.addProperty("userId", me.id);
		v.addProperty("goodsId", "1");
		v.addProperty("title", "精致洗车一次");
		v.addProperty("card_no", "111122223333");
		v.addProperty("status", "0");
		v.addProperty("endtime", "2026-09-30");
		v.addProperty("pic", "");
		// One voucher owned by the signed-in user; its card number is expected back grouped in
		// fours ("1111 2222 3333"), and its status "0" as the detail screen's buyStatus extra.
		Host.backend().store.insert("vouchers", v);

		CardPackageMain pack = M.open(CardPackageMain.class, new Intent(RuntimeEnvironment.getApplication(), CardPackageMain.class));
		assertEquals("我的卡券包", M.title(pack));
		// Opened without a pub_type_index extra, the pager starts on page 1, the voucher list; the
		// next test passes 0 to land on the card page.
		assertEquals(1, ((ViewPager) pack.findViewById(R.id.pager)).getCurrentItem());
		ListView lv = M.list(pack);
		// The rows arrive after the list request is answered, so the test waits for exactly one
		// row rather than checking at once.
		Host.idleUntil(() -> Host.rows(lv) == 1);
		assertEquals("券号:1111 2222 3333", Host.text(Host.row(lv, 0), R.id.number_tv));
		M.tap(lv, 0);
		Intent it = M.expect(ProductDetailsActivity.class);
		assertEquals("0", it.getStringExtra("buyStatus"));

		View join = pack.findViewById(R.id.set_login_btn);
		// With no card for this user the join button turns visible only once the card check is
		// answered, hence the wait.
		Host.idleUntil(() -> join.getVisibility() == View.VISIBLE);
		// the card's privileges, as the server describes them (VipCard/Check's info)
		assertTrue(Host.text(pack.getWindow().getDecorView(), R.id.vipPrivilegeContent).length() > 0);
		join.performClick();
		M.expect(MyVipCardAccess.class);
	}

	@Test
	public void aCardShowsItsNumberAndLeadsToTheVipShops() {
		MobileUser me = Host.signIn("card11", "secret1");
		JsonObject card = new JsonObject();
		card.addProperty("name", "张三");
		card.addProperty("carNo", "鲁A88888");
		card.addProperty("mobile", "13900000000");
		card.addProperty("userId", me.id);
		Host.backend().store.insert("vip_cards", card);
		// The store gives the row its "id" on insert, and vipNo is built from it as "3701" plus
		// six zero-padded digits, e.g. id 5 gives "3701000005"; the card face must show it after
		// "NO. ".
		card.addProperty("vipNo", String.format("3701%06d", card.get("id").getAsInt()));

		Intent open = new Intent(RuntimeEnvironment.getApplication(), CardPackageMain.class).putExtra("pub_type_index", 0);
		CardPackageMain pack = M.open(CardPackageMain.class, open);
		View root = pack.getWindow().getDecorView();
		Host.idleUntil(() -> "张三".equals(Host.text(root, R.id.vipcard_user_name_tv)));
		assertEquals("NO. " + card.get("vipNo").getAsString(), Host.text(root, R.id.vipcard_user_id_tv));
		assertEquals(View.GONE, root.findViewById(R.id.set_login_btn).getVisibility());
		// Clears the screens started so far, so M.expect at the next step sees the big-card screen
		// and not an earlier start.
		Host.clearStarted();
		root.findViewById(R.id.mvv_vipcard_iv).performClick();
		Intent big = M.expect(MyVipCardHorizontal.class);
		assertEquals("张三", big.getStringExtra("vipNameStr"));

		// 济南 has VIP shops
		assertEquals(View.VISIBLE, root.findViewById(R.id.vip_shop_rl).getVisibility());
		root.findViewById(R.id.vip_shop_rl).performClick();
		Intent shops = M.expect(ShopHome.class);
		assertEquals("VIP商家", shops.getStringExtra("shopTitle"));
		ShopHome home = M.open(ShopHome.class, shops);
		assertEquals("VIP商家", M.title(home));
		ListView lv = M.list(home);
		// Only one of the two car washes is listed here, because this list holds only the VIP
		// shops.
		Host.idleUntil(() -> Host.rows(lv) == 1);
		// of the two car washes only 泉城汽车美容中心 takes the card
		assertEquals("泉城汽车美容中心", Host.text(Host.row(lv, 0), R.id.sli_name_tv));
	}

	@Test
	public void partnerShopsByKindAShopsDetailAndTheDriveThere() {
		ShopHome home = M.open(ShopHome.class, new Intent(RuntimeEnvironment.getApplication(), ShopHome.class));
		assertEquals("特约商户", M.title(home));
		ListView lv = M.list(home);
		Host.idleUntil(() -> Host.rows(lv) == 2);
		View first = Host.row(lv, 0);
		assertEquals("泉城汽车美容中心", Host.text(first, R.id.sli_name_tv));
		assertEquals("0.4Km", Host.text(first, R.id.sli_distance_tv));
		assertEquals(View.VISIBLE, first.findViewById(R.id.sli_mark_iv).getVisibility());
		assertEquals("快洁洗车", Host.text(Host.row(lv, 1), R.id.sli_name_tv));
		assertEquals(View.GONE, Host.row(lv, 1).findViewById(R.id.sli_mark_iv).getVisibility());

		M.tap(lv, 0);
		Intent it = M.expect(ShopDetail.class);
		assertEquals(1, it.getIntExtra("id", 0));
		// The hit count is read before the detail is opened, so the check on the detail screen can
		// prove that opening it added exactly one.
		int hits = Host.backend().store.find("merchants", 1).get("hits").getAsInt();
		ShopDetail detail = M.open(ShopDetail.class, it);
		View root = detail.getWindow().getDecorView();
		Host.idleUntil(() -> "泉城汽车美容中心".equals(Host.text(root, R.id.shop_name_tv)));
		assertEquals("商户详情", M.title(detail));
		assertEquals("关注" + (hits + 1) + "次", Host.text(root, R.id.shop_gold_count_tv));
		assertEquals(View.VISIBLE, root.findViewById(R.id.nav_right_btn).getVisibility());
		root.findViewById(R.id.take_phone_btn).performClick();
		// The phone button starts a dial intent, taken directly with awaitNext because it names no
		// screen class.
		assertEquals("tel:0531-86001234", Host.awaitNext().getDataString());

		root.findViewById(R.id.address_tv).performClick();
		Intent go = M.expect(ShopNav.class);
		assertEquals("36.6683", go.getStringExtra("business_lat"));
		ShopNav nav = M.open(ShopNav.class, go);
		View navRoot = nav.getWindow().getDecorView();
		assertEquals("泉城汽车美容中心", M.title(nav));
		assertEquals("地址：济南市历下区泉城路88号", Host.text(navRoot, R.id.spn_address_tv));
		assertEquals(View.GONE, navRoot.findViewById(R.id.spn_phone_btn).getVisibility());
		// the route from here to the shop is drawn and brought into view
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		com.amap.api.maps.model.LatLng target = nav.aMap.getCameraPosition().target;
		// The camera centres on the midpoint of start and shop: (36.6650 + 36.6683) / 2 = 36.66665
		// and (117.0210 + 117.0204) / 2 = 117.0207, each within 0.0005.
		assertEquals((36.6650 + 36.6683) / 2, target.latitude, 0.0005);
		assertEquals((117.0210 + 117.0204) / 2, target.longitude, 0.0005);
		Host.clearStarted();
		navRoot.findViewById(R.id.spn_start_btn).performClick();
		Intent geo = Host.awaitNext();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The start button hands the drive to any map app as a geo URI: origin 0,0, and the query
		// holds the shop's latitude, longitude and name in brackets.
		assertEquals("geo:0,0?q=36.6683,117.0204(泉城汽车美容中心)", geo.getDataString());
	}

	@Test
	public void aDriveToAShopWithoutCoordinatesFindsNoRoute() {
		// Only a name and an address are passed, no business_lat or business_lon, so no route can
		// be planned and the screen ends on the network-failure toast.
		Intent go = new Intent(RuntimeEnvironment.getApplication(), ShopNav.class)
				.putExtra("business_name", "快洁洗车").putExtra("business_address", "济南市槐荫区经十路500号");
		M.open(ShopNav.class, go);
		Host.idleUntil(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
	}
}
