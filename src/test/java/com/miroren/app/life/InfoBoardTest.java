/*
 * Exercises the info board through the app's own screens under Robolectric, with the host shadows
 * installed. The first test seeds a type-6 post by user 801, reaches the board through Discover's
 * more grid, and submits a post that must pass the form's checks in order: a type is required
 * first, then a valid phone number. It reads the stored row, follows the intent started after
 * publishing back to the board's first page, and checks that the user's own row shows a delete
 * control while another user's row shows a call button. The second test seeds posts of types 7, 9
 * and 10, checks how they split between the second and third pages, then searches and deletes the
 * user's own post.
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
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.discover.infomation.ApplyJobFragment;
import com.fm1031.app.v3.discover.infomation.EmployFragment;
import com.fm1031.app.v3.discover.infomation.InfoMain;
import com.fm1031.app.v3.discover.infomation.OtherFragment;
import com.fm1031.app.v3.discover.infomation.PubInfoActivity;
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
 * The info board (信息互助): publishing a request, the lists by type (其它 also holds jobs wanted
 * and buy/sell), contacting a poster and deleting one's own post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class InfoBoardTest {

	@Test
	public void publishAHelpRequestAndContactAnotherPoster() throws Exception {
		Host.signIn("life_info_a", "123456");
		// User 801 gets the mobile "139000" + (10000 + 801) = 13900010801, which the call button
		// dials at the end.
		Life.post("info_posts", 801, "热心车友", 6, "谁有搭电线？车在经十路没电了");

		Life.tapMore(Life.discoverTab(), "信息互助");
		InfoMain board = Life.open(InfoMain.class);
		assertEquals("信息互助", Host.text(board, R.id.nav_title_tv));
		board.findViewById(R.id.nav_right_btn).performClick();
		PubInfoActivity pub = Life.open(PubInfoActivity.class);

		((EditText) pub.findViewById(R.id.aliv_msg_et)).setText("高速上爆胎了，求附近的修车电话");
		// With only the text filled in, the first complaint is the missing type, so the type check
		// runs before the phone check.
		pub.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请选择发布类型", Host.toast());
		pub.findViewById(R.id.aliv_type_rl).performClick();
		// Item 0 of the type dialog is 及时求助, which is stored as type 6.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("及时求助", Host.text(pub, R.id.aliv_type_tv));
		((EditText) pub.findViewById(R.id.aliv_phone_et)).setText("12345");
		// "12345" is rejected as a phone number; the eleven-digit number below is accepted.
		pub.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请输入正确联系方式", Host.toast());
		((EditText) pub.findViewById(R.id.aliv_phone_et)).setText("13800000002");
		pub.findViewById(R.id.nav_right_btn).performClick();
		Life.awaitToast("发布成功");

		List<JsonObject> posts = Life.rows("info_posts");
		// The last row of the table is taken as the post just made.
		JsonObject mine = posts.get(posts.size() - 1);
		assertEquals(6, mine.get("type").getAsInt());
		assertEquals("13800000002", mine.get("mobile").getAsString());
		Intent again = Host.next();
		// After publishing, the screen starts the board again with pub_type_index 0, the page for
		// the type that was chosen.
		assertEquals(0, again.getIntExtra("pub_type_index", -1));
		InfoMain reopened = Life.open(InfoMain.class, again);
		ApplyJobFragment help = (ApplyJobFragment) FreeCarTest.page(reopened, 0);
		// The first page loads asynchronously and must hold at least the user's own post and the
		// seeded one.
		Life.await(() -> help.mData.size() >= 2);
		ListView list = FreeCarTest.list(help);
		// The user's own post is row 0 and shows the delete control; the seeded post in row 1
		// hides it.
		View own = Host.row(list, 0);
		assertEquals("高速上爆胎了，求附近的修车电话", Host.text(own, R.id.ffiv_content_tv));
		assertEquals(View.VISIBLE, own.findViewById(R.id.new_del_tv).getVisibility());
		View other = Host.row(list, 1);
		assertEquals("热心车友", Host.text(other, R.id.ffiv_uname_tv));
		assertEquals(View.GONE, other.findViewById(R.id.new_del_tv).getVisibility());
		assertEquals("联系我", Host.text(other, R.id.ffiv_tel_btn));
		other.findViewById(R.id.ffiv_tel_btn).performClick();
		// The call button dials the poster's stored mobile, 13900010801 for user 801.
		assertEquals("tel:13900010801", Host.next().getDataString());
	}

	@Test
	public void consultationsSearchAndTheirOwnerDeletesOne() throws Exception {
		MobileUser me = Host.signIn("life_info_b", "123456");
		// Status 1 makes this seeded post show as full: its button reads 已满员 and is disabled in
		// row 1.
		Life.post("info_posts", 802, "老司机", 7, "新车磨合期要注意什么").addProperty("status", 1);
		JsonObject mine = Life.post("info_posts", me.id, "life_info_b", 7, "保养一次大概多少钱");
		// Types 9 and 10 both land on the third page, listed with 804 before 803.
		Life.post("info_posts", 803, "找活的", 9, "求代驾工作");
		Life.post("info_posts", 804, "转让的", 10, "转让儿童座椅");
		InfoMain board = Life.open(InfoMain.class, new Intent(BaseApp.mApp, InfoMain.class));
		// Page 1 holds the type-7 posts: the seeded one and the user's own.
		EmployFragment asks = (EmployFragment) FreeCarTest.page(board, 1);
		Life.await(() -> asks.mData.size() >= 2);
		OtherFragment others = (OtherFragment) FreeCarTest.page(board, 2);
		Life.await(() -> others.mData.size() >= 2);
		assertEquals("转让儿童座椅", others.mData.get(0).content);
		assertEquals("求代驾工作", others.mData.get(1).content);
		ListView list = FreeCarTest.list(asks);
		assertEquals("已满员", Host.text(Host.row(list, 1), R.id.ffiv_tel_btn));
		assertTrue(!Host.row(list, 1).findViewById(R.id.ffiv_tel_btn).isEnabled());

		((EditText) asks.getView().findViewById(R.id.fgm_search_et)).setText("保养");
		asks.getView().findViewById(R.id.fgm_search_btn).performClick();
		// The search for 保养 narrows the list to the user's own post.
		Life.await(() -> asks.mData.size() == 1);
		Host.row(list, 0).findViewById(R.id.new_freecar_del_tv).performClick();
		// The row leaves the list at once, while removal from the backend is awaited below.
		assertTrue(asks.mData.isEmpty());
		Life.await(() -> {
			// The store is read under its own lock, the same one Life uses for its reads and
			// inserts.
			synchronized (Host.backend().store) {
				return Host.backend().store.find("info_posts", mine.get("id").getAsInt()) == null;
			}
		});
	}
}
