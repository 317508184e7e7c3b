/*
 * Drives the app's merchant screens under Robolectric against the store behind Host.backend(),
 * checking what each screen shows and which screen or intent each tap starts. Each test opens a
 * screen with M.open and waits with Host.idleUntil until the asynchronous reply has filled it. It
 * then reads views by id and checks the next started intent with M.expect or Host.awaitNext. setUp
 * stores a last location fix in the app's key-value store, and the distance column of the
 * certified list is derived from it. The booking test reads the created order back from the store
 * to check what the screen sent.
 */
package com.miroren.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fm1031.app.BaseApp;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.merchant.MerchantAppraisalListActivity;
import com.fm1031.app.merchant.MerchantDetailsActivity;
import com.fm1031.app.merchant.MerchantMoreList;
import com.fm1031.app.merchant.MerchantOrderActivity;
import com.fm1031.app.merchant.MerchantReservaActivity;
import com.fm1031.app.merchant.MerchantWash;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.shop.ShopNav;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * Merchants: the certified list nearest first, a merchant's detail and where its buttons lead, its
 * appraisals, booking a visit (with the checks the screen makes), and the car wash goods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class MerchantTest {

	// Runs before every test, so each one starts from the same fix and with no user signed in
	// unless it calls Host.signIn itself.
	@Before
	public void setUp() {
		Host.backend();
		Host.signOut();
		// the last fix, as the location service keeps it: near 顺达汽车保养店 on 经四路
		BaseApp.mApp.kv.put("lat", 36.6585f);
		// Both coordinates are put as floats, the form the location service keeps them in.
		BaseApp.mApp.kv.put("lon", 116.9910f);
		// The values are committed before any screen is built, so the first request a screen makes
		// already carries them.
		BaseApp.mApp.kv.commit();
	}

	@Test
	public void certifiedMerchantsNearestFirstAndTheDetailOfOne() {
		// The list screen needs no extras; its rows come from the backend's merchants.
		MerchantMoreList list = M.open(MerchantMoreList.class, new Intent(RuntimeEnvironment.getApplication(), MerchantMoreList.class));
		ListView lv = M.list(list);
		// Waits for exactly three rows, so the reads below never see a half-filled list.
		Host.idleUntil(() -> Host.rows(lv) == 3);
		assertEquals("认证商户", M.title(list));
		View first = Host.row(lv, 0);
		assertEquals("顺达汽车保养店", Host.text(first, R.id.title_tv));
		assertEquals("济南市市中区经四路120号", Host.text(first, R.id.left_tag_tv));
		// Worked example: the fix (36.6585, 116.9910) and this merchant at (36.6580, 116.9900)
		// differ by 0.0005° of latitude (about 56 m) and 0.001° of longitude (about 89 m at this
		// latitude). That is roughly 105 m, shown as 0.1km.
		assertEquals("0.1km", Host.text(first, R.id.attention_count_tv));
		assertEquals(3f, ((RatingBar) first.findViewById(R.id.md_detail_diamond_rb)).getRating(), 0f);
		// the two not certified (靓车坊, 快洁洗车) are not listed
		assertEquals("泉城汽车美容中心", Host.text(Host.row(lv, 1), R.id.title_tv));
		assertEquals("鲁通汽车维修厂", Host.text(Host.row(lv, 2), R.id.title_tv));

		// M.tap adds the header count, so index 0 is the first data row and not a header view.
		M.tap(lv, 0);
		Intent it = M.expect(MerchantDetailsActivity.class);
		// The merchant id travels as a String extra, not an int.
		assertEquals("2", it.getStringExtra("businessId"));
		MerchantDetailsActivity detail = M.open(MerchantDetailsActivity.class, it);
		View root = detail.getWindow().getDecorView();
		// The scroll view only turns visible once the detail reply has been applied, so waiting on
		// it stands for "the detail has loaded".
		Host.idleUntil(() -> root.findViewById(R.id.md_scroll_v).getVisibility() == View.VISIBLE);
		assertEquals("详情", M.title(detail));
		assertEquals("顺达汽车保养店", Host.text(root, R.id.act_title_tv));
		assertEquals("地址：济南市市中区经四路120号", Host.text(root, R.id.act_address_tv));
		// Nothing has been ordered from or appraised at this merchant in the store, hence a zero
		// count and the empty-appraisal text.
		assertEquals("0", Host.text(root, R.id.trade_number_tv));
		assertEquals("暂无评价", Host.text(root, R.id.comment_content_tv));
		assertEquals(View.VISIBLE, root.findViewById(R.id.bottom_Rl).getVisibility());

		// The call button starts ACTION_DIAL, which only opens the dialer with the number filled
		// in.
		root.findViewById(R.id.call_merchant_bt).performClick();
		Intent dial = Host.awaitNext();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0531-86005678", dial.getDataString());
		// The navigation screen gets the merchant's name and coordinates as strings with four
		// decimals.
		root.findViewById(R.id.navigation_merchant_details_bt).performClick();
		Intent nav = M.expect(ShopNav.class);
		assertEquals("顺达汽车保养店", nav.getStringExtra("business_name"));
		assertEquals("36.6580", nav.getStringExtra("business_lat"));
		assertEquals("116.9900", nav.getStringExtra("business_lon"));
	}

	@Test
	public void aMerchantThatIsNotThereShowsTheServersMessage() {
		// Id 99 is absent from the store, so the reply carries the server's error message instead
		// of a merchant.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailsActivity.class).putExtra("businessId", "99");
		MerchantDetailsActivity detail = M.open(MerchantDetailsActivity.class, it);
		// String.valueOf turns a missing toast into "null", so the check simply stays false until
		// the message appears.
		Host.idleUntil(() -> "商户不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// On that error neither the content nor the bottom bar is revealed.
		assertEquals(View.GONE, detail.findViewById(R.id.md_scroll_v).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bottom_Rl).getVisibility());
	}

	@Test
	public void appraisalsOfAMerchantNewestFirst() {
		// Two appraisals are stored for merchant 1 before its screen opens, the older first, so
		// showing the newer one proves the ordering.
		comment(1, "老王", 4, "洗得很干净，排队有点久", "2026-04-01 10:00");
		comment(1, "小李", 5, "服务热情，下次还来", "2026-04-20 16:30");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailsActivity.class).putExtra("businessId", "1");
		MerchantDetailsActivity detail = M.open(MerchantDetailsActivity.class, it);
		View root = detail.getWindow().getDecorView();
		Host.idleUntil(() -> root.findViewById(R.id.md_scroll_v).getVisibility() == View.VISIBLE);
		// The count comes from the stored appraisals, and the content shown is the newest one.
		assertEquals("评价(2个)", Host.text(root, R.id.comment_count_tv));
		assertEquals("服务热情，下次还来", Host.text(root, R.id.comment_content_tv));
		// Worked example: the two appraisals score 4 and 5, and (4 + 5) / 2 = 4.5.
		assertEquals("4.5", Host.text(root, R.id.server_score_tv));

		root.findViewById(R.id.comment_v).performClick();
		Intent next = M.expect(MerchantAppraisalListActivity.class);
		assertEquals("1", next.getStringExtra("businessId"));
		MerchantAppraisalListActivity list = M.open(MerchantAppraisalListActivity.class, next);
		ListView lv = M.list(list);
		// The list screen loads the same two appraisals again, newest first.
		Host.idleUntil(() -> Host.rows(lv) == 2);
		assertEquals("评价(2)", M.title(list));
		View row = Host.row(lv, 0);
		assertEquals("小李", Host.text(row, R.id.comment_name_tv));
		assertEquals("2026-04-20 16:30", Host.text(row, R.id.comment_time_tv));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.md_detail_rb)).getRating(), 0f);
		assertEquals("洗得很干净，排队有点久", Host.text(Host.row(lv, 1), R.id.comment_content_tv));
	}

	@Test
	public void bookingAVisitChecksItsFieldsThenOpensMyOrders() {
		// Signing in gives the booking a user id; M.orders(me.id) finds the order by it.
		MobileUser me = Host.signIn("booker11", "secret1");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailsActivity.class).putExtra("businessId", "2");
		MerchantDetailsActivity detail = M.open(MerchantDetailsActivity.class, it);
		Host.idleUntil(() -> detail.findViewById(R.id.bottom_Rl).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.postinfo_bt).performClick();
		Intent book = M.expect(MerchantReservaActivity.class);
		assertEquals("2", book.getStringExtra("businessId"));
		MerchantReservaActivity screen = M.open(MerchantReservaActivity.class, book);
		// Drops the intents started so far, so later M.expect calls see only what submitting
		// starts.
		Host.clearStarted();

		((EditText) screen.findViewById(R.id.car_type)).setText("");
		// Each press of the right nav button runs the screen's checks in order, and the toast
		// names the first field that fails.
		screen.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请输入你的车型", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.car_type)).setText("大众朗逸");
		((EditText) screen.findViewById(R.id.mobile_et)).setText("13800138000");
		screen.findViewById(R.id.nav_right_btn).performClick();
		// With car type and phone filled, the missing visit time is the next check to fail.
		assertEquals("请选择到店时间", ShadowToast.getTextOfLatestToast());

		// the date, then the time, tomorrow at 10:00
		Calendar tomorrow = Calendar.getInstance();
		// Tomorrow is taken from the real clock, so the expected text follows the day the test
		// runs.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// The time row opens a date picker; confirming it opens a time picker. The looper is idled
		// between them so the second dialog is shown before it is read.
		screen.findViewById(R.id.act_time_v).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// %tF gives the year-month-day form, so the expected text is that date followed by 10:00,
		// the same string the order stores.
		String when = String.format("%tF 10:00", tomorrow);
		assertEquals(when, Host.text(screen.getWindow().getDecorView(), R.id.act_time_tv));

		((EditText) screen.findViewById(R.id.content)).setText("换机油");
		screen.findViewById(R.id.nav_right_btn).performClick();
		// The description has only three characters, under the ten-character minimum, so nothing
		// is sent and no order exists yet.
		assertEquals("预约描述不得少于10个字", ShadowToast.getTextOfLatestToast());
		assertTrue(M.orders(me.id).isEmpty());

		((EditText) screen.findViewById(R.id.content)).setText("更换机油和机滤，顺便检查刹车片");
		// info_me is tapped once before submitting; the stored order then carries is_connect 0, as
		// asserted below.
		screen.findViewById(R.id.info_me).performClick();
		screen.findViewById(R.id.nav_right_btn).performClick();
		// A successful booking opens my orders, shows a toast and finishes the booking screen.
		M.expect(MerchantOrderActivity.class);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		List<JsonObject> mine = M.orders(me.id);
		assertEquals(1, mine.size());
		JsonObject order = mine.get(0);
		assertEquals(2, order.get("businessId").getAsInt());
		assertEquals(when, order.get("agreetime").getAsString());
		assertEquals("13800138000", order.get("mobile").getAsString());
		assertEquals(0, order.get("is_connect").getAsInt());
		assertEquals(1, order.get("status").getAsInt());
		// The screen generates the 12-character order number itself.
		assertEquals(12, order.get("cardNo").getAsString().length());
		// codeLogged encrypts the password with the order number as key and searches every log
		// line for the result. The booking must not have logged it.
		assertFalse(M.codeLogged("secret1", order.get("cardNo").getAsString()));
	}

	@Test
	public void carWashGoodsLeadToTheirDetail() {
		// Only the goods that belong to car wash are listed, two rows here.
		MerchantWash wash = M.open(MerchantWash.class, new Intent(RuntimeEnvironment.getApplication(), MerchantWash.class));
		ListView lv = M.list(wash);
		Host.idleUntil(() -> Host.rows(lv) == 2);
		assertEquals("洗车美容", M.title(wash));
		View row = Host.row(lv, 0);
		assertEquals("精致洗车一次", Host.text(row, R.id.title_tv));
		// Both prices are shown with the currency sign and two decimals.
		assertEquals("￥25.00", Host.text(row, R.id.arg1_tv));
		assertEquals("￥50.00", Host.text(row, R.id.arg2_tv));
		assertEquals("成交量：12", Host.text(row, R.id.attention_count_tv));
		// the maintenance package is not a car wash good
		assertEquals("内饰深度清洁", Host.text(Host.row(lv, 1), R.id.title_tv));

		// Row 1 is the second good; its detail gets the good's id as the suggestId extra.
		M.tap(lv, 1);
		assertEquals("2", M.expect(ProductDetailsActivity.class).getStringExtra("suggestId"));
	}

	/** An appraisal another user left (as BusinessOrder/Comment stores it). */
	private static void comment(int merchantId, String userName, int score, String content, String time) {
		// userId 900 stands for another user, so the appraisal never counts as the signed-in
		// user's own.
		JsonObject c = new JsonObject();
		c.addProperty("userId", 900);
		c.addProperty("userName", userName);
		c.addProperty("avatar", "");
		// businessId and score are stored as strings and the two sub-scores as numbers, in the
		// shapes the screens read.
		c.addProperty("businessId", String.valueOf(merchantId));
		c.addProperty("orderId", 0);
		c.addProperty("createtime", time);
		c.addProperty("content", content);
		c.addProperty("service_score", score);
		c.addProperty("professional_score", score);
		c.addProperty("score", String.valueOf(score));
		Host.backend().store.insert("merchant_comments", c);
	}
}
