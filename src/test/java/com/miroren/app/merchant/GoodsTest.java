/*
 * Tests the car-welfare goods screens against the goods, orders, SMS and voucher tables of the
 * test backend. A good's detail is opened through product() and loaded(), which wait for the
 * detail's scroll view to show. From there, the buy flow goes detail → CommitOrderActivity →
 * TradeActivity → ConsumListActivity. Pay.testResultStatus is static and shared by every test, so
 * setUp and tearDown reset it to null. With it null, the payment attempts in these tests end
 * unpaid.
 */
package com.miroren.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fm1031.app.activity.ConsumListActivity;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.activity.TradeActivity;
import com.fm1031.app.fragment.CommitOrderActivity;
import com.fm1031.app.merchant.MerchantDetailsActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.pay.Pay;
import com.fm1031.app.shop.HomologousShop;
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
 * Car-welfare goods: a good's detail and its buy button by state, the merchants it applies at,
 * committing an order (quantity, SMS code for a user without a mobile), paying it (the payment
 * services answer unpaid; a test's own switch makes them answer paid), and the vouchers with a
 * refund.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class GoodsTest {

	@Before
	public void setUp() {
		Host.backend();
		// Cleared before each test so that a value a failed test left behind cannot make a payment
		// succeed.
		Pay.testResultStatus = null;
		// a fix on 经十路 near 快洁洗车, as the location service gives it
		M.knownAt(36.6605, 116.9420);
	}

	@After
	public void tearDown() {
		// Cleared again after each test, since the field is static and outlives the test class.
		Pay.testResultStatus = null;
	}

	@Test
	public void aGoodsDetailItsBuyButtonAndTheMerchantsItAppliesAt() {
		Host.signIn("goods11", "secret1");
		ProductDetailsActivity detail = product("1");
		View root = detail.getWindow().getDecorView();
		// Read from the store after the detail has loaded, so the followers label is compared with
		// whatever count the store holds at that point.
		int hits = Host.backend().store.find("welfare_goods", 1).get("hits").getAsInt();
		assertEquals("精致洗车一次", Host.text(root, R.id.pa_prize_name));
		assertEquals("25.00", Host.text(root, R.id.pa_price_lab_tv));
		assertEquals("50.00元", Host.text(root, R.id.pa_oldprice_tv));
		assertEquals("已售12份", Host.text(root, R.id.pa_surplus_count_tv));
		assertEquals("共100份", Host.text(root, R.id.pa_total_count_tv));
		assertEquals("关注" + hits + "次", Host.text(root, R.id.pa_gold_count_tv));
		assertEquals("2家", Host.text(root, R.id.pa_comment_business_num_tv));
		assertEquals("快洁洗车", Host.text(root, R.id.sponsor_name_tv));
		// The 0.2km distance is measured from the fix set in setUp.
		assertEquals("0.2km", Host.text(root, R.id.sponsor_distance_tv));
		Button buy = (Button) root.findViewById(R.id.pa_buy_btn);
		assertEquals("立即购买", buy.getText().toString());
		assertTrue(buy.isEnabled());

		root.findViewById(R.id.pa_comment_RL).performClick();
		Intent it = M.expect(HomologousShop.class);
		assertEquals("1", it.getStringExtra("pdt_id"));
		HomologousShop shops = M.open(HomologousShop.class, it);
		ListView lv = M.list(shops);
		Host.idleUntil(() -> Host.rows(lv) == 2);
		assertEquals("适用商户", M.title(shops));
		assertEquals("快洁洗车", Host.text(Host.row(lv, 0), R.id.sli_name_tv));
		assertEquals("0.2km", Host.text(Host.row(lv, 0), R.id.sli_distance_tv));
		// Only the second merchant row is checked for its mark icon.
		assertEquals(View.VISIBLE, Host.row(lv, 1).findViewById(R.id.sli_mark_iv).getVisibility());
		M.tap(lv, 1);
		assertEquals("1", M.expect(MerchantDetailsActivity.class).getStringExtra("businessId"));

		// sold out, and not on sale yet
		assertEquals("卖光了", Host.text(product("2").getWindow().getDecorView(), R.id.pa_buy_btn));
		Button soon = (Button) product("3").findViewById(R.id.pa_buy_btn);
		assertEquals("即将开始", soon.getText().toString());
		assertFalse(soon.isEnabled());
	}

	@Test
	public void anOrderWithAnSmsCodeIsPaidOnlyWhenTheTestSaysSo() {
		MobileUser me = Host.signIn("buyer11", "secret1");
		ProductDetailsActivity detail = product("1");
		// Clears the started intents so that the next expected screen is the one the buy button
		// starts.
		Host.clearStarted();
		detail.findViewById(R.id.pa_buy_btn).performClick();
		Intent it = M.expect(CommitOrderActivity.class);
		assertEquals("1", it.getStringExtra("orderId"));
		assertEquals("25.00", it.getStringExtra("orderPrice"));

		CommitOrderActivity commit = M.open(CommitOrderActivity.class, it);
		View root = commit.getWindow().getDecorView();
		assertEquals("提交订单", M.title(commit));
		// The mobile and code fields show because this user has no mobile number.
		assertEquals(View.VISIBLE, root.findViewById(R.id.code_is_not_ll).getVisibility());
		// The add button raises the quantity to 2, so the total is 2 × 25.00 = 50.00元.
		root.findViewById(R.id.vco_add_bt).performClick();
		assertEquals("2", Host.text(root, R.id.vco_num_et));
		assertEquals("50.00元", Host.text(root, R.id.vco_total_price_tv));

		root.findViewById(R.id.vco_commit_btn).performClick();
		// With no mobile the commit is refused; a 7-digit number is refused by the code button as
		// invalid.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		EditText mobile = (EditText) root.findViewById(R.id.vco_mobile_et);
		mobile.setText("1380013");
		root.findViewById(R.id.vco_code_icon_bt).performClick();
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		mobile.setText("13800138000");
		root.findViewById(R.id.vco_commit_btn).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		List<JsonObject> sms = Host.backend().store.where("welfare_sms", "mobile", "13800138000");
		// The codes sent before are counted, so the newly issued code is the row at index sent
		// once the count grows by one.
		int sent = sms.size();
		root.findViewById(R.id.vco_code_icon_bt).performClick();
		Host.idleUntil(() -> Host.backend().store.where("welfare_sms", "mobile", "13800138000").size() == sent + 1);
		String code = Host.backend().store.where("welfare_sms", "mobile", "13800138000").get(sent).get("code").getAsString();
		EditText codeEt = (EditText) root.findViewById(R.id.vco_code_et);
		// Any six digits other than the real code; the choice between the two only avoids typing
		// the real code by chance.
		codeEt.setText(code.equals("000000") ? "111111" : "000000");
		root.findViewById(R.id.vco_commit_btn).performClick();
		Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		codeEt.setText(code);
		root.findViewById(R.id.vco_commit_btn).performClick();
		Intent trade = M.expect(TradeActivity.class);
		assertEquals("2", trade.getStringExtra("num"));
		// The payment screen gets the sum as a decimal text, 50.0, while the stored order keeps
		// 50.00.
		assertEquals("50.0", trade.getStringExtra("sum"));
		JsonObject order = Host.backend().store.where("welfare_orders", "out_trade_no", trade.getStringExtra("outTradeNo")).get(0);
		assertEquals(me.id, order.get("userId").getAsInt());
		assertEquals("50.00", order.get("sum").getAsString());
		// The order row was created when the order was committed, before any payment.
		assertFalse(M.codeLogged("secret1", trade.getStringExtra("outTradeNo")));

		TradeActivity pay = M.open(TradeActivity.class, trade);
		View payRoot = pay.getWindow().getDecorView();
		assertEquals("支付订单", M.title(pay));
		assertEquals("50.0元", Host.text(payRoot, R.id.vco_total_price_tv));
		payRoot.findViewById(R.id.vco_commit_btn).performClick();
		// The default payment option fails with the not-installed toast, and the order stays
		// unpaid.
		Host.idleUntil(() -> "未安装支付宝，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		// Runs six seconds of main-looper time before the next attempt.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		payRoot.findViewById(R.id.vco_wx_rl).performClick();
		payRoot.findViewById(R.id.vco_commit_btn).performClick();
		Host.idleUntil(() -> "未安装微信，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		// With testResultStatus set, the payment answers paid, the voucher list opens and the
		// payment screen closes.
		Pay.testResultStatus = "9000";
		payRoot.findViewById(R.id.vco_zfb_rl).performClick();
		payRoot.findViewById(R.id.vco_commit_btn).performClick();
		M.expect(ConsumListActivity.class);
		assertTrue(pay.isFinishing());

		// half an hour later the order can no longer be paid
		order.addProperty("createTime", System.currentTimeMillis() - 31 * 60000L);
		Pay.testResultStatus = null;
		TradeActivity late = M.open(TradeActivity.class, trade);
		late.findViewById(R.id.vco_commit_btn).performClick();
		Host.idleUntil(() -> "订单已过期".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void vouchersListedAndAnUnusedOneRefunded() {
		MobileUser me = Host.signIn("vouchers11", "secret1");
		JsonObject used = voucher(me.id, "1234567890", "1");
		// Two card numbers separated by a comma make one voucher; the list groups each number in
		// fours, for example 987654321098 shown as 9876 5432 1098.
		JsonObject unused = voucher(me.id, "987654321098,555566667777", "0");
		ConsumListActivity list = M.open(ConsumListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsumListActivity.class));
		ListView lv = M.list(list);
		Host.idleUntil(() -> Host.rows(lv) == 2);
		assertEquals("我的消费", M.title(list));
		// The unused voucher is listed first and the used one second.
		View first = Host.row(lv, 0);
		assertEquals("精致洗车一次", Host.text(first, R.id.title_tv));
		assertEquals("券号:9876 5432 1098, 5555 6666 7777", Host.text(first, R.id.number_tv));
		assertEquals("未消费", Host.text(first, R.id.status_tv));
		assertEquals("有效期至2026-08-31", Host.text(first, R.id.date_tv));
		assertEquals("已消费", Host.text(Host.row(lv, 1), R.id.status_tv));
		assertEquals("券号:1234 5678 90", Host.text(Host.row(lv, 1), R.id.number_tv));

		M.tap(lv, 1);
		Intent usedIt = M.expect(ProductDetailsActivity.class);
		// A used voucher opens the detail with buyStatus "1", where the button reads 已消费 and is
		// disabled.
		assertEquals("1", usedIt.getStringExtra("buyStatus"));
		Button usedBtn = (Button) loaded(M.open(ProductDetailsActivity.class, usedIt)).findViewById(R.id.pa_buy_btn);
		assertEquals("已消费", usedBtn.getText().toString());
		assertFalse(usedBtn.isEnabled());

		M.tap(lv, 0);
		Intent it = M.expect(ProductDetailsActivity.class);
		// An unused voucher opens the detail with the voucher's id under idCord and fromWhere
		// "ConsumFragment", and its button offers a refund.
		assertEquals(unused.get("id").getAsString(), it.getStringExtra("idCord"));
		assertEquals("ConsumFragment", it.getStringExtra("fromWhere"));
		ProductDetailsActivity detail = loaded(M.open(ProductDetailsActivity.class, it));
		Host.clearStarted();
		assertEquals("申请退款", Host.text(detail.getWindow().getDecorView(), R.id.pa_buy_btn));
		detail.findViewById(R.id.pa_buy_btn).performClick();
		AlertDialog sure = Host.dialog();
		assertEquals("确定要退款？", shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> Host.dialog() != sure);
		assertEquals("退款申请已提交，款项将在3-5个工作日内退回", shadowOf(Host.dialog()).getMessage().toString());
		// The refund sets the voucher's status to "2", which leaves the used one at "1".
		assertEquals("2", unused.get("status").getAsString());
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the refund notice reopens the voucher list and finishes the detail.
		ConsumListActivity after = M.open(ConsumListActivity.class, M.expect(ConsumListActivity.class));
		assertTrue(detail.isFinishing());
		assertEquals("1", used.get("status").getAsString());
		// the refunded voucher has left the list
		ListView left = M.list(after);
		Host.idleUntil(() -> Host.rows(left) == 1);
		assertEquals("已消费", Host.text(Host.row(left, 0), R.id.status_tv));
	}

	/** The detail of a good, once loaded (it waits for a location fix first). */
	private static ProductDetailsActivity product(String id) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("suggestId", id);
		return loaded(M.open(ProductDetailsActivity.class, it));
	}

	private static ProductDetailsActivity loaded(ProductDetailsActivity detail) {
		// The scroll view becomes visible only once the detail has loaded, so the checks wait for
		// it.
		Host.idleUntil(() -> detail.findViewById(R.id.pa_scroll_v).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** A voucher of good 1 as the server issues it once the payment service confirms a purchase. */
	private static JsonObject voucher(int userId, String cardNo, String status) {
		// Writes the row straight into the "vouchers" table; status "0" is unused and "1" used, as
		// the list labels them.
		JsonObject v = new JsonObject();
		v.addProperty("userId", userId);
		v.addProperty("goodsId", "1");
		v.addProperty("title", "精致洗车一次");
		v.addProperty("card_no", cardNo);
		v.addProperty("status", status);
		v.addProperty("endtime", "2026-08-31");
		v.addProperty("pic", "");
		return Host.backend().store.insert("vouchers", v);
	}
}
