/*
 * Takes one signed-in driver with a car from the personal centre to the card package, through the
 * VIP card form and its checks, to the issued card shown in the package and in the full-screen
 * view. The backend's vip_cards table is checked for the stored application, and its vipNo must
 * then appear on both card screens as "NO. " followed by the number. A second application for the
 * same user is refused with a toast from the server.
 */
package com.miroren.app.my;

import static com.miroren.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fm1031.app.activity.CardPackageMain;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.my.MyCenter;
import com.fm1031.app.v3.my.MyVipCardAccess;
import com.fm1031.app.v3.my.MyVipCardHorizontal;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The VIP card: applied for from the card package (MyVipCardAccess), then shown there and full
 * screen (MyVipCardHorizontal).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class VipCardTest {

	@Before
	public void setUp() {
		Host.backend();
		Host.resetHints();
	}

	@Test
	public void applyThenShowTheCard() throws Exception {
		MobileUser user = My.signInWithCar("vip10", "secret1");
		MyCenter my = My.openCentre();
		my.findViewById(R.id.mcv_vipcard_ll).performClick();
		Intent it = Host.next();
		assertEquals(CardPackageMain.class.getName(), it.getComponent().getClassName());
		CardPackageMain cards = Robolectric.buildActivity(CardPackageMain.class, it).setup().get();
		View join = cards.findViewById(R.id.set_login_btn);
		// The join button shows only after the card package has loaded, so the test waits for it
		// rather than asserting at once.
		Host.idleUntil(() -> join.getVisibility() == View.VISIBLE);
		assertTrue(text(cards, R.id.vipPrivilegeContent).contains("享九折"));

		join.performClick();
		it = Host.next();
		assertEquals(MyVipCardAccess.class.getName(), it.getComponent().getClassName());
		MyVipCardAccess form = Robolectric.buildActivity(MyVipCardAccess.class, it).setup().get();
		// The form comes prefilled with the user's name and car number, so only the mobile number
		// and the inspection month are typed.
		assertEquals("vip10", text(form, R.id.mva_name_et));
		assertEquals(My.CAR, text(form, R.id.mva_car_no_et));
		View submit = form.findViewById(R.id.nav_right_btn);
		submit.performClick();
		// With the mobile number empty, the form is refused on the client with a toast, before
		// anything reaches the backend.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.mva_mobile_et)).setText("13800138000");
		((EditText) form.findViewById(R.id.mva_inspection_et)).setText("2026-09");
		form.findViewById(R.id.nav_right_btn).setClickable(true);
		submit.performClick();
		Host.idleUntil(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		// The stored row for this user holds the typed mobile number and the card number that both
		// card screens must show.
		List<JsonObject> stored = Host.backend().store.where("vip_cards", "userId", "" + user.id);
		assertEquals("13800138000", stored.get(0).get("mobile").getAsString());
		String vipNo = stored.get(0).get("vipNo").getAsString();

		// a second application is refused by the server
		MyVipCardAccess again = Robolectric.buildActivity(MyVipCardAccess.class).setup().get();
		((EditText) again.findViewById(R.id.mva_mobile_et)).setText("13800138000");
		// Only the mobile number is filled this time. The refusal comes from the server, so the
		// test waits for its toast.
		again.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(() -> "您已经申请过会员卡".equals(ShadowToast.getTextOfLatestToast()));

		CardPackageMain shown = Robolectric.buildActivity(CardPackageMain.class).setup().get();
		// The card screen fills asynchronously. Once it shows the number, the join button must be
		// hidden because the user already holds a card.
		Host.idleUntil(() -> ("NO. " + vipNo).equals(text(shown, R.id.vipcard_user_id_tv)));
		assertEquals("vip10", text(shown, R.id.vipcard_user_name_tv));
		assertEquals(View.GONE, shown.findViewById(R.id.set_login_btn).getVisibility());
		shown.findViewById(R.id.mvv_vipcard_iv).performClick();
		it = Host.next();
		assertEquals(MyVipCardHorizontal.class.getName(), it.getComponent().getClassName());
		MyVipCardHorizontal full = Robolectric.buildActivity(MyVipCardHorizontal.class, it).setup().get();
		assertEquals("vip10", text(full, R.id.mvh_name_tv));
		assertEquals("NO. " + vipNo, text(full, R.id.mvh_number_tv));
		// A tap on the full-screen card closes that screen.
		full.findViewById(R.id.mvh_card_v).performClick();
		assertTrue(full.isFinishing());
	}
}
