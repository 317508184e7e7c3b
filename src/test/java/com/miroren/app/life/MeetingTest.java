/*
 * Tests meetings through the list and sponsor screens and the backend tables parties and
 * party_signs. The first test fills the sponsor form in the order its checks demand: theme, then
 * time, then address. The time is picked through a date dialog followed by a time dialog, and the
 * test then compares the stored row and the listed row with the choices made. The second test
 * seeds one meeting by another user and one by the signed-in user, signs up for the first, and
 * deletes the second after a confirm. choose taps a form row and picks an item from its dialog;
 * party inserts a meeting row under the store's lock.
 */
package com.miroren.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.discover.metting.MeetingList;
import com.fm1031.app.v3.discover.metting.SponsorMetting;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Car-friend meetings (车友聚会): sponsoring one, the list, signing up and deleting one's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class MeetingTest {

	@Test
	public void sponsorAMeetingThatTheListShows() throws Exception {
		Host.signIn("life_meet_a", "123456");
		Life.tapMore(Life.discoverTab(), "车友聚会");
		MeetingList meetings = Life.open(MeetingList.class);
		assertEquals("车友聚会", Host.text(meetings, R.id.nav_title_tv));
		meetings.findViewById(R.id.nav_right_btn).performClick();
		SponsorMetting sponsor = Life.open(SponsorMetting.class);

		sponsor.findViewById(R.id.nav_right_btn).performClick();
		// With nothing chosen, the first complaint is the missing theme.
		assertEquals("请选择主题", Host.toast());
		choose(sponsor, R.id.theme_v, 0);
		// Item 1 of the size dialog is stored as sizeId 2 and listed as 5～10人.
		choose(sponsor, R.id.act_type_v, 1);
		choose(sponsor, R.id.pay_type_v, 0);
		assertEquals("自驾游", Host.text(sponsor, R.id.theme_tv));
		sponsor.findViewById(R.id.nav_right_btn).performClick();
		// Once the three choices are made, the time is the next required field.
		assertEquals("请选择时间", Host.toast());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		sponsor.findViewById(R.id.act_time_v).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, which is what Calendar.MONTH gives.
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time dialog appears only after the date dialog's button is pressed and the looper
		// runs.
		Host.idleFor(10);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(10);
		// After the time is accepted, the label ends with " 09:30".
		assertTrue(Host.text(sponsor, R.id.act_time_tv).endsWith(" 09:30"));
		sponsor.findViewById(R.id.nav_right_btn).performClick();
		// The address is the last required field checked.
		assertEquals("地点不能为空", Host.toast());
		((EditText) sponsor.findViewById(R.id.act_address_et)).setText("南部山区九如山停车场");
		((EditText) sponsor.findViewById(R.id.act_details_et)).setText("自驾九如山，中午农家乐");
		sponsor.findViewById(R.id.nav_right_btn).performClick();
		Life.awaitToast("发布成功");

		List<JsonObject> parties = Life.rows("parties");
		JsonObject mine = parties.get(parties.size() - 1);
		assertEquals(2, mine.get("sizeId").getAsInt());
		tomorrow.set(Calendar.HOUR_OF_DAY, 9);
		tomorrow.set(Calendar.MINUTE, 30);
		// The stored time is in seconds: seconds / 60 and millis / 60000 both give whole minutes,
		// so the leftover seconds from the current time in tomorrow do not affect the match.
		assertEquals(tomorrow.getTimeInMillis() / 60000, mine.get("time").getAsLong() / 60);
		// With no intent given, Life.open uses the intent the publish step started.
		MeetingList listed = Life.open(MeetingList.class);
		ListView list = (ListView) listed.findViewById(R.id.telbefen_lv);
		View row = Host.row(list, Life.find(list, R.id.meet_content_tv, "自驾九如山，中午农家乐"));
		assertEquals("自驾游", Host.text(row, R.id.theme_tv));
		assertEquals("life_meet_a", Host.text(row, R.id.sponsor_tv));
		assertEquals("5～10人", Host.text(row, R.id.meet_count_type_tv));
		assertEquals("AA制", Host.text(row, R.id.meet_pay_type_tv));
		assertEquals("南部山区九如山停车场", Host.text(row, R.id.meet_address_tv));
		// A new meeting has no sign-ups, and on the sponsor's own row the button reads 删除 instead
		// of 报名.
		assertEquals("0人已报名", Host.text(row, R.id.sign_up_count_tv));
		assertEquals("删除", Host.text(row, R.id.report_btn));
	}

	@Test
	public void signUpForAnotherOnesMeetingAndDeleteOnesOwn() throws Exception {
		MobileUser me = Host.signIn("life_meet_b", "123456");
		// addUser creates the other host, and that user's id sponsors the first meeting.
		JsonObject other = party(Host.backend().addUser("life_meet_host", "123456").get("id").getAsInt(), "千佛山下聚餐");
		JsonObject own = party(me.id, "周末洗车交流");
		MeetingList meetings = Life.open(MeetingList.class, new Intent(BaseApp.mApp, MeetingList.class));
		ListView list = (ListView) meetings.findViewById(R.id.telbefen_lv);
		int at = Life.find(list, R.id.meet_content_tv, "千佛山下聚餐");
		View theirs = Host.row(list, at);
		assertEquals("报名", Host.text(theirs, R.id.report_btn));
		theirs.findViewById(R.id.report_btn).performClick();
		// The button label changes only after the sign-up reply arrives, so the test waits for it;
		// the button is then disabled.
		Life.await(() -> "已报名".equals(Host.text(Host.row(list, at), R.id.report_btn)));
		assertFalse(Host.row(list, at).findViewById(R.id.report_btn).isEnabled());
		// Exactly one sign-up row must exist for this meeting and this user.
		assertEquals(1, Life.rows("party_signs").stream().filter(s -> s.get("partyId").getAsInt() == other.get("id").getAsInt()
				&& s.get("userId").getAsInt() == me.id).count());

		int mine = Life.find(list, R.id.meet_content_tv, "周末洗车交流");
		// The row count is taken before deleting so the wait can expect exactly one fewer row.
		int before = Host.rows(list);
		Host.row(list, mine).findViewById(R.id.report_btn).performClick();
		Life.confirm();
		Life.await(() -> Host.rows(list) == before - 1);
		synchronized (Host.backend().store) {
			// The user's own meeting must be gone from the parties table.
			assertEquals(null, Host.backend().store.find("parties", own.get("id").getAsInt()));
		}
	}

	/** Picks an entry of one of the form's choice dialogs. */
	static void choose(SponsorMetting sponsor, int row, int index) {
		sponsor.findViewById(row).performClick();
		// clickOnItem picks the item at this index in the dialog opened by the tap.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** A meeting as the stand-in keeps one, sponsored by this user a day from now. */
	static JsonObject party(int userId, String content) {
		JsonObject row = new JsonObject();
		row.addProperty("userId", userId);
		// themeId 2, sizeId 1 and costId 1 are fixed, so every seeded meeting has the same theme,
		// size and cost.
		row.addProperty("themeId", 2);
		row.addProperty("sizeId", 1);
		row.addProperty("costId", 1);
		// Times are in seconds: now plus 86400 is one day later.
		row.addProperty("time", System.currentTimeMillis() / 1000 + 86400);
		row.addProperty("address", "千佛山北门");
		row.addProperty("content", content);
		row.addProperty("latitude", "36.64");
		row.addProperty("longitude", "117.03");
		row.add("pic", new JsonArray());
		row.addProperty("createtime", System.currentTimeMillis() / 1000);
		row.addProperty("questionId", 0);
		synchronized (Host.backend().store) {
			// The insert runs under the store's lock; the row it returns carries the id that the
			// tests look up.
			return Host.backend().store.insert("parties", row);
		}
	}
}
