/*
 * Tests the lost and found board through its screens and the backend tables lost_posts and
 * questions. One test publishes a lost item, stepping through the form's checks in order: empty
 * content, fewer than ten characters, then a missing type. It then finds the post on the first
 * list and checks that publishing also created a question thread with board "lost" and the same
 * content, which a row tap opens. It deletes the post after a confirm, and both the post and the
 * thread must go. Another test puts "expired" where getToken is later checked, so the form must
 * sign in again before its post succeeds. The third checks that a thank-you hides the phone and
 * that a claimed item shows a disabled button.
 */
package com.miroren.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.discover.lost.LostMain;
import com.fm1031.app.v3.discover.lost.PubLostInfo;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Lost and found (1031找到了): publishing a lost item or a thank-you, the three lists, and
 * deleting one's own post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class LostTest {

	@Test
	public void publishALostItemThenDeleteIt() throws Exception {
		MobileUser me = Host.signIn("life_lost_a", "123456");
		// This board is opened from its own entry on the Discover screen, not through the more
		// grid.
		Life.discoverTab().findViewById(R.id.dcv_lost_tv).performClick();
		LostMain lost = Life.open(LostMain.class);
		assertEquals("1031找到了", Host.text(lost, R.id.nav_title_tv));
		lost.findViewById(R.id.nav_right_btn).performClick();
		PubLostInfo pub = Life.open(PubLostInfo.class);

		pub.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("内容不能为空", Host.toast());
		EditText content = (EditText) pub.findViewById(R.id.aliv_msg_et);
		// This text is six characters, below the ten-character minimum, so it is rejected.
		content.setText("丢了黑色钱包");
		pub.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("发布内容不得少于10个字", Host.toast());
		content.setText("昨晚在泉城广场附近丢了黑色钱包，内有身份证");
		pub.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请选择发布类型", Host.toast());
		pub.findViewById(R.id.aliv_type_rl).performClick();
		// Item 0 is 寻物, stored as type 1; this choice also shows the phone row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("寻物", Host.text(pub, R.id.aliv_type_tv));
		assertEquals(View.VISIBLE, pub.findViewById(R.id.aliv_tel_c_rl).getVisibility());
		((EditText) pub.findViewById(R.id.aliv_phone_et)).setText("13800000003");
		pub.findViewById(R.id.nav_right_btn).performClick();
		Life.awaitToast("发布成功");

		List<JsonObject> posts = Life.rows("lost_posts");
		JsonObject mine = posts.get(posts.size() - 1);
		assertEquals(1, mine.get("type").getAsInt());
		assertEquals(me.id, mine.get("userId").getAsInt());
		Intent again = Host.next();
		// The board is started again on page 0, the list for the type that was chosen.
		assertEquals(0, again.getIntExtra("pub_type_index", -1));
		LostMain reopened = Life.open(LostMain.class, again);
		ListView finds = FreeCarTest.list(FreeCarTest.page(reopened, 0));
		// Life.find waits until the list has loaded a row with this content.
		View row = Host.row(finds, Life.find(finds, R.id.ffiv_content_tv, "昨晚在泉城广场附近丢了黑色钱包，内有身份证"));
		assertEquals("昨晚在泉城广场附近丢了黑色钱包，内有身份证", Host.text(row, R.id.ffiv_content_tv));
		assertEquals("life_lost_a", Host.text(row, R.id.ffiv_uname_tv));

		// The post's questionId links it to a row in the questions table.
		JsonObject thread = question(mine.get("questionId").getAsInt());
		assertEquals("lost", thread.get("board").getAsString());
		assertEquals(mine.get("content").getAsString(), thread.get("content").getAsString());
		int at = indexOf(finds, "昨晚在泉城广场附近丢了黑色钱包，内有身份证");
		// ListView positions count header views, so the position argument adds the header count,
		// while the id argument is the plain adapter index.
		finds.performItemClick(row, finds.getHeaderViewsCount() + at, at);
		Intent detail = Host.next();
		assertEquals(NewAnswerDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(thread.get("id").getAsInt(), ((Question) detail.getSerializableExtra("question")).id);

		row.findViewById(R.id.new_del_tv).performClick();
		// Deletion only goes ahead after the positive button of the confirm dialog is pressed.
		Life.confirm();
		// The row is gone from the list right after the confirm; the backend table is then awaited
		// to shrink by one.
		assertEquals(-1, indexOf(finds, "昨晚在泉城广场附近丢了黑色钱包，内有身份证"));
		Life.await(() -> Life.rows("lost_posts").size() == posts.size() - 1);
		// Deleting the post also removes its question thread.
		assertEquals(null, question(thread.get("id").getAsInt()));
	}

	@Test
	public void anExpiredSessionSignsInAgainAndThePostThenGoesThrough() throws Exception {
		Host.signIn("life_lost_c", "123456");
		// "expired" is stored under short_dev_num and committed; the wait below needs getToken to
		// move away from this value.
		BaseApp.mApp.kv.put("short_dev_num", "expired");
		BaseApp.mApp.kv.commit();
		PubLostInfo pub = Life.open(PubLostInfo.class, new Intent(BaseApp.mApp, PubLostInfo.class));
		pub.findViewById(R.id.aliv_type_rl).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) pub.findViewById(R.id.aliv_msg_et)).setText("在万达停车场捡到一个儿童书包，请失主联系");
		pub.findViewById(R.id.nav_right_btn).performClick();
		// The first submit is answered with the session-timeout toast, and a new, non-empty token
		// must appear before the second tap.
		Life.awaitToast("会话超时，正在重新登录...");
		Life.await(() -> !"expired".equals(BaseApp.mApp.getToken()) && !BaseApp.mApp.getToken().isEmpty());
		// The post is submitted again by a second tap once the new token is in place.
		pub.findViewById(R.id.nav_right_btn).performClick();
		Life.awaitToast("发布成功");
		List<JsonObject> posts = Life.rows("lost_posts");
		assertEquals("在万达停车场捡到一个儿童书包，请失主联系", posts.get(posts.size() - 1).get("content").getAsString());
	}

	static JsonObject question(int id) {
		// Reads under the store's lock; null means the thread has been removed.
		synchronized (Host.backend().store) {
			return Host.backend().store.find("questions", id);
		}
	}

	// Scans only the rows present at this moment and returns -1 when none matches; unlike
	// Life.find, it does not wait.
	static int indexOf(ListView list, String content) {
		for (int i = 0; i < Host.rows(list); i++) {
			if (content.equals(Host.text(Host.row(list, i), R.id.ffiv_content_tv))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aThankYouHasNoPhoneAndTheListsShowEachKind() throws Exception {
		Host.signIn("life_lost_b", "123456");
		// A type-2 post with status 1 by another user: its list shows it as claimed with a
		// disabled button and no delete control.
		Life.post("lost_posts", 803, "拾金不昧", 2, "在公交站捡到一串车钥匙").addProperty("status", 1);
		PubLostInfo pub = Life.open(PubLostInfo.class, new Intent(BaseApp.mApp, PubLostInfo.class));
		pub.findViewById(R.id.aliv_type_rl).performClick();
		// Item 2 is the thank-you type, which hides the phone row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(View.GONE, pub.findViewById(R.id.aliv_tel_c_rl).getVisibility());
		((EditText) pub.findViewById(R.id.aliv_msg_et)).setText("感谢好心的出租车师傅送回我落下的手机");
		pub.findViewById(R.id.nav_right_btn).performClick();
		Life.awaitToast("发布成功");

		// The board is opened from the intent started after publishing.
		LostMain lost = Life.open(LostMain.class, Host.next());
		ListView thanks = FreeCarTest.list(FreeCarTest.page(lost, 2));
		int thank = Life.find(thanks, R.id.ffiv_content_tv, "感谢好心的出租车师傅送回我落下的手机");
		// Thank-you rows hide the call button.
		assertEquals(View.GONE, Host.row(thanks, thank).findViewById(R.id.ffiv_tel_btn).getVisibility());
		ListView claims = FreeCarTest.list(FreeCarTest.page(lost, 1));
		View found = Host.row(claims, Life.find(claims, R.id.ffiv_content_tv, "在公交站捡到一串车钥匙"));
		assertEquals("已认领", Host.text(found, R.id.ffiv_tel_btn));
		assertTrue(!found.findViewById(R.id.ffiv_tel_btn).isEnabled());
		assertEquals(View.GONE, found.findViewById(R.id.new_del_tv).getVisibility());
	}
}
