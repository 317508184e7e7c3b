/*
 * Tests CarFriendDetail and CarFriendQuesList against Host.backend(). Each test adds another user
 * to the store, signs a viewer in, opens the profile through openDetail with the extras a list
 * puts on an avatar, then taps and checks rows in friends, blacklist and questions. The field
 * other is assigned at the start of each test, and openDetail reads it, so it must be set first.
 * setUp resets Screens and empties CarFriendQuesList's static question list, which would otherwise
 * carry rows from one test into the next.
 */
package com.miroren.app.member;

import static com.miroren.app.member.Screens.open;
import static com.miroren.app.Host.started;
import static com.miroren.app.member.Screens.tap;
import static com.miroren.app.Host.text;
import static com.miroren.app.member.Screens.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.member.CarFriendQuesList;
import com.fm1031.app.model.Question;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Another user's profile (CarFriendDetail), opened with the extras every list puts on an author's
 * avatar (car_friend_id, address): follow and unfollow, block; and his questions
 * (CarFriendQuesList), paged.
 */
@RunWith(RobolectricTestRunner.class)
public class CarFriendTest {

	/**
	 * The profile owner. Set by each test before openDetail reads its id and userName.
	 */
	private JsonObject other;

	@Before
	public void setUp() {
		Host.backend();
		Screens.reset();
		// questions is static. It is emptied so the paging test counts from 0 to 12 and then to
		// 13.
		CarFriendQuesList.questions.clear();
	}

	@Test
	public void viewFollowAndBlockAnotherUser() {
		// Fields are added to the returned row, and the profile then shows them, so this row is
		// the one the backend serves.
		other = Host.backend().addUser("friend4other", "secret88");
		other.addProperty("sex", "2");
		other.addProperty("signature", "周末去南部山区");
		other.addProperty("Brand_Series_type", "速腾");
		int me = Host.signIn("friend4viewer", "secret88").id;

		CarFriendDetail detail = openDetail();
		assertEquals("周末去南部山区", text(detail, R.id.signature_content));
		assertEquals("速腾", text(detail, R.id.car_modle_content));
		// The city comes from the address extra that openDetail puts on the intent.
		assertEquals("济南市", text(detail, R.id.current_position_content));
		assertEquals("关注", text(detail, R.id.nav_right_btn));

		// Following flips the button to 取消关注, adds a single friends row keyed by the viewer's id
		// as a string, and sets is_friend "1" in the result.
		tap(detail, R.id.nav_right_btn);
		Host.idleUntil(() -> "取消关注".equals(text(detail, R.id.nav_right_btn)));
		List<JsonObject> follows = Host.backend().store.where("friends", "userId", String.valueOf(me));
		assertEquals(1, follows.size());
		assertEquals(other.get("id").getAsInt(), follows.get(0).get("friendId").getAsInt());
		assertEquals("1", shadowOf(detail).getResultIntent().getStringExtra("is_friend"));

		// A second tap unfollows, which flips the button back and removes the friends row.
		tap(detail, R.id.nav_right_btn);
		Host.idleUntil(() -> "关注".equals(text(detail, R.id.nav_right_btn)));
		assertTrue(Host.backend().store.where("friends", "userId", String.valueOf(me)).isEmpty());

		// following someone twice is refused with the server's message
		Host.backend().store.insert("friends", follow(me, other.get("id").getAsInt()));
		// With a friends row put in directly, the follow is refused and the server's message shows
		// as a toast.
		tap(detail, R.id.nav_right_btn);
		toastShows("已经关注过了");

		// Blocking asks for confirmation. The positive button sends the request, the screen
		// finishes, and a blacklist row names the other user.
		tap(detail, R.id.black_list_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("屏蔽此人", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(detail::isFinishing);
		assertEquals("添加成功", Host.toast());
		List<JsonObject> blocked = Host.backend().store.where("blacklist", "userId", String.valueOf(me));
		assertEquals(1, blocked.size());
		assertEquals(other.get("id").getAsInt(), blocked.get(0).get("blackId").getAsInt());
	}

	@Test
	public void aUsersQuestionsArePaged() {
		other = Host.backend().addUser("asker4other", "secret88");
		// Thirteen questions are inserted oldest first, so 第13个问题 is the newest and one more than
		// a first page of 12 holds.
		for (int i = 1; i <= 13; i++) {
			Host.backend().store.insert("questions", question(other, "第" + i + "个问题"));
		}
		Host.signIn("asker4viewer", "secret88");

		CarFriendDetail detail = openDetail();
		// The profile's question row shows the newest question.
		assertEquals("第13个问题", text(detail, R.id.take_act_probability_tv));
		tap(detail, R.id.take_act_row);
		// The list is opened with the intent the tap started. Its userId extra is the owner's id
		// as a string.
		Intent intent = started(CarFriendQuesList.class);
		assertEquals(other.get("id").getAsString(), intent.getStringExtra("userId"));
		CarFriendQuesList list = open(CarFriendQuesList.class, intent).get();
		ListView rows = list.findViewById(R.id.telbefen_lv);

		// the first page holds 12, newest first; the list asks for the next when its end shows
		Host.idleUntil(() -> CarFriendQuesList.questions.size() == 12);
		assertEquals("第13个问题", CarFriendQuesList.questions.get(0).content);
		// Scrolls one list height at a time until the last row is visible, which makes the list
		// ask for the next page.
		while (rows.getLastVisiblePosition() < rows.getCount() - 1) {
			rows.scrollListBy(rows.getHeight());
		}
		Host.idleUntil(() -> CarFriendQuesList.questions.size() == 13);
		// The 13th entry is the first question inserted.
		assertEquals("第1个问题", CarFriendQuesList.questions.get(12).content);

		// Position 1 after the headers is the second question, so the opened question is 第12个问题.
		rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
		Question opened = (Question) started(NewAnswerDetail.class).getSerializableExtra("question");
		assertEquals("第12个问题", opened.content);
	}

	/** The profile as a list opens it from an author's avatar, once loaded. */
	private CarFriendDetail openDetail() {
		// Builds the intent the way an avatar tap does: car_friend_id as an int and address as a
		// string. It returns only after the user name shows and main_id is visible.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarFriendDetail.class);
		intent.putExtra("car_friend_id", other.get("id").getAsInt());
		intent.putExtra("address", "济南市");
		CarFriendDetail detail = open(CarFriendDetail.class, intent).get();
		String name = other.get("userName").getAsString();
		Host.idleUntil(() -> name.equals(text(detail, R.id.qdh_uname_tv)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.main_id).getVisibility());
		return detail;
	}

	private static JsonObject follow(int userId, int friendId) {
		// A friends row with integer ids, matching the rows that following creates.
		JsonObject row = new JsonObject();
		row.addProperty("userId", userId);
		row.addProperty("friendId", friendId);
		return row;
	}

	/** A public question of the user, as the question list keeps it. */
	private static JsonObject question(JsonObject user, String content) {
		// is_public is a number while status and type are strings, as the question list keeps
		// them.
		JsonObject q = new JsonObject();
		q.addProperty("userId", user.get("id").getAsInt());
		q.addProperty("userName", user.get("userName").getAsString());
		q.addProperty("content", content);
		q.addProperty("is_public", 1);
		q.addProperty("status", "1");
		q.addProperty("type", "1");
		q.addProperty("createtime", "2026-04-02 12:00");
		return q;
	}
}
