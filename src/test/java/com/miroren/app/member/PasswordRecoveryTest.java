/*
 * Walks password recovery through four screens against Host.backend(). An account is given a
 * mobile. FindPwdRight refuses an empty number locally and shows an unbound one's server message
 * in a dialog. The code the backend stored in sms_codes is read back by sentCode and typed into
 * VerificationCodeCheck. ReSetPwd refuses unmatched entries, and the new password then signs in
 * while the old one does not.
 */
package com.miroren.app.member;

import static com.miroren.app.member.Screens.open;
import static com.miroren.app.Host.started;
import static com.miroren.app.member.Screens.tap;
import static com.miroren.app.Host.toast;
import static com.miroren.app.member.Screens.toastShows;
import static com.miroren.app.member.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.fm1031.app.BaseApp;
import com.fm1031.app.member.FindPwdRight;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.my.VerificationCodeCheck;
import com.fm1031.app.v3.setting.ReSetPwd;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Recovering a password from the sign-in screen: the bound mobile (FindPwdRight) gets a code from
 * the stand-in, the code is checked (VerificationCodeCheck), the new password is set (ReSetPwd)
 * and signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

	@Before
	public void setUp() {
		Host.backend();
		// Signing out first means Login opens with nobody signed in.
		Host.signOut();
		Screens.reset();
	}

	@Test
	public void recoverThePasswordByACodeSentToTheMobile() {
		// The added mobile binds this number to the account, so recovery can find it.
		JsonObject account = Host.backend().addUser("forgot4demo", "oldpass88");
		account.addProperty("mobile", "13800004444");

		Login login = open(Login.class, null).get();
		tap(login, R.id.lgn_find_pwd_btn);
		FindPwdRight find = open(FindPwdRight.class, started(FindPwdRight.class)).get();

		// no number typed
		tap(find, R.id.nav_right_btn);
		// An empty number is refused before any request, with the app's own string.
		assertEquals(find.getString(R.string.om_toast_tel_null), toast());

		// a number no account has: the server's explanation in a dialog
		type(find, R.id.fpw_user_name_telephoneNumber_right_et, "13900009999");
		tap(find, R.id.nav_right_btn);
		// The refusal comes from the server, so the test waits for its dialog.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该手机号未绑定任何账号，请联系客服", shadowOf(refused).getMessage().toString());
		refused.dismiss();

		type(find, R.id.fpw_user_name_telephoneNumber_right_et, "13800004444");
		tap(find, R.id.nav_right_btn);
		Host.idleUntil(find::isFinishing);
		VerificationCodeCheck check = open(VerificationCodeCheck.class, started(VerificationCodeCheck.class)).get();
		// The real code is read from the store, since the test cannot read an SMS.
		String code = sentCode("13800004444");

		// A wrong code is chosen so it always differs from the real one: 654321 if the code is
		// 123456, otherwise 123456.
		type(check, R.id.input_verification_code_et, code.equals("123456") ? "654321" : "123456");
		tap(check, R.id.nav_right_btn);
		toastShows("验证码错误，请重新输入");

		type(check, R.id.input_verification_code_et, code);
		tap(check, R.id.nav_right_btn);
		Host.idleUntil(check::isFinishing);
		ReSetPwd reset = open(ReSetPwd.class, started(ReSetPwd.class)).get();

		type(reset, R.id.set_my_new_pwd_et, "newpass88");
		type(reset, R.id.set_mypsw_confirm_et, "newpass89");
		tap(reset, R.id.nav_right_btn);
		// Mismatched entries are refused locally.
		assertEquals(reset.getString(R.string.rsp_pwd_error), toast());

		type(reset, R.id.set_mypsw_confirm_et, "newpass88");
		tap(reset, R.id.nav_right_btn);
		Host.idleUntil(reset::isFinishing);
		assertEquals("修改成功", toast());
		Login again = open(Login.class, started(Login.class)).get();

		// the old password no longer signs in, the new one does
		type(again, R.id.lgn_user_name_tv, "forgot4demo");
		type(again, R.id.lgn_pwd_et, "oldpass88");
		tap(again, R.id.nav_right_btn);
		toastShows("用户名或密码错误");
		type(again, R.id.lgn_pwd_et, "newpass88");
		tap(again, R.id.nav_right_btn);
		Host.idleUntil(again::isFinishing);
		assertEquals(account.get("id").getAsInt(), MobileUser.getInstance().id);
		// Signing in with the new password stores it in kv.
		assertEquals("newpass88", BaseApp.mApp.kv.getString("password", ""));
	}

	/** The code the stand-in sent to the mobile, as the user reads it from the SMS. */
	private static String sentCode(String mobile) {
		// Returns the code from the first sms_codes row for this mobile, or fails the test if none
		// was sent.
		for (JsonObject sms : Host.backend().store.where("sms_codes", "mobile", mobile)) {
			return sms.get("code").getAsString();
		}
		throw new AssertionError("no code sent to " + mobile);
	}
}
