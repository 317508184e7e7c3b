package com.miroren.app.member;

import static com.miroren.app.member.Screens.open;
import static com.miroren.app.Host.started;
import static com.miroren.app.member.Screens.tap;
import static com.miroren.app.Host.text;
import static com.miroren.app.Host.toast;
import static com.miroren.app.member.Screens.toastShows;
import static com.miroren.app.member.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fm1031.app.BaseApp;
import com.fm1031.app.member.Login;
import com.fm1031.app.member.MyPersonInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.v3.my.MyCenter;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in from the personal centre (Login): the request goes from NewGsonRequest through AHttp
 * to the backend stand-in and comes back as a JsonHolder; and signing in again by itself when the
 * server answers a call with state 310.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class LoginTest {

	@Before
	public void setUp() {
		Host.backend();
		// Each test starts signed out, which is why opening the profile asks for a login.
		Host.signOut();
		Screens.reset();
	}

	@Test
	public void signInFromThePersonalCentre() throws Exception {
		JsonObject account = Host.backend().addUser("login4demo", "secret88");
		ActivityController<MainActivity> main = Screens.mainOnMyself();
		MyCenter center = Screens.myCenter(main);
		tap(center, R.id.info_change_btn);
		Login login = open(Login.class, started(Login.class)).get();
		assertEquals("请先登录", toast());

		// a name too short for the rule is refused before anything is sent
		type(login, R.id.lgn_user_name_tv, "abc");
		type(login, R.id.lgn_pwd_et, "secret88");
		// The button is enabled for a short name, so the refusal comes from the check on tap.
		assertTrue(login.findViewById(R.id.nav_right_btn).isEnabled());
		tap(login, R.id.nav_right_btn);
		assertEquals(login.getString(R.string.reg_uname_length_tag), toast());

		// a wrong password: the server's message is shown, nobody is signed in
		type(login, R.id.lgn_user_name_tv, "login4demo");
		type(login, R.id.lgn_pwd_et, "wrong888");
		tap(login, R.id.nav_right_btn);
		toastShows("用户名或密码错误");
		// Id 0 means no user is signed in.
		assertEquals(0, MobileUser.getInstance().id);
		assertFalse(login.isFinishing());

		type(login, R.id.lgn_pwd_et, "secret88");
		tap(login, R.id.nav_right_btn);
		Host.idleUntil(login::isFinishing);
		assertTrue(ShadowToast.showedToast(login.getString(R.string.login_success)));
		MobileUser user = MobileUser.getInstance();
		assertEquals(account.get("id").getAsInt(), user.id);
		assertEquals("login4demo", user.userName);
		assertTrue(BaseApp.mApp.kv.getString("user", "").contains("\"userName\":\"login4demo\""));
		assertEquals("secret88", BaseApp.mApp.kv.getString("password", ""));
		assertFalse(BaseApp.mApp.getToken().isEmpty());
		// The app's token is derived from user.token, not the same string.
		assertFalse(BaseApp.mApp.getToken().equals(user.token));

		// back on the personal centre: the user is shown, and his own profile opens with the
		// session the decrypted token carries
		main.pause().resume();
		assertEquals("login4demo", text(center, R.id.user_name));
		tap(center, R.id.info_change_btn);
		MyPersonInfo info = open(MyPersonInfo.class, started(MyPersonInfo.class)).get();
		Host.idleUntil(() -> "login4demo".equals(text(info, R.id.username_Content)));
	}

	@Test
	public void anExpiredSessionSignsInAgainByItself() {
		MobileUser user = Host.signIn("relogin4demo", "secret88");
		int id = user.id;
		// Overwrites the session token, so the next call is answered with state 310.
		BaseApp.mApp.kv.put("short_dev_num", "expired-session");
		BaseApp.mApp.kv.commit();

		MyPersonInfo info = open(MyPersonInfo.class, null).get();
		toastShows("会话超时，正在重新登录...");
		// The automatic login replaces the token and keeps the same user.
		Host.idleUntil(() -> !"expired-session".equals(BaseApp.mApp.getToken()));
		assertEquals(id, MobileUser.getInstance().id);

		// the new session is good: the profile loads now
		info.finish();
		// A new screen, because the first one's load was answered with 310.
		MyPersonInfo again = open(MyPersonInfo.class, null).get();
		Host.idleUntil(() -> "relogin4demo".equals(text(again, R.id.username_Content)));
	}
}
