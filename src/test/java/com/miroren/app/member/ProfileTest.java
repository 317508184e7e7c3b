/*
 * Tests editing one's own profile. openProfile reaches MyPersonInfo through the personal centre of
 * one MainActivity kept in main. Each edit opens an editor screen, and profile.pause().resume()
 * stands for coming back. The test then waits for ModifyUserInfoHelper.isChange to clear and
 * checks the live account row and the shown text. Destroying the profile and opening it again
 * shows what the backend kept. signedIn makes the account with a given sex, and sentCode reads the
 * stored SMS code.
 */
package com.miroren.app.member;

import static com.miroren.app.member.Screens.open;
import static com.miroren.app.Host.started;
import static com.miroren.app.member.Screens.tap;
import static com.miroren.app.Host.text;
import static com.miroren.app.Host.toast;
import static com.miroren.app.member.Screens.toastShows;
import static com.miroren.app.member.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fm1031.app.member.MyPersonInfo;
import com.fm1031.app.member.ResetSignature;
import com.fm1031.app.member.ResetUserInfo;
import com.fm1031.app.member.ResetUserName;
import com.fm1031.app.member.VoiceIntrodution;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.v3.my.BindPhone;
import com.fm1031.app.v3.my.MyCenter;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarBrandSeries;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/**
 * One's own profile (MyPersonInfo, from the personal centre): the editor screens change the
 * profile, MyPersonInfo saves it with the stand-in when it comes back, and a fresh visit shows
 * what the stand-in kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class ProfileTest {

	// Created by the first openProfile call in a test and reused, so every visit goes through the
	// same personal centre.
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() {
		Host.backend();
		Screens.reset();
	}

	@Test
	public void editNameSexAndSignature() throws Exception {
		// Sex "1" is shown as 男.
		JsonObject account = signedIn("profile4demo", "1");
		ActivityController<MyPersonInfo> profile = openProfile();
		MyPersonInfo info = profile.get();
		assertEquals("男", text(info, R.id.genderContent));

		tap(info, R.id.username);
		ResetUserName name = open(ResetUserName.class, started(ResetUserName.class)).get();
		// An empty name is refused before anything is sent.
		type(name, R.id.ruv_user_name_et, "");
		tap(name, R.id.nav_right_btn);
		assertEquals("用户名不能为空", toast());
		type(name, R.id.ruv_user_name_et, "profile4new");
		tap(name, R.id.nav_right_btn);
		assertTrue(name.isFinishing());
		// Coming back to the profile is what sends the new name. The row, the MobileUser singleton
		// and the shown text all change.
		profile.pause().resume();
		toastShows("修改成功");
		assertEquals("profile4new", account.get("userName").getAsString());
		assertEquals("profile4new", MobileUser.getInstance().userName);
		assertEquals("profile4new", text(info, R.id.username_Content));

		tap(info, R.id.gender);
		ResetUserInfo sex = open(ResetUserInfo.class, started(ResetUserInfo.class)).get();
		tap(sex, R.id.rusv_femal_rb);
		assertTrue(sex.isFinishing());
		profile.pause().resume();
		// isChange clears once the save is done, so the checks after it see the stored value.
		Host.idleUntil(() -> !ModifyUserInfoHelper.isChange);
		assertEquals("2", account.get("sex").getAsString());
		assertEquals("女", text(info, R.id.genderContent));

		tap(info, R.id.personal_signature_tv);
		ResetSignature signature = open(ResetSignature.class, started(ResetSignature.class)).get();
		type(signature, R.id.ruv_user_name_et, "雨天慢行，安全第一");
		// The hint stays at a 39-character limit here.
		assertEquals("最多输入39字", text(signature, R.id.input_hint_tv));
		tap(signature, R.id.nav_right_btn);
		assertTrue(signature.isFinishing());
		profile.pause().resume();
		Host.idleUntil(() -> !ModifyUserInfoHelper.isChange);
		assertEquals("雨天慢行，安全第一", account.get("signature").getAsString());

		// a new visit reads the profile the stand-in kept
		profile.pause().stop().destroy();
		MyPersonInfo again = openProfile().get();
		assertEquals("女", text(again, R.id.genderContent));
		assertEquals("雨天慢行，安全第一", text(again, R.id.personal_signature_Content));
	}

	@Test
	public void chooseTheCarBrandAndSeries() throws Exception {
		JsonObject account = signedIn("series4demo", "1");
		ActivityController<MyPersonInfo> profile = openProfile();
		MyPersonInfo info = profile.get();

		tap(info, R.id.lcv_car_tv);
		ActivityController<CarBrand> brandScreen = open(CarBrand.class, started(CarBrand.class));
		ListView brands = brandScreen.get().findViewById(R.id.car_brand_lv);
		// section A: 阿尔法?罗密欧, 奥迪, ...
		brands.getAdapter().getView(1, null, brands).performClick();
		CarBrandSeries seriesScreen = open(CarBrandSeries.class, started(CarBrandSeries.class)).get();
		assertEquals("奥迪", text(seriesScreen, R.id.nav_title_tv));
		ListView series = seriesScreen.findViewById(R.id.brand_series);
		Host.idleUntil(() -> series.getAdapter() != null);
		assertEquals(3, series.getAdapter().getCount());
		// Series row 1 is 奥迪A6L, stored with the code 001002.
		series.getAdapter().getView(1, null, series).performClick();
		assertTrue(seriesScreen.isFinishing());
		// Once a series is picked, the brand screen finishes when it resumes.
		brandScreen.pause().resume();
		assertTrue(brandScreen.get().isFinishing());

		profile.pause().resume();
		Host.idleUntil(() -> !ModifyUserInfoHelper.isChange);
		assertEquals("001002", account.get("Brand_Series_code").getAsString());
		assertEquals("奥迪A6L", account.get("Brand_Series_type").getAsString());
		assertEquals("奥迪A6L", text(info, R.id.lcv_car_tag_tv));

		profile.pause().stop().destroy();
		assertEquals("奥迪A6L", text(openProfile().get(), R.id.lcv_car_tag_tv));
	}

	@Test
	public void bindAPhone() throws Exception {
		JsonObject account = signedIn("phone4demo", "2");
		ActivityController<MyPersonInfo> profile = openProfile();
		MyPersonInfo info = profile.get();
		assertEquals("未绑定", text(info, R.id.phonenumberContent));

		tap(info, R.id.phonenumberContent);
		BindPhone bind = open(BindPhone.class, started(BindPhone.class)).get();
		tap(bind, R.id.bp_get_code_btn);
		assertEquals("手机号码不能为空", toast());
		type(bind, R.id.bp_phone_et, "13800005555");
		tap(bind, R.id.bp_get_code_btn);
		toastShows(bind.getString(R.string.com_vcode_success));

		// A wrong code that always differs from the stored one, as in password recovery.
		type(bind, R.id.bp_code_et, "000000".equals(sentCode("13800005555")) ? "111111" : "000000");
		tap(bind, R.id.nav_right_btn);
		toastShows("验证码错误");
		type(bind, R.id.bp_code_et, sentCode("13800005555"));
		tap(bind, R.id.nav_right_btn);
		Host.idleUntil(bind::isFinishing);
		assertEquals("绑定成功", toast());
		assertEquals("13800005555", account.get("mobile").getAsString());

		profile.pause().resume();
		assertEquals("13800005555", text(info, R.id.phonenumberContent));
		profile.pause().stop().destroy();
		assertEquals("13800005555", text(openProfile().get(), R.id.phonenumberContent));
	}

	@Test
	public void recordAVoiceIntroduction() throws Exception {
		JsonObject account = signedIn("voice4demo", "1");
		// the phone has its SD card, where recordings go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// every clip the player is given (the prompt tone, a recording) plays for 300 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ActivityController<MyPersonInfo> profile = openProfile();
		MyPersonInfo info = profile.get();

		tap(info, R.id.introduction_voice_rl);
		VoiceIntrodution voice = open(VoiceIntrodution.class, started(VoiceIntrodution.class)).get();
		View recorder = voice.findViewById(R.id.tweet_pub_footbar_recarder);

		// a press shorter than a second is refused as too short
		Screens.press(recorder, MotionEvent.ACTION_DOWN);
		// A 400 ms hold is under the one-second minimum.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Screens.press(recorder, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.tweet_pub_voice_rcd_hint_tooshort).getVisibility());
		// Gives the too-short hint time to clear before the next press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

		// hold and speak 2 s (the microphone writes the file the recorder was given); the press is
		// timed on the wall clock; the length shown is AudioHelper's, 2 s rounded down plus one
		Screens.press(recorder, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The recording's path is read from the screen's own fields, so the clip can be written
		// where the recorder looks.
		File clip = new File((String) ReflectionHelpers.getField(voice, "savePath"),
				(String) ReflectionHelpers.getField(voice, "fileName"));
		Files.write(clip.toPath(), Screens.amr(100));
		// A real sleep, because the press is timed on the wall clock and not the looper.
		Thread.sleep(1100);
		Screens.press(recorder, MotionEvent.ACTION_UP);
		Host.idleUntil(() -> voice.findViewById(R.id.tweet_audio_layout).getVisibility() == View.VISIBLE
				&& text(voice, R.id.tweet_audio_time).length() > 0);
		String length = text(voice, R.id.tweet_audio_time);
		assertEquals("3\"", length);

		tap(voice, R.id.nav_right_btn);
		Host.idleUntil(voice::isFinishing);
		profile.pause().resume();
		Host.idleUntil(() -> !ModifyUserInfoHelper.isChange);
		JsonObject audio = account.getAsJsonObject("audio");
		assertEquals(length, audio.get("voiceLen").getAsString());
		String key = audio.get("voiceKey").getAsString();
		// The bytes served for voiceKey must equal the clip written.
		try (InputStream served = new URL("http://media.app.example/get.php?id=" + key).openStream()) {
			assertArrayEquals(Screens.amr(100), served.readAllBytes());
		}
		assertEquals(length, text(info, R.id.introduction_voice_content));

		profile.pause().stop().destroy();
		MyPersonInfo again = openProfile().get();
		assertEquals(length, text(again, R.id.introduction_voice_content));
		tap(again, R.id.introduction_voice_rl);
		// Opening the voice screen again passes the stored clip's media URL.
		assertEquals("http://media.app.example/get.php?id=" + key,
				started(VoiceIntrodution.class).getStringExtra("voiceAddressStr"));
	}

	/** An account with the given sex, signed in. */
	private JsonObject signedIn(String name, String sex) {
		// The returned account row is the live one, so checks after saves read the backend's
		// changes.
		JsonObject account = Host.backend().addUser(name, "secret88");
		account.addProperty("sex", sex);
		Host.signIn(name, "secret88");
		return account;
	}

	/** MyPersonInfo as the personal centre opens it, once the profile has loaded. */
	private ActivityController<MyPersonInfo> openProfile() throws Exception {
		// main is created lazily on the first visit of each test.
		if (main == null) {
			main = Screens.mainOnMyself();
		}
		MyCenter center = Screens.myCenter(main);
		tap(center, R.id.info_change_btn);
		ActivityController<MyPersonInfo> profile = open(MyPersonInfo.class, started(MyPersonInfo.class));
		// The name is read before waiting, so the wait ends when the profile shows the signed-in
		// user's name.
		String name = MobileUser.getInstance().userName;
		Host.idleUntil(() -> name.equals(text(profile.get(), R.id.username_Content)));
		return profile;
	}

	private static String sentCode(String mobile) {
		// Returns the first stored code for the mobile, or fails the test if none was sent.
		for (JsonObject sms : Host.backend().store.where("sms_codes", "mobile", mobile)) {
			return sms.get("code").getAsString();
		}
		throw new AssertionError("no code sent to " + mobile);
	}
}
