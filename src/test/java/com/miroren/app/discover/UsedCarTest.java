/*
 * Robolectric tests drive the used-car screens end to end and then read back what the backend
 * stored. Two singletons carry state between screens: CarSelect holds the valuation form's picked
 * model and CarSearchSelect holds the showroom's search series. Both are cleared before each test.
 * pickModel and pickSeries walk the brand, series and model pickers, each a separate activity that
 * the test opens from the intent the previous screen recorded. choose picks an item from a row's
 * dialog. evaluationOf and last read stored rows while holding the store's lock. Each test signs
 * in before opening any screen.
 */
package com.miroren.app.discover;

import static com.miroren.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fm1031.app.v3.discover.activity.ActivityWeb;
import com.fm1031.app.v3.discover.usedcar.CarSearchSelect;
import com.fm1031.app.v3.discover.usedcar.CarSelect;
import com.fm1031.app.v3.discover.usedcar.PurchaseIntentionActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarAccessActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarBrandActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarGalleryActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarLineActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarMainActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarModelActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarResultActivity;
import com.fm1031.widget.sortlistview.SortModel;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/**
 * Used cars: the hub, the valuation form with its brand, series and model pickers, the valuation
 * result with "sell it for me", the showroom with its search and a car's page, and the purchase
 * wish.
 */
@RunWith(RobolectricTestRunner.class)
public class UsedCarTest {

	/**
	 * Runs before every test, because the two singletons outlive any screen and would otherwise
	 * carry an earlier test's pick into the form or the showroom search.
	 */
	@Before
	public void noCarPicked() {
		CarSelect.getInstance().clear();
		CarSearchSelect.getInstance().clear();
	}

