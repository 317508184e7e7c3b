/*
 * Exercises the plate screens against accounts kept in the test backend. Each test creates an
 * account, signs in, and drives the screens by tapping and typing through Screens and Host. It
 * then checks the account's JsonObject fields (carNo1, carNo2, default1, carNo) alongside
 * MobileUser. openCars() reaches SwitchCarNum by way of the personal centre and LoveCar, and keeps
 * a single MainActivity controller per test in the field main. dialogTitle() waits for the
 * AlertDialog that a submit opens, dismisses it and returns its title.
 */
package com.miroren.app.member;

import static com.miroren.app.member.Screens.open;
import static com.miroren.app.Host.started;
import static com.miroren.app.member.Screens.tap;
import static com.miroren.app.Host.text;
import static com.miroren.app.Host.toast;
import static com.miroren.app.member.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RadioButton;

import com.fm1031.app.model.MobileUser;
import com.fm1031.app.my.AddCarNum;
import com.fm1031.app.my.BindFirstCar;
import com.fm1031.app.my.EditCarNum;
import com.fm1031.app.my.SwitchCarNum;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.v3.my.LoveCar;
import com.fm1031.app.v3.my.MyCenter;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The user's two cars: binding the first (BindFirstCar, from the personal centre's violations
 * entry), adding a second (AddCarNum), changing a plate (EditCarNum) and choosing the default car
 * (SwitchCarNum, from the car page LoveCar). Plates are checked by the stand-in against its
 * vehicle register.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class CarTest {

	@Before
	public void setUp() {
		// Called before each test, together with Screens.reset(), so every test starts from the
		// same backend and screen state.
		Host.backend();
		Screens.reset();
	}

	@Test
	public void bindTheFirstCar() throws Exception {
		// The returned account is the backend's own record: the checks at the end read the fields
		// the screens changed in it.
		JsonObject account = Host.backend().addUser("car4first", "secret88");
		Host.signIn("car4first", "secret88");
		MyCenter center = Screens.myCenter(Screens.mainOnMyself());
		tap(center, R.id.mcv_illegal_tv);
		BindFirstCar bind = open(BindFirstCar.class, started(BindFirstCar.class)).get();

		// Submitting with no plate is refused with the plate-empty toast.
		tap(bind, R.id.nav_right_btn);
		assertEquals("车牌号不能为空", toast());

		// a plate the register does not have: the app offers to photograph the licence
		type(bind, R.id.cdn_car_num_tv, "A99999");
		type(bind, R.id.cdn_car_engine_et, "1234");
		tap(bind, R.id.nav_right_btn);
		// A plate the register does not know opens the dialog with au_dialog_two_title_txt; a
		// known plate with the wrong engine number gets au_dialog_title_txt instead, as shown
		// further down.
		assertEquals(bind.getString(R.string.au_dialog_two_title_txt), dialogTitle());
		// its 拍照, with a camera that comes back without a photo: the upload fails and the wait ends
		tap(bind, R.id.nav_right_btn);
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the chooser dialog is shown before its first item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(bind).getNextStartedActivityForResult();
		// Deleting the file the camera intent was told to write leaves RESULT_OK with no photo, so
		// the upload must fail.
		new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(bind).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Host.idleUntil(() -> "图片上传失败".equals(toast()));
		// The waiting dialog is closed once the upload fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the register's plate with another engine number
		type(bind, R.id.cdn_car_num_tv, "A12345");
		type(bind, R.id.cdn_car_engine_et, "9999");
		tap(bind, R.id.nav_right_btn);
		assertEquals(bind.getString(R.string.au_dialog_title_txt), dialogTitle());

		// Typed in lower case, the plate is stored in upper case with the 鲁 prefix: a12345 becomes
		// 鲁A12345.
		type(bind, R.id.cdn_car_num_tv, "a12345");
		type(bind, R.id.cdn_car_engine_et, "1234");
		tap(bind, R.id.nav_right_btn);
		Host.idleUntil(bind::isFinishing);
		assertEquals("车牌添加成功", toast());
		// After a successful bind the app goes on to the car list, SwitchCarNum.
		started(SwitchCarNum.class);
		assertEquals("鲁A12345", account.get("carNo1").getAsString());
		assertEquals("鲁A12345", account.get("carNo").getAsString());
		// default1 "1" marks slot 1 as the default car, and carNo mirrors that slot.
		assertEquals("1", account.get("default1").getAsString());
		assertEquals("鲁A12345", MobileUser.getInstance().carNo);
		// the violations query sends the plate's colour with the plate
		assertEquals("蓝", MobileUser.getInstance().carColor);
	}

	@Test
	public void addASecondCar() throws Exception {
		// One car only, so the add entry is visible on the car list.
		JsonObject account = withCars("car4add", "鲁A12345", "1234", null, null);
		SwitchCarNum cars = openCars();
		tap(cars, R.id.swc_add_layout);
		AddCarNum add = open(AddCarNum.class, started(AddCarNum.class)).get();
		// The submit button stays disabled until both plate and engine number are typed.
		assertFalse(add.findViewById(R.id.nav_right_btn).isEnabled());

		type(add, R.id.cdn_car_num_tv, "A6B789");
		type(add, R.id.cdn_car_engine_et, "0000");
		assertTrue(add.findViewById(R.id.nav_right_btn).isEnabled());
		tap(add, R.id.nav_right_btn);
		// A6B789 with engine 0000 fails the register check and shows the wrong-engine dialog; 5678
		// is then accepted.
		assertEquals(add.getString(R.string.au_dialog_title_txt), dialogTitle());

		type(add, R.id.cdn_car_engine_et, "5678");
		tap(add, R.id.nav_right_btn);
		Host.idleUntil(add::isFinishing);
		assertEquals("车牌设置成功", toast());
		SwitchCarNum shown = open(SwitchCarNum.class, started(SwitchCarNum.class)).get();
		assertEquals("鲁A6B789", account.get("carNo2").getAsString());
		// Adding a second car leaves the default, carNo, on the first.
		assertEquals("鲁A12345", account.get("carNo").getAsString());
		assertEquals("鲁A6B789", text(shown, R.id.swc_num_two_rb));
	}

	@Test
	public void editAPlate() throws Exception {
		JsonObject account = withCars("car4edit", "鲁A12345", "1234", "鲁A6B789", "5678");
		SwitchCarNum cars = openCars();
		tap(cars, R.id.swc_num_two_edit_iv);
		EditCarNum edit = open(EditCarNum.class, started(EditCarNum.class)).get();
		// The edit screen shows the plate without its 鲁 prefix.
		assertEquals("A6B789", text(edit, R.id.cdn_car_num_tv));
		// Nothing changed yet, so the submit button is disabled.
		assertFalse(edit.findViewById(R.id.nav_right_btn).isEnabled());

		// the same plate with another engine number: nothing to change
		type(edit, R.id.cdn_car_engine_et, "5679");
		tap(edit, R.id.nav_right_btn);
		assertEquals("你设置的车牌号与当前车牌号相同，无需修改", toast());

		type(edit, R.id.cdn_car_num_tv, "AC2468");
		type(edit, R.id.cdn_car_engine_et, "9012");
		tap(edit, R.id.nav_right_btn);
		Host.idleUntil(edit::isFinishing);
		assertEquals("车牌设置成功", toast());
		started(SwitchCarNum.class);
		assertEquals("鲁AC2468", account.get("carNo2").getAsString());
		assertEquals("鲁AC2468", MobileUser.getInstance().carNo2);
	}

	@Test
	public void switchTheDefaultCar() throws Exception {
		JsonObject account = withCars("car4switch", "鲁A12345", "1234", "鲁A6B789", "5678");
		SwitchCarNum cars = openCars();
		assertTrue(((RadioButton) cars.findViewById(R.id.swc_num_one_rb)).isChecked());
		// With two cars stored, the add entry is hidden.
		assertEquals(android.view.View.GONE, cars.findViewById(R.id.swc_add_layout).getVisibility());

		// the car already default: the page just closes
		tap(cars, R.id.swc_num_one_rb);
		assertTrue(cars.isFinishing());
		assertNull(Host.next());

		SwitchCarNum again = openCars();
		tap(again, R.id.swc_num_two_rb);
		Host.idleUntil(again::isFinishing);
		// Switching the default goes on to the violations page, MyIllegalInfo.
		started(MyIllegalInfo.class);
		// default1 becomes "2", and carNo takes the second plate, in the account and in MobileUser
		// alike.
		assertEquals("2", account.get("default1").getAsString());
		assertEquals("鲁A6B789", account.get("carNo").getAsString());
		assertEquals("鲁A6B789", MobileUser.getInstance().carNo);
		assertEquals("2", MobileUser.getInstance().default1);
	}

	/** An account with the given plates (first the default), signed in. */
	private static JsonObject withCars(String name, String carNo1, String engine1, String carNo2, String engine2) {
		// Writes the plate fields straight into the account under the keys spelled here; carNo and
		// carEengine copy slot 1, which default1 "1" makes the default. Signing in last lets the
		// session pick these plates up.
		JsonObject account = Host.backend().addUser(name, "secret88");
		account.addProperty("carNo1", carNo1);
		account.addProperty("carEengine1", engine1);
		if (carNo2 != null) {
			account.addProperty("carNo2", carNo2);
			account.addProperty("carEengine2", engine2);
		}
		account.addProperty("default1", "1");
		account.addProperty("carNo", carNo1);
		account.addProperty("carEengine", engine1);
		Host.signIn(name, "secret88");
		return account;
	}

	// Created on the first openCars() call and reused, so a second call in the same test taps the
	// same personal centre again.
	private ActivityController<MainActivity> main;

	/** The car list as the car page (LoveCar, from the user's name on the personal centre) opens it. */
	private SwitchCarNum openCars() throws Exception {
		if (main == null) {
			main = Screens.mainOnMyself();
		}
		tap(Screens.myCenter(main), R.id.user_name);
		LoveCar loveCar = open(LoveCar.class, started(LoveCar.class)).get();
		tap(loveCar, R.id.lc_manage_tv);
		return open(SwitchCarNum.class, started(SwitchCarNum.class)).get();
	}

	/** The title of the dialog the last reply opened. */
	private static String dialogTitle() {
		// The dialog shown before the submit is kept, so that an older dialog still on record is
		// not mistaken for the reply.
		Dialog before = ShadowDialog.getLatestDialog();
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.dismiss();
		return shadowOf(dialog).getTitle().toString();
	}
}
