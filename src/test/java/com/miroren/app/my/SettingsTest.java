/*
 * Builds each settings screen with Robolectric against the Host backend. Clicks are checked
 * through the Intents read from Host.next. Dialogs are answered with Host.press, and toasts are
 * read from ShadowToast. Saved state is checked both in BaseApp.mApp.kv and in backend rows, which
 * the tests hold as live JsonObjects and read again after the app's requests finish. Unlike the
 * push and message tests, this class registers no extra shadows.
 */
package com.miroren.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.setting.About;
import com.fm1031.app.v3.setting.BlackList;
import com.fm1031.app.v3.setting.OfflineMapSetting;
import com.fm1031.app.v3.setting.SetNotification;
import com.fm1031.app.v3.setting.SetPrivate;
import com.fm1031.app.v3.setting.SetResetPwd;
import com.fm1031.app.v3.setting.Setting;
import com.fm1031.app.v3.setting.Update;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Settings: the hub and log out, notifications, privacy, the black list, the password change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		Host.backend();
		// Hints are reset before each test so one test's hints do not carry into the next.
		Host.resetHints();
	}

	@Test
	public void hubOpensItsRowsClearsTheCacheAndLogsOut() {
		Host.signIn("hub10", "secret1");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// Each hub row starts its own screen; assertOpens clicks the row and reads back the next
		// started Intent.
		assertOpens(setting, R.id.set_notification_ll, SetNotification.class);
		assertOpens(setting, R.id.set_privacy_ll, SetPrivate.class);
		assertOpens(setting, R.id.set_reset_pwd_tv, SetResetPwd.class);
		assertOpens(setting, R.id.set_udpate_rl, Update.class);
		assertOpens(setting, R.id.set_offline_map_tv, OfflineMapSetting.class);
		assertOpens(setting, R.id.set_about_tv, About.class);

		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.about_service_tel_btn).performClick();
		Intent dial = Host.next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The service button only opens the dialer with the number filled in, and places no call.
		assertEquals("tel:400-000-0000", dial.getDataString());

		setting.findViewById(R.id.set_clear_cache_rl).performClick();
		// Confirming the dialog clears the cache, after which the size reads 0.00M.
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0.00M", ((TextView) setting.findViewById(R.id.set_cache_size_tv)).getText().toString());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		Button exit = (Button) setting.findViewById(R.id.set_exit_btn);
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		// Confirming log out signs the user out, and the three-second idle gives that time to
		// finish.
		Host.press(AlertDialog.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A user id of 0 means nobody is signed in, and the stored user name is emptied too.
		assertEquals(0, MobileUser.getInstance().id);
		assertEquals("", BaseApp.mApp.kv.getString("userName", ""));
		assertTrue(setting.isFinishing());

		// a guest gets a login button, and privacy only says to log in
		Setting guest = Robolectric.buildActivity(Setting.class).setup().get();
		// Privacy needs a signed-in user, so a guest gets only a toast and no screen.
		guest.findViewById(R.id.set_privacy_ll).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The same button that logged out reads 登录 for a guest and opens Login.
		Button login = (Button) guest.findViewById(R.id.set_exit_btn);
		assertEquals("登录", login.getText().toString());
		login.performClick();
		assertEquals(Login.class.getName(), Host.next().getComponent().getClassName());
	}

	@Test
	public void notificationSwitchesAreKept() {
		SetNotification screen = Robolectric.buildActivity(SetNotification.class).setup().get();
		ToggleButton voice = (ToggleButton) screen.findViewById(R.id.set_ntf_voice_tbtn);
		ToggleButton vibrate = (ToggleButton) screen.findViewById(R.id.set_ntf_vibrate_tbtn);
		// With no stored switches, both sound and vibration start switched on.
		assertTrue(voice.isChecked() && vibrate.isChecked());
		voice.performClick();
		assertFalse(BaseApp.mApp.kv.getBoolean("notification_voice_on", true));
		// Only the sound switch is written as off; vibration keeps its default.
		assertTrue(BaseApp.mApp.kv.getBoolean("notification_vibrate_on", true));
		// A fresh screen reads the stored value, so the sound switch stays off.
		assertFalse(Robolectric.buildActivity(SetNotification.class).setup().get()
				.<ToggleButton>findViewById(R.id.set_ntf_voice_tbtn).isChecked());
	}

	@Test
	public void privacySwitchesAreStoredOnTheServer() {
		MobileUser user = Host.signIn("private10", "secret1");
		JsonObject row = Host.backend().store.find("users", user.id);
		SetPrivate screen = Robolectric.buildActivity(SetPrivate.class).setup().get();
		screen.findViewById(R.id.set_visible_location_tbtn).performClick();
		screen.findViewById(R.id.set_visible_other_tbtn).performClick();
		screen.findViewById(R.id.set_car_pic_visible_tbtn).performClick();
		// The three switches each send their own request, so the test waits until all three fields
		// are on the user's row.
		Host.idleUntil(() -> row.has("is_public") && row.has("is_hide") && row.has("hover_type"));
		assertEquals(2, row.get("is_public").getAsInt());
		assertEquals(1, row.get("is_hide").getAsInt());
		assertEquals(1, row.get("hover_type").getAsInt());
		assertFalse(BaseApp.mApp.kv.getBoolean("location_is_open", true));
		// The hover_type change is also applied to the cached MobileUser.
		assertEquals(1, MobileUser.getInstance().hover_type);

		// a change the server refuses (the session has run out) is taken back on the phone too
		BaseApp.mApp.kv.put("short_dev_num", "expired-session").commit();
		// With the session value in kv replaced, the server refuses the change. The switch is
		// turned back on the phone, and location_is_open and is_public keep their earlier values.
		screen.findViewById(R.id.set_visible_location_tbtn).performClick();
		Host.idleUntil(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((android.widget.ToggleButton) screen.findViewById(R.id.set_visible_location_tbtn)).isChecked());
		assertFalse(BaseApp.mApp.kv.getBoolean("location_is_open", true));
		assertEquals(2, row.get("is_public").getAsInt());

		screen.findViewById(R.id.black_list_tv).performClick();
		assertEquals(BlackList.class.getName(), Host.next().getComponent().getClassName());
	}

	@Test
	public void blackListShowsTheBlockedAndRemovesOne() {
		// addUser returns the new user's row, which carries its id.
		int first = Host.backend().addUser("blocked10a", "secret1").get("id").getAsInt();
		int second = Host.backend().addUser("blocked10b", "secret1").get("id").getAsInt();
		MobileUser user = Host.signIn("blocker10", "secret1");
		FaqHelper.maskMember(user.id, first);
		// Each block is awaited before the next, so the two rows reach the table in order.
		Host.idleUntil(() -> Host.backend().store.where("blacklist", "userId", "" + user.id).size() == 1);
		FaqHelper.maskMember(user.id, second);
		Host.idleUntil(() -> Host.backend().store.where("blacklist", "userId", "" + user.id).size() == 2);
		// The live blacklist table, kept so the test can later remove rows behind the app's back.
		List<JsonObject> rows = Host.backend().store.table("blacklist");

		BlackList screen = Robolectric.buildActivity(BlackList.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.telbefen_lv);
		Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Row 1 is expected to hold the user blocked last.
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.black_list_name);
		assertEquals("blocked10b", name.getText().toString());

		list.performItemClick(null, 1, 0);
		// the dialog's "确定" is its negative button
		Host.press(AlertDialog.BUTTON_NEGATIVE);
		Host.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// One block is left on the server, and row 1 now shows the first blocked user.
		assertEquals(1, Host.backend().store.where("blacklist", "userId", "" + user.id).size());
		TextView left = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.black_list_name);
		assertEquals("blocked10a", left.getText().toString());

		// removed elsewhere meanwhile: the server's text is shown and the row stays
		rows.removeIf(r -> r.get("userId").getAsInt() == user.id);
		list.performItemClick(null, 1, 0);
		Host.press(AlertDialog.BUTTON_NEGATIVE);
		Host.idleUntil(() -> "该车友不在黑名单中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordChangeChecksItsFieldsAndTheOldPassword() {
		Host.signIn("pwd10", "secret1");
		SetResetPwd screen = Robolectric.buildActivity(SetResetPwd.class).setup().get();
		EditText old = (EditText) screen.findViewById(R.id.srp_old_pwd_et);
		EditText fresh = (EditText) screen.findViewById(R.id.srp_new_pwd_et);
		EditText confirm = (EditText) screen.findViewById(R.id.srp_confirm_et);
		TextView done = (TextView) screen.findViewById(R.id.nav_right_btn);

		// With every field empty, the check fails before any request is sent.
		done.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		old.setText("secret1");
		fresh.setText("secret2");
		confirm.setText("secret3");
		// A new password and confirmation that differ are caught on the phone.
		done.performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		old.setText("wrong99");
		confirm.setText("secret2");
		done.performClick();
		// Matching new passwords but a wrong old one are refused by the server.
		Host.idleUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));

		old.setText("secret1");
		done.performClick();
		Host.idleUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After success, the stored password is the new one and the screen closes.
		assertEquals("secret2", BaseApp.mApp.kv.getString("password", ""));
		assertTrue(screen.isFinishing());
		// the new password signs in
		assertEquals("pwd10", Host.signIn("pwd10", "secret2").userName);
	}

	/**
	 * Clicks the row with that id and checks that the next started screen is the expected class.
	 */
	private static void assertOpens(Setting setting, int id, Class<?> screen) {
		setting.findViewById(id).performClick();
		assertEquals(screen.getName(), Host.next().getComponent().getClassName());
	}
}