	@Test
	public void hubShowsTheOfferAndOpensItsScreens() {
		Host.signIn("disc_car_hub", "secret1");
		UsedCarMainActivity hub = Kit.open(UsedCarMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), UsedCarMainActivity.class));
		TextView offer = hub.findViewById(R.id.usedcar_offer_tv);
		// The offer text arrives asynchronously, so the test idles the main looper until it
		// matches rather than asserting it once.
		Host.idleUntil(() -> "提交爱车信息，专业评估师免费估价，满意可代卖。".equals(offer.getText().toString()));
		// Clears the record of started screens, so each Host.started check below sees only the
		// screen launched by the tap just before it.
		Host.clearStarted();
		hub.findViewById(R.id.dcv_usedcar_access_tv).performClick();
		Host.started(UsedCarAccessActivity.class);
		hub.findViewById(R.id.dcv_usedcar_result_tv).performClick();
		Host.started(UsedCarResultActivity.class);
		hub.findViewById(R.id.dcv_usedcar_ranking_tv).performClick();
		Host.started(UsedCarGalleryActivity.class);
	}

	@Test
	public void valuationThroughThePickersThenSellIt() {
		Host.signIn("disc_car_value", "secret1");
		// Kit.start keeps the controller so that the form can later be taken through pause and
		// resume, as happens when the pickers on top of it close.
		ActivityController<UsedCarAccessActivity> form = Kit.start(UsedCarAccessActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UsedCarAccessActivity.class));
		UsedCarAccessActivity access = form.get();
		// Submitting with nothing filled stops at the car type, the first required field, and
		// shows a toast.
		access.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());

		pickModel(access, "大众", "速腾", "2012款 1.6L 手动舒适型");
		// The form shows the pick held in CarSelect only after it comes back to the front, so
		// backTo must run before the type field is checked.
		Kit.backTo(form);
		assertEquals("2012款 1.6L 手动舒适型", text(access, R.id.usedcar_edt_type));
		access.findViewById(R.id.nav_right_btn).performClick();
		// Once a model is set, the next required field the form checks is the transmission.
		assertEquals("请选择变速器", ShadowToast.getTextOfLatestToast());

		choose(access, R.id.usedcar_transmission_row, 0);
		assertEquals("手动", text(access, R.id.usedcar_edt_transmission));
		((EditText) access.findViewById(R.id.usedcar_edt_mileage)).setText("6");
		access.findViewById(R.id.usedcar_bigindate_row).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March, and the form then shows
		// "2012-03".
		date.updateDate(2012, 2, 1);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the dialog's button run before the date field is read.
		Host.idleFor(0);
		assertEquals("2012-03", text(access, R.id.usedcar_edt_date));
		choose(access, R.id.usedcar_outercolor_row, 0);
		choose(access, R.id.usedcar_innercolor_row, 0);
		((EditText) access.findViewById(R.id.usedcar_edt_invoicecost)).setText("15");
		choose(access, R.id.usedcar_record_row, 0);
		access.findViewById(R.id.nav_right_btn).performClick();
		// The submission is answered later, so the test polls until the latest dialog carries the
		// success title.
		Host.idleUntil(() -> Host.dialog() != null && "提交成功".equals(shadowOf(Host.dialog()).getTitle().toString()));
		assertEquals("评估完成，请在估价结果中查看", shadowOf(Host.dialog()).getMessage().toString());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// Confirming closes the form and clears CarSelect's picked type, so the next valuation
		// starts with no model chosen.
		assertTrue(access.isFinishing());
		assertNull(CarSelect.getInstance().Brand_Series_type);
		// The newest evaluation row for this user holds the picked model's code and the chosen
		// transmission as the form sent them.
		JsonObject stored = evaluationOf("disc_car_value");
		assertEquals("S01010001", stored.get("typeCode").getAsString());
		assertEquals("手动", stored.get("variator").getAsString());

		UsedCarResultActivity result = Kit.open(UsedCarResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), UsedCarResultActivity.class));
		// The result group becomes visible only after the latest valuation has loaded.
		Host.idleUntil(() -> result.findViewById(R.id.result_group).getVisibility() == View.VISIBLE);
		assertEquals("我的爱车 2012款 1.6L 手动舒适型", text(result, R.id.result_cartype));
		// The price and the hedging rate are compared with the stored row rather than with fixed
		// figures; only the unit suffix is asserted as a literal.
		assertEquals(stored.get("money").getAsString(), text(result, R.id.result_cost));
		assertTrue(stored.get("money").getAsString().endsWith("万元"));
		assertEquals("保值率" + stored.get("maintain").getAsString(), text(result, R.id.result_hedging));

		// "sell it for me": the contact is asked, a wrong number asked again
		ToggleButton sell = result.findViewById(R.id.result_sell);
		sell.performClick();
		AlertDialog contact = Host.dialog();
		((EditText) contact.findViewById(R.id.edt_contact_name)).setText("王先生");
		((EditText) contact.findViewById(R.id.edt_contact_phone)).setText("12345");
		// A five-digit phone number is refused with a toast and the contact dialog is shown again.
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		// The dialog is fetched anew because the refusal shows it again, and the name typed
		// earlier stays in place.
		contact = Host.dialog();
		((EditText) contact.findViewById(R.id.edt_contact_phone)).setText("13812345678");
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// The sell request is saved asynchronously, so the test polls the stored row until isSell
		// turns to "1".
		Host.idleUntil(() -> "1".equals(evaluationOf("disc_car_value").get("isSell").getAsString()));
		assertEquals("13812345678", evaluationOf("disc_car_value").get("contactMobile").getAsString());
	}

	/** A model typed in by hand is not in the catalogue: the valuation waits for the back office. */
	@Test
	public void customModelWaitsForTheBackOffice() {
		Host.signIn("disc_car_custom", "secret1");
		UsedCarResultActivity none = Kit.open(UsedCarResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), UsedCarResultActivity.class));
		// This user has no valuation yet, so the result screen shows the usedcar_result_null2
		// message.
		Host.idleUntil(() -> none.getString(R.string.usedcar_result_null2).equals(text(none, R.id.result_msg)));

		// Passing null makes pickSeries open the brand picker with requestId 1, as the form does,
		// and it returns the model picker.
		UsedCarModelActivity model = pickSeries(null, "别克", "英朗");
		model.findViewById(R.id.btn_ok).performClick();
		// OK with an empty custom-model field is refused with a toast before any confirmation is
		// shown.
		assertEquals("自定义车型不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) model.findViewById(R.id.edt_carType)).setText("2015款 1.5L 旅行版");
		model.findViewById(R.id.btn_ok).performClick();
		// The confirmation joins brand, series and typed model with no separator between them.
		assertEquals("选择车型：别克英朗2015款 1.5L 旅行版", shadowOf(Host.dialog()).getMessage().toString());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("S03010000", CarSelect.getInstance().Brand_Series_type_code);
		// Confirming writes the pick straight into CarSelect, so the form opened next finds it at
		// start, with no resume needed.
		assertEquals("别克英朗2015款 1.5L 旅行版", CarSelect.getInstance().Brand_Series_type);

		ActivityController<UsedCarAccessActivity> form = Kit.start(UsedCarAccessActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UsedCarAccessActivity.class));
		UsedCarAccessActivity access = form.get();
		// Item index 1 chooses the second transmission entry.
		choose(access, R.id.usedcar_transmission_row, 1);
		((EditText) access.findViewById(R.id.usedcar_edt_mileage)).setText("3");
		access.findViewById(R.id.usedcar_bigindate_row).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2015, 5, 1);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		choose(access, R.id.usedcar_outercolor_row, 1);
		((EditText) access.findViewById(R.id.usedcar_edt_invoicecost)).setText("12");
		access.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(() -> Host.dialog() != null && "提交成功".equals(shadowOf(Host.dialog()).getTitle().toString()));
		// The title is the same as for a catalogue model, but the message says the car is queued
		// for a manual valuation.
		assertEquals("你的爱车正在排队等候评估，一有结果系统会立即通知你。", shadowOf(Host.dialog()).getMessage().toString());

		UsedCarResultActivity waiting = Kit.open(UsedCarResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), UsedCarResultActivity.class));
		// After the queued submission the result screen shows usedcar_result_null1 instead of
		// null2, which tells "waiting" apart from "nothing submitted".
		Host.idleUntil(() -> waiting.getString(R.string.usedcar_result_null1).equals(text(waiting, R.id.result_msg)));
	}

	@Test
	public void showroomCarPageAndSearch() throws Exception {
		Host.signIn("disc_car_buyer", "secret1");
		ActivityController<UsedCarGalleryActivity> shown = Kit.start(UsedCarGalleryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UsedCarGalleryActivity.class));
		UsedCarGalleryActivity gallery = shown.get();
		// The grid sits inside a pull-to-refresh wrapper; getRefreshableView yields the GridView
		// whose adapter rows Kit reads.
		GridView grid = (GridView) ((com.fm1031.widget.autopage.PullToRefreshGridView) gallery.findViewById(R.id.usedcar_gallery_lv)).getRefreshableView();
		// Waits until exactly one loaded row shows this car, so the tap below cannot hit a
		// duplicate or an empty grid.
		Host.idleUntil(() -> Kit.rowsShowing(grid, R.id.usedcar_name_tv, "大众速腾 2012款 1.6L 手动") == 1);
		Host.clearStarted();
		Kit.tapRow(grid, R.id.usedcar_name_tv, "大众速腾 2012款 1.6L 手动");
		Intent it = Host.started(ActivityWeb.class);
		// The car's page opens in ActivityWeb in its used-car details mode, titled with the car's
		// name.
		assertEquals(ActivityWeb.USEDCAR_DETAILS, it.getIntExtra("todo", 0));
		assertEquals("大众速腾 2012款 1.6L 手动", it.getStringExtra("title"));
		assertTrue(it.getStringExtra("cur_url").startsWith("http://api.autohub.example:81/v32/SecondHandCar/SecondCarOnSell/?"));

		// the car's page offers "我要买", which calls the app's bridge with the car's id
		ActivityWeb web = Kit.open(ActivityWeb.class, it);
		ShadowWebView page = shadowOf((android.webkit.WebView) web.findViewById(R.id.telbefen_webview));
		// Robolectric's WebView fetches nothing, so the test fetches the loaded URL itself and
		// reads the car id from the page's clickOnAndroid_buy call.
		int car = Web.intArgs(Web.get(page.getLastLoadedUrl()), "clickOnAndroid_buy")[0];
		// Calls the bridge registered as "demo" on its own thread, the way a page's script reaches
		// it.
		Web.callBridge(page.getJavascriptInterface("demo"), "clickOnAndroid_buy", car);
		Host.idleFor(10);
		// Idles briefly so the phone prompt can appear, then RadioActivityTest.typePhone enters
		// the number.
		RadioActivityTest.typePhone("13612345678");
		// Success is reported back to the page by loading a javascript: URL, so the test polls for
		// that exact URL.
		Host.idleUntil(() -> "javascript:android_second_hand_car_click()".equals(page.getLastLoadedUrl()));
		assertEquals("提交成功，车商会尽快与你联系", ShadowToast.getTextOfLatestToast());

		// search by series: none of that series for sale, the purchase wish is offered
		gallery.findViewById(R.id.nav_right_btn).performClick();
		Intent brands = Host.started(UsedCarBrandActivity.class);
		// The showroom's search opens the brand picker with requestId 2; pickSeries reads that
		// value to expect the pickers to close after the series is chosen.
		assertEquals(2, brands.getIntExtra("requestId", 0));
		pickSeries(brands, "别克", "英朗");
		// A search pick lands in CarSearchSelect, not CarSelect, and holds only a series code.
		assertEquals("S0301", CarSearchSelect.getInstance().Brand_Series_code);
		Kit.backTo(shown);
		// The showroom runs the search when it comes back to the front; with no car of that series
		// it shows this toast.
		Host.idleUntil(() -> "没有你要的车型".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("英朗", text(gallery, R.id.nav_title_tv));
		// The empty search also shows the "more" layout, whose link opens the purchase wish.
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.more_layout).getVisibility());
		gallery.findViewById(R.id.clickhere).performClick();
		Host.started(PurchaseIntentionActivity.class);

		// back first leaves the search and keeps the showroom open
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The first back press only leaves the search: the screen stays open and its title returns
		// to the showroom's name.
		assertFalse(gallery.isFinishing());
		assertEquals("二手车展厅", text(gallery, R.id.nav_title_tv));
	}

	@Test
	public void purchaseWish() {
		Host.signIn("disc_car_wish", "secret1");
		PurchaseIntentionActivity wish = Kit.open(PurchaseIntentionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PurchaseIntentionActivity.class));
		// The buyer name field starts out filled with the signed-in account's user name.
		assertEquals("disc_car_wish", ((EditText) wish.findViewById(R.id.usedcar_buyer_name)).getText().toString());
		wish.findViewById(R.id.nav_right_btn).performClick();
		// Required fields are checked in order: the wanted model first, then the price.
		assertEquals("预期车型不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) wish.findViewById(R.id.usedcar_edt__want_to_purchase)).setText("两厢自动挡家用车");
		wish.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请选择预期价位", ShadowToast.getTextOfLatestToast());
		wish.findViewById(R.id.usedcar_expected_price_row).performClick();
		// Picks the second price; the expected text comes from the same resource array, so the
		// assertion follows any change to the array.
		shadowOf(Host.dialog()).clickOnItem(1);
		String price = wish.getResources().getStringArray(R.array.expected_price_tag)[1];
		assertEquals(price, text(wish, R.id.usedcar_expected_price));
		((EditText) wish.findViewById(R.id.usedcar_buyer_telephone_number)).setText("13512345678");
		wish.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(() -> Host.dialog() != null && "提交成功".equals(shadowOf(Host.dialog()).getTitle().toString()));
		assertEquals("稍后会有汽车销售专家将与你联系。", shadowOf(Host.dialog()).getMessage().toString());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(wish.isFinishing());
		// last reads the newest row of the table for any user, so this check relies on this test's
		// row being the latest.
		JsonObject stored = last("usedcar_wants");
		assertEquals("两厢自动挡家用车", stored.get("type").getAsString());
		assertEquals(price, stored.get("money").getAsString());
		assertEquals("13512345678", stored.get("mobile").getAsString());
	}

	// -------------------------------------------------------------------- steps

	/** From the car type row: brand, series and model pickers; they close and CarSelect holds the pick. */
	private static void pickModel(UsedCarAccessActivity access, String brand, String series, String model) {
		// Clears the started record, so Host.started below returns the brand picker launched by
		// this tap.
		Host.clearStarted();
		access.findViewById(R.id.usedcar_cartype_row).performClick();
		Intent brands = Host.started(UsedCarBrandActivity.class);
		UsedCarModelActivity models = pickSeries(brands, brand, series);
		ListView list = models.findViewById(R.id.usedcar_cartype_list);
		Kit.tapRow(list, R.id.usedcar_cartype_item, model);
		// Tapping a model closes the model picker and leaves a type code in CarSelect.
		assertTrue(models.isFinishing());
		assertNotNull(CarSelect.getInstance().Brand_Series_type_code);
	}

	/**
	 * The brand picker (opened with the given intent, or as the form opens it), a brand, then a
	 * series. With requestId 2 the pickers close; otherwise the model picker opens and is returned.
	 */
	private static UsedCarModelActivity pickSeries(Intent brands, String brand, String series) {
		if (brands == null) {
			// Without an intent, one is built the way the form opens the picker, with requestId 1.
			brands = new Intent(RuntimeEnvironment.getApplication(), UsedCarBrandActivity.class).putExtra("requestId", 1);
		}
		UsedCarBrandActivity brandPicker = Kit.open(UsedCarBrandActivity.class, brands);
		ListView brandList = brandPicker.findViewById(R.id.usedcar_cartype_list);
		// The brand list loads asynchronously, so the loop below waits for a non-empty adapter.
		Host.idleUntil(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() > 0);
		Host.clearStarted();
		for (int i = 0; i < brandList.getAdapter().getCount(); i++) {
			// Brands are matched on the SortModel item, not on row text; each matching row is
			// clicked, and a null view is passed because the click listener uses only the
			// position.
			if (brand.equals(((SortModel) brandList.getAdapter().getItem(i)).getBrand())) {
				brandList.performItemClick(null, i, i);
			}
		}
		// The brand picker's launch of the series picker is only recorded, so the test opens the
		// recorded intent itself; the same holds for the model picker below.
		UsedCarLineActivity linePicker = Kit.open(UsedCarLineActivity.class, Host.started(UsedCarLineActivity.class));
		ListView lines = linePicker.findViewById(R.id.usedcar_cartype_list);
		Host.idleUntil(() -> Kit.rowsShowing(lines, R.id.usedcar_cartype_item, series) == 1);
		Host.clearStarted();
		Kit.tapRow(lines, R.id.usedcar_cartype_item, series);
		// With requestId 2 both pickers finish themselves after the series is chosen, and null is
		// returned because no model picker opens.
		if (brands.getIntExtra("requestId", 0) == 2) {
			assertTrue(linePicker.isFinishing() && brandPicker.isFinishing());
			return null;
		}
		UsedCarModelActivity models = Kit.open(UsedCarModelActivity.class, Host.started(UsedCarModelActivity.class));
		// Waits until bottom_layout is visible before handing the model picker back to the caller.
		Host.idleUntil(() -> models.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		return models;
	}

	/** Opens the row's one-of-N dialog and picks an item. */
	private static void choose(UsedCarAccessActivity access, int row, int item) {
		access.findViewById(row).performClick();
		// The dialog the row's tap opened is the latest one; clickOnItem selects the item at that
		// index.
		shadowOf(Host.dialog()).clickOnItem(item);
	}

	private static JsonObject evaluationOf(String userName) {
		// Reads while holding the store's lock, so a write made from another thread cannot land in
		// the middle of the read.
		synchronized (Host.backend().store) {
			int userId = Host.backend().store.where("users", "userName", userName).get(0).get("id").getAsInt();
			// The user id is looked up by name, then matched as a string in the evaluations table;
			// the newest row is the last one, and an empty result fails with an index error.
			List<JsonObject> rows = Host.backend().store.where("usedcar_evaluations", "userId", String.valueOf(userId));
			return rows.get(rows.size() - 1);
		}
	}

	/**
	 * Returns the newest row of any table, under the same lock as evaluationOf.
	 */
	private static JsonObject last(String table) {
		synchronized (Host.backend().store) {
			List<JsonObject> rows = Host.backend().store.table(table);
			return rows.get(rows.size() - 1);
		}
	}
}
