/*
 * Exercises the customer's side of an order with a merchant: the list, the detail screen chosen by
 * status, cancelling, expiry, cash and online payment, and appraising and editing the appraisal.
 * Orders are inserted straight into the backend store with M.book and moved between states by
 * editing the returned JsonObject. The status numbers used are 1 booked, 2 billed, 3 paid, 4
 * appraised, 5 cancelled and -1 expired. Most tests open a screen with the order's store id as
 * extra, wait for its reply with Host.idleUntil, then check views, toasts, the next started intent
 * and the store. Pay.testResultStatus is static and so shared between tests, which is why it is
 * reset both before and after each one.
 */
package com.miroren.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fm1031.app.BaseApp;
import com.fm1031.app.merchant.MerchantAppraisalActivity;
import com.fm1031.app.merchant.MerchantAppraisalRepair;
import com.fm1031.app.merchant.MerchantDetailsActivity;
import com.fm1031.app.merchant.MerchantOrderActivity;
import com.fm1031.app.merchant.MerchantOrderAppraisalActivity;
import com.fm1031.app.merchant.MerchantOrderCompleteActivity;
import com.fm1031.app.merchant.MerchantOrderPayActivity;
import com.fm1031.app.merchant.MerchantOrderReservaActivity;
import com.fm1031.app.merchant.MerchantOrderReservaFailActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.pay.Pay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Orders with a merchant: my orders with each state and the screen it opens, cancelling a booking,
 * an expired one, paying a billed order in cash or online (the payment services answer unpaid;
 * a test's own switch makes them answer paid), appraising a paid order and editing the appraisal.
 * Bookings are made by MerchantReservaActivity (MerchantTest); billing is the merchant's side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class OrderTest {

	// Set by Host.signIn at the start of each test that needs a user; JUnit builds a new instance
	// per test, so it never carries over.
	private MobileUser me;

	@Before
	public void setUp() {
		Host.backend();
		// Null leaves the payment services answering unpaid.
		Pay.testResultStatus = null;
	}

	@After
	public void tearDown() {
		// Reset again afterwards, so a test that set a paid answer cannot leak it into tests run
		// later in the same JVM.
		Pay.testResultStatus = null;
	}

	@Test
	public void myOrdersShowTheirStateAndOpenTheScreenOfIt() {
		me = Host.signIn("orders11", "secret1");
		// Six orders for merchant 3 are inserted in this order. The list shows them newest first,
		// so the rows come in reverse.
		JsonObject booked = M.book(me.id, 3, "100000000001");
		JsonObject expired = M.book(me.id, 3, "100000000002");
		// Only the visit time moves into the past while the status stays 1; the list still shows
		// it as expired.
		expired.addProperty("agreetime", "2026-01-05 09:00");
		JsonObject billed = M.book(me.id, 3, "100000000003");
		M.merchantBills(billed, "88.00");
		JsonObject paid = M.book(me.id, 3, "100000000004");
		M.merchantBills(paid, "60.00");
		// Billed first, then status 3, so the order also carries the money and payment fields of a
		// paid order.
		paid.addProperty("status", 3);
		JsonObject done = M.book(me.id, 3, "100000000005");
		done.addProperty("status", 4);
		JsonObject cancelled = M.book(me.id, 3, "100000000006");
		cancelled.addProperty("status", 5);

		MerchantOrderActivity orders = M.open(MerchantOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MerchantOrderActivity.class));
		ListView lv = M.list(orders);
		Host.idleUntil(() -> Host.rows(lv) == 6);
		assertEquals("我的订单", M.title(orders));
		// Reverse of the insertion order above.
		String[] states = {"已取消", "已完成", "待评价", "待付款", "已失效", "已预约"};
		for (int i = 0; i < states.length; i++) {
			assertEquals(states[i], Host.text(Host.row(lv, i), R.id.attention_count_tv));
		}
		assertEquals("鲁通汽车维修厂", Host.text(Host.row(lv, 0), R.id.title_tv));
		// Row 0 is the cancelled order; it still shows the visit time M.book gave it.
		assertEquals("预约时间2099-01-01 09:00", Host.text(Host.row(lv, 0), R.id.left_tag_tv));

		// null marks the cancelled row, whose tap starts no screen; Host.next() must then be null.
		Class<?>[] screens = {null, MerchantOrderCompleteActivity.class, MerchantOrderAppraisalActivity.class,
				MerchantOrderPayActivity.class, MerchantOrderReservaFailActivity.class, MerchantOrderReservaActivity.class};
		JsonObject[] rows = {cancelled, done, paid, billed, expired, booked};
		// Clears the intents started while opening the list, so each tap is matched with its own
		// screen.
		Host.clearStarted();
		for (int i = 0; i < screens.length; i++) {
			M.tap(lv, i);
			if (screens[i] == null) {
				assertNull(Host.next());
			} else {
				// Every detail screen gets the order's store id as a String extra named id.
				assertEquals(rows[i].get("id").getAsString(), M.expect(screens[i]).getStringExtra("id"));
			}
		}
	}

	@Test
	public void myOrdersComeFifteenAPageUntilTheLast() {
		me = Host.signIn("pages11", "secret1");
		for (int i = 1; i <= 17; i++) {
			// %02d pads i to two digits, so i = 7 gives 700000000007 and every order number has 12
			// characters.
			M.book(me.id, 2, String.format("7000000000%02d", i));
		}
		MerchantOrderActivity orders = M.open(MerchantOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MerchantOrderActivity.class));
		ListView lv = M.list(orders);
		// The first page holds 15 of the 17 orders, so the footer must not say that no more are
		// coming.
		Host.idleUntil(() -> Host.rows(lv) == 15);
		assertFalse("没有更多了".equals(footer(lv)));
		// scrolled to the end, the next page comes: the last two, and then no more
		M.scrollToEnd(lv);
		Host.idleUntil(() -> Host.rows(lv) == 17);
		assertEquals("没有更多了", footer(lv));
		// Newest first, the last row (index 16) is the first order booked, the one ending in 01.
		assertEquals("700000000001", orderNo(lv, 16));
	}

	@Test
	public void aStaleSessionSignsInAgainAndTheListThenLoads() {
		me = Host.signIn("stale11", "secret1");
		M.book(me.id, 2, "800000000001");
		// The stored session is replaced by a value the backend will not accept.
		BaseApp.mApp.kv.put("short_dev_num", "stale");
		BaseApp.mApp.kv.commit();
		MerchantOrderActivity orders = M.open(MerchantOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), MerchantOrderActivity.class));
		// Waits until the app's token is neither that value nor empty, that is, until it has
		// signed in again.
		Host.idleUntil(() -> !"stale".equals(BaseApp.mApp.getToken()) && !BaseApp.mApp.getToken().isEmpty());
		ListView lv = M.list(orders);
		// The first load, made with the old session, left the list empty; the new session is not
		// used until the list is loaded again.
		assertEquals(0, Host.rows(lv));
		// pulled down, the list loads with the new session
		orders.onRefresh();
		Host.idleUntil(() -> Host.rows(lv) == 1);
	}

	@Test
	public void aBookingShowsItsDetailAndIsCancelledOnce() {
		me = Host.signIn("cancel11", "secret1");
		JsonObject booked = M.book(me.id, 3, "200000000001");
		MerchantOrderReservaActivity screen = M.open(MerchantOrderReservaActivity.class, order(MerchantOrderReservaActivity.class, booked));
		View root = screen.getWindow().getDecorView();
		// The bottom bar only turns visible once the order has loaded.
		Host.idleUntil(() -> root.findViewById(R.id.bottom_ll).getVisibility() == View.VISIBLE);
		assertEquals("订单详情", M.title(screen));
		assertEquals("鲁通汽车维修厂", Host.text(root, R.id.title_merchant));
		assertEquals("济南市天桥区北园大街300号", Host.text(root, R.id.adress_merchant));
		assertEquals("更换机油和机滤，顺便检查刹车片", Host.text(root, R.id.item_merchant));
		assertEquals("2099-01-01 09:00", Host.text(root, R.id.time_merchant));
		assertEquals("200000000001", Host.text(root, R.id.orderno_merchant));
		assertEquals(2f, ((RatingBar) root.findViewById(R.id.md_detail_rb)).getRating(), 0f);
		// The header opens the merchant's own detail with the merchant id as a string.
		root.findViewById(R.id.head_order).performClick();
		assertEquals("3", M.expect(MerchantDetailsActivity.class).getStringExtra("businessId"));

		root.findViewById(R.id.bottom_ll).performClick();
		M.expect(MerchantOrderActivity.class);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The test reads the same object M.book returned, so the backend's change of status to 5
		// shows up here.
		assertEquals(5, booked.get("status").getAsInt());
		// a second tap finds the booking already cancelled
		root.findViewById(R.id.bottom_ll).performClick();
		// The second request is answered asynchronously, hence the wait for the refusal toast.
		Host.idleUntil(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aBookingWhoseTimePassedShowsExpired() {
		me = Host.signIn("expired11", "secret1");
		JsonObject old = M.book(me.id, 3, "300000000001");
		// Only the visit time lies in the past; the stored status is still 1 when the screen
		// opens.
		old.addProperty("agreetime", "2026-01-05 09:00");
		MerchantOrderReservaFailActivity screen = M.open(MerchantOrderReservaFailActivity.class, order(MerchantOrderReservaFailActivity.class, old));
		View root = screen.getWindow().getDecorView();
		Host.idleUntil(() -> "已过期".equals(Host.text(root, R.id.merchant_status)));
		assertEquals("2026-01-05 09:00", Host.text(root, R.id.create_time));
		assertEquals("300000000001", Host.text(root, R.id.card_no));
		// Opening the expired screen has changed the stored status to -1.
		assertEquals(-1, old.get("status").getAsInt());
	}

	@Test
	public void aBilledOrderPaidInCash() {
		me = Host.signIn("cash11", "secret1");
		JsonObject billed = M.book(me.id, 3, "400000000001");
		M.merchantBills(billed, "88.00");
		// payScreen waits for the order to load and clears earlier intents.
		MerchantOrderPayActivity screen = payScreen(billed);
		View root = screen.getWindow().getDecorView();
		assertEquals("88.00", Host.text(root, R.id.consume_money));
		assertEquals("2026-05-01 10:30", Host.text(root, R.id.time_merchant));

		root.findViewById(R.id.money_pay).performClick();
		AlertDialog confirm = Host.dialog();
		assertEquals("确定已用现金支付？", shadowOf(confirm).getMessage().toString());
		// The negative button cancels: the order stays billed (status 2), yet the cash button
		// stops responding for a while.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(root.findViewById(R.id.money_pay).isClickable());
		assertEquals(2, billed.get("status").getAsInt());
		// After the main looper's clock moves 11 seconds on, the cash button works again.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
		root.findViewById(R.id.money_pay).performClick();
		// Confirming marks the order paid (status 3) with cash as the payment type, then opens my
		// orders.
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		M.expect(MerchantOrderActivity.class);
		assertEquals(3, billed.get("status").getAsInt());
		assertEquals("现金支付", billed.get("consumeType").getAsString());
	}

	@Test
	public void onlinePaymentAnswersUnpaidAndPaidOnlyWhenTheTestSaysSo() {
		me = Host.signIn("online11", "secret1");
		JsonObject billed = M.book(me.id, 3, "500000000001");
		M.merchantBills(billed, "88.00");
		MerchantOrderPayActivity screen = payScreen(billed);
		View root = screen.getWindow().getDecorView();

		// Without a paid answer, the Alipay attempt ends in a toast and starts no screen, and the
		// order stays billed.
		payWith(root, 0);
		Host.idleUntil(() -> "未安装支付宝，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Host.next());
		assertEquals(2, billed.get("status").getAsInt());
		String firstTrade = billed.get("out_trade_no").getAsString();
		// The attempt stored a 16-character trade number on the order.
		assertEquals(16, firstTrade.length());

		// WeChat: the key is fetched, then the payment answers unpaid
		payWith(root, 1);
		Host.idleUntil(() -> "未安装微信，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(firstTrade, billed.get("out_trade_no").getAsString());
		assertEquals(2, billed.get("status").getAsInt());

		// With "9000" in Pay.testResultStatus the next payment answers paid, so my orders opens
		// with a success toast.
		Pay.testResultStatus = "9000";
		payWith(root, 0);
		M.expect(MerchantOrderActivity.class);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidOrderIsAppraisedAndTheAppraisalEdited() {
		me = Host.signIn("appraise11", "secret1");
		JsonObject paid = M.book(me.id, 3, "600000000001");
		M.merchantBills(paid, "60.00");
		paid.addProperty("status", 3);
		// the merchant's level may be fractional
		JsonObject shop = Host.backend().store.find("merchants", 3);
		JsonElement level = shop.get("drill");
		shop.addProperty("drill", 7.5);
		try {
			MerchantOrderAppraisalActivity detail = M.open(MerchantOrderAppraisalActivity.class, order(MerchantOrderAppraisalActivity.class, paid));
			View root = detail.getWindow().getDecorView();
			Host.idleUntil(() -> "60.00".equals(Host.text(root, R.id.consume_money)));
			assertEquals("在线支付", Host.text(root, R.id.consume_type));
			root.findViewById(R.id.bottom_ll).performClick();
			Intent it = M.expect(MerchantAppraisalActivity.class);
			assertEquals("600000000001", it.getStringExtra("orderno"));
			assertEquals("鲁通汽车维修厂", it.getStringExtra("businessName"));

			MerchantAppraisalActivity write = M.open(MerchantAppraisalActivity.class, it);
			assertEquals("鲁通汽车维修厂", Host.text(write.getWindow().getDecorView(), R.id.merchant_name));
			assertEquals(4f, ((RatingBar) write.findViewById(R.id.drill_rb)).getRating(), 0f);
			// Submitting checks, in order, the service score, the professional score and the text;
			// each missing one stops the submit with its own toast.
			write.findViewById(R.id.postinfo_bt).performClick();
			assertEquals("请对服务态度打分", ShadowToast.getTextOfLatestToast());
			((RatingBar) write.findViewById(R.id.server_rb)).setRating(4);
			write.findViewById(R.id.postinfo_bt).performClick();
			assertEquals("请对专业水平打分", ShadowToast.getTextOfLatestToast());
			((RatingBar) write.findViewById(R.id.specialty_rb)).setRating(5);
			write.findViewById(R.id.postinfo_bt).performClick();
			assertEquals("请说说你的消费体验", ShadowToast.getTextOfLatestToast());
			((EditText) write.findViewById(R.id.info_et)).setText("师傅手艺好，价格公道");
			write.findViewById(R.id.postinfo_bt).performClick();
			M.expect(MerchantOrderActivity.class);
			// Appraising moves the order to status 4 and stores exactly one appraisal under this
			// user.
			assertEquals(4, paid.get("status").getAsInt());
			List<JsonObject> mine = Host.backend().store.where("merchant_comments", "userId", String.valueOf(me.id));
			assertEquals(1, mine.size());
			assertEquals("师傅手艺好，价格公道", mine.get(0).get("content").getAsString());
			assertEquals("5", mine.get(0).get("score").getAsString());

			MerchantOrderCompleteActivity complete = M.open(MerchantOrderCompleteActivity.class, order(MerchantOrderCompleteActivity.class, paid));
			View done = complete.getWindow().getDecorView();
			// Worked example: the appraisal scored 4 for service and 5 for professional skill, and
			// (4 + 5) / 2 = 4.5.
			Host.idleUntil(() -> "4.5分".equals(Host.text(done, R.id.num_appraisal)));
			done.findViewById(R.id.appraisal_rl).performClick();
			Intent edit = M.expect(MerchantAppraisalRepair.class);
			// The edit screen finds the appraisal by the order number, passed as cardNo.
			assertEquals("600000000001", edit.getStringExtra("cardNo"));
			MerchantAppraisalRepair repair = M.open(MerchantAppraisalRepair.class, edit);
			EditText text = (EditText) repair.findViewById(R.id.info_et);
			Host.idleUntil(() -> "师傅手艺好，价格公道".equals(text.getText().toString()));
			assertEquals(4f, ((RatingBar) repair.findViewById(R.id.server_rb)).getRating(), 0f);
			assertEquals(4f, ((RatingBar) repair.findViewById(R.id.drill_rb)).getRating(), 0f);
			text.setText("");
			// An empty text is rejected on editing too.
			repair.findViewById(R.id.postinfo_bt).performClick();
			assertEquals("请说说你的消费体验", ShadowToast.getTextOfLatestToast());
			text.setText("师傅手艺好，第二次去也满意");
			((RatingBar) repair.findViewById(R.id.server_rb)).setRating(3);
			repair.findViewById(R.id.postinfo_bt).performClick();
			M.expect(MerchantOrderActivity.class);
			// mine still holds the store's own object, so the edit shows in it without another
			// query.
			assertEquals("师傅手艺好，第二次去也满意", mine.get(0).get("content").getAsString());
			assertEquals(3, mine.get(0).get("service_score").getAsInt());
			// The order's score of 4 matches the mean of the new service score 3 and the unchanged
			// professional score 5.
			assertEquals(4f, paid.get("score").getAsFloat(), 0f);
		} finally {
			shop.add("drill", level);
		}
	}

	/** The text of the list's loading footer. */
	private static String footer(ListView lv) {
		// Idles first so any pending adapter update is applied before the footer is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The footer is the adapter's last item; its second child holds the text.
		android.view.ViewGroup footer = (android.view.ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return ((android.widget.TextView) footer.getChildAt(1)).getText().toString();
	}

	/** The order number of row i, from its detail on the stand-in. */
	private String orderNo(ListView lv, int i) {
		// Clears earlier intents so M.expect sees the screen this tap starts.
		Host.clearStarted();
		M.tap(lv, i);
		String id = M.expect(MerchantOrderReservaActivity.class).getStringExtra("id");
		// The id extra is the store id, so the order number is read back from the store.
		return Host.backend().store.find("merchant_orders", Integer.parseInt(id)).get("cardNo").getAsString();
	}

	private static Intent order(Class<?> screen, JsonObject order) {
		// The store id is passed as a String, the form every order screen reads.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", order.get("id").getAsString());
	}

	private static MerchantOrderPayActivity payScreen(JsonObject billed) {
		MerchantOrderPayActivity screen = M.open(MerchantOrderPayActivity.class, order(MerchantOrderPayActivity.class, billed));
		// Waits until the bottom bar is visible, the sign that the billed order has loaded, then
		// drops the intents started so far.
		Host.idleUntil(() -> screen.findViewById(R.id.bottom_ll).getVisibility() == View.VISIBLE);
		Host.clearStarted();
		return screen;
	}

	/** 在线支付, then 支付宝 (0) or 微信 (1). */
	private static void payWith(View root, int which) {
		// Online payment first shows a chooser; clickOnItem picks the service by index, and idling
		// lets its reply arrive.
		root.findViewById(R.id.online_pay).performClick();
		AlertDialog choose = Host.dialog();
		assertNotNull(choose);
		shadowOf(choose).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
