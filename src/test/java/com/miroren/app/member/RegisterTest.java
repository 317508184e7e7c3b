/*
 * Tests registration from the sign-in screen. Each test starts signed out, taps quick registration
 * on Login, fills in Register and submits, then checks the user row in the backend's "users"
 * table, MobileUser and the stored preferences. The city comes back from CitySelect as an activity
 * result with the extra "city_code", which the test hands to Register itself. The first test also
 * checks that a later profile change goes through under the new account's session. The second
 * checks that a name already taken is refused with the server's message.
 */
package com.miroren.app.member;

import static com.miroren.app.member.Screens.open;
import static com.miroren.app.Host.started;
import static com.miroren.app.member.Screens.tap;
import static com.miroren.app.Host.text;
import static com.miroren.app.Host.toast;
import static com.miroren.app.member.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.member.CitySelect;
import com.fm1031.app.member.Login;
import com.fm1031.app.member.Register;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.UserUtil;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Registering from the sign-in screen (Register): name, sex from the choice dialog, city from the
 * city picker (CitySelect), password; the code getRegCode issues goes back with the registration.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		// Called before each test together with signOut() and Screens.reset(), so every test
		// begins with no user signed in.
		Host.backend();
		Host.signOut();
		Screens.reset();
	}

	@Test
	public void registerWithSexAndCity() {
		// someone else used the app on this phone before, and signed out
		Host.signIn("reg4before", "secret88");
		UserUtil.newClearUserCache();
		Login login = open(Login.class, null).get();
		tap(login, R.id.lgn_quick_reg_btn);
		Register register = open(Register.class, started(Register.class)).get();
		// Opening registration finishes the sign-in screen.
		assertTrue(login.isFinishing());

		// an empty name is refused before anything is sent
		tap(register, R.id.nav_right_btn);
		assertEquals(register.getString(R.string.user_not_null), toast());

		type(register, R.id.reg_user_name_tv, "reg4demo");
		type(register, R.id.reg_pwd_et, "secret88");
		tap(register, R.id.reg_select_sex_btn);
		// Item 1 of the sex dialog is 女, which is stored as "2" in the user row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(register, R.id.reg_show_sex_tv));

		// no city chosen yet
		tap(register, R.id.nav_right_btn);
		assertEquals(register.getString(R.string.reg_city_null), toast());

		tap(register, R.id.reg_select_city_btn);
		ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(CitySelect.class.getName(), pick.intent.getComponent().getClassName());
		CitySelect cities = open(CitySelect.class, pick.intent).get();
		ExpandableListView list = cities.findViewById(R.id.sct_list_elv);
		// The adapter is set only once the city list has loaded, and by then the progress bar is
		// hidden.
		Host.idleUntil(() -> list.getExpandableListAdapter() != null);
		assertEquals(android.view.View.GONE, cities.findViewById(R.id.sct_progress_pb).getVisibility());
		android.view.View province = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		assertEquals("山东省", text(province, R.id.cts_province_tv));
		// the first group (the province of 370100) is open: its third city is 烟台市 (370600)
		list.performItemClick(null, 3, 0);
		assertTrue(cities.isFinishing());
		Intent chosen = shadowOf(cities).getResultIntent();
		assertEquals("370600", chosen.getStringExtra("city_code"));
		// The result CitySelect set is handed back to Register by hand, with CitySelect's own
		// result code and intent.
		shadowOf(register).receiveResult(pick.intent, shadowOf(cities).getResultCode(), chosen);
		assertEquals("烟台市", text(register, R.id.reg_show_city_tv));

		tap(register, R.id.nav_right_btn);
		Host.idleUntil(register::isFinishing);
		assertEquals(register.getString(R.string.reg_success), toast());
		List<JsonObject> stored = Host.backend().store.where("users", "userName", "reg4demo");
		assertEquals(1, stored.size());
		assertEquals("2", stored.get(0).get("sex").getAsString());
		assertEquals("370600", stored.get(0).get("cityCode").getAsString());
		assertEquals(stored.get(0).get("id").getAsInt(), MobileUser.getInstance().id);
		// The chosen city code is also saved in the app preferences under "city_code".
		assertEquals("370600", BaseApp.mApp.kv.getString("city_code", ""));
		assertTrue(BaseApp.mApp.kv.getString("user", "").contains("\"userName\":\"reg4demo\""));

		// the new account's own session: his first change goes through as his
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", String.valueOf(MobileUser.getInstance().id));
		params.put("signature", "新车友");
		ModifyUserInfoHelper.changeUserInfo(BaseApp.mApp, params, null);
		Host.idleUntil(() -> stored.get(0).has("signature") && "新车友".equals(stored.get(0).get("signature").getAsString()));
	}

	@Test
	public void aNameTakenIsRefusedWithTheServersMessage() {
		Host.backend().addUser("taken4demo", "secret88");
		Login login = open(Login.class, null).get();
		tap(login, R.id.lgn_quick_reg_btn);
		Register register = open(Register.class, started(Register.class)).get();
		type(register, R.id.reg_user_name_tv, "taken4demo");
		type(register, R.id.reg_pwd_et, "secret88");
		tap(register, R.id.reg_select_city_btn);
		ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		// The city result is built directly rather than picked; it comes back with result code 0,
		// and the submit still gets past the city check to the server's name refusal.
		Intent chosen = new Intent().putExtra("city_code", "370100").putExtra("city_name", "济南市");
		shadowOf(register).receiveResult(pick.intent, 0, chosen);
		tap(register, R.id.nav_right_btn);
		Screens.toastShows("用户名已存在");
		// Id 0 in MobileUser shows that no one was signed in after the refusal.
		assertEquals(0, MobileUser.getInstance().id);
	}
}
