/*
 * Drives the circle screens end to end: creating a circle with a cropped avatar and posting in it,
 * joining a hot circle and leaving it, and an owner removing a member. Screens are opened from the
 * intents the app starts (startedOf, then FaqHost.open with a parcelled copy), and activity
 * results are fed back by the test playing the picker, crop and editor screens. Outcomes are
 * checked in the UI lists and then in the backend, either in Host.backend().store rows or through
 * replies to another user's FaqHost.Phone. Native graphics mode gives real bitmaps, so written
 * JPEGs decode to their true sizes.
 */
package com.miroren.app.faq;

import static com.miroren.app.Host.text;
import static com.miroren.app.faq.FaqHost.giveResult;
import static com.miroren.app.faq.FaqHost.idle;
import static com.miroren.app.faq.FaqHost.open;
import static com.miroren.app.faq.FaqHost.row;
import static com.miroren.app.faq.FaqHost.started;
import static com.miroren.app.faq.FaqHost.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.faq.FaqHome;
import com.fm1031.app.faq.circle.CircleDetailActivity;
import com.fm1031.app.faq.circle.CircleDetailDataActivity;
import com.fm1031.app.faq.circle.CircleFriendModel;
import com.fm1031.app.faq.circle.CircleFriends;
import com.fm1031.app.faq.circle.CirclePosts;
import com.fm1031.app.faq.circle.MyCircles;
import com.fm1031.app.faq.circle.NewCircle;
import com.fm1031.app.model.CirclePostModel;
import com.fm1031.app.model.FaqCircleModel;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;
import com.telbefen.app.image.ImageEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Car-friend circles: one created with an avatar and posted in (text and a picture), hot circles
 * on the faq tab, joining, the circle's info and members, removing a member, leaving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class })
public class CirclesTest {

	@Test
	public void circleIsCreatedWithAnAvatarAndPostedIn() throws Exception {
		Host.signIn("faq_founder", "secret21");
		// One 500x500 photo in a fresh gallery gets id GALLERY.size()+1 = 1. That is the ".../1"
		// URI the pick result returns below.
		FaqHost.newGallery();
		FaqHost.takePhoto("Camera", "logo.jpg", 500, 500, FaqHost.red());
		FaqHome home = FaqHost.openFaqTab();
		ListView hot = page(home, 1);
		Host.idleUntil(() -> hot.getAdapter() != null);
		// Position 0 of the hot list is its header row, which opens the user's own circles.
		FaqHost.tapRow(hot, 0); // the header: 我的圈子
		MyCircles mine = open(MyCircles.class, startedOf(MyCircles.class));
		mine.findViewById(R.id.nav_right_btn).performClick();
		NewCircle create = open(NewCircle.class, startedOf(NewCircle.class));

		// Sending with no name and then with no avatar shows two different toasts, so the name is
		// checked before the avatar.
		create.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.circle_name_et)).setText("泉城自驾团");
		create.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

		// avatar: gallery -> the system's crop to 300x300 -> compressed
		create.findViewById(R.id.circle_avatar_iv).performClick();
		// Item 1 of the source dialog picks from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = startedForResult(create);
		// EXTERNAL_CONTENT_URI has three path segments, so appending "1" makes four. Gallery.query
		// then treats the URI as a single item and returns photo 1 only.
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		idle();
		ShadowActivity.IntentForResult crop = startedForResult(create);
		// The app next asks the system's crop action for a 300-pixel output.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		Uri cropped = crop.intent.getParcelableExtra("output");
		// The test stands in for the crop screen: it writes the 300x300 file at the output URI and
		// returns an empty intent, so the app must read the cropped image from that path.
		FaqHost.writeJpeg(new File(cropped.getPath()), 300, 300, FaqHost.red());
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		idle();

		// a name already taken is refused, and the form can be sent again under another name
		JsonObject taken = new JsonObject();
		taken.addProperty("name", "泉城车友会");
		Host.backend().store.insert("circles", taken);
		((EditText) create.findViewById(R.id.circle_name_et)).setText("泉城车友会");
		create.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(() -> "圈子名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the send button is enabled again, so the same form can be sent under
		// another name.
		assertTrue(create.findViewById(R.id.nav_right_btn).isEnabled());
		((EditText) create.findViewById(R.id.circle_name_et)).setText("泉城自驾团");
		create.findViewById(R.id.nav_right_btn).performClick();
		// startedOf passes over the picker and crop intents still queued and waits for the
		// CirclePosts start.
		Intent toPosts = startedOf(CirclePosts.class);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// The new circle is the last row, since the taken name was inserted before it.
		JsonObject circle = last("circles");
		assertEquals("泉城自驾团", circle.get("name").getAsString());
		// The stored avatar is the cropped one, 300 wide, not the 500-wide original.
		assertEquals(300, FaqHost.media(circle.get("pic").getAsString()).getWidth());
		assertEquals(circle.get("id").getAsString(), toPosts.getStringExtra("circleId"));

		CirclePosts posts = open(CirclePosts.class, toPosts);
		TextView title = posts.findViewById(R.id.nav_title_tv);
		// The title is the name followed by the member count in brackets. The count is 1 because
		// only the founder belongs so far.
		Host.idleUntil(() -> title.getText().toString().equals("泉城自驾团(1)"));
		posts.findViewById(R.id.qst_pub_btn).performClick();
		idle();
		// Publishing empty content is refused with a toast before any request is made.
		assertEquals(posts.getString(R.string.qdh_content_null), ShadowToast.getTextOfLatestToast());
		((EditText) posts.findViewById(R.id.qst_content_et)).setText("周六早八点经十路集合");
		posts.findViewById(R.id.qst_pub_btn).performClick();
		ListView list = posts.findViewById(R.id.telbefen_lv);
		// shown reads the wrapped adapter, so header rows are not counted.
		Host.idleUntil(() -> shown(list).size() == 1);
		assertEquals("周六早八点经十路集合", shown(list).get(0).content.trim());

		// a picture: gallery -> turned -> posted at once
		posts.findViewById(R.id.chat_photo_btn).performClick();
		// Gallery again. This time the picked photo goes to ImageEdit for a result, and the test
		// confirms it there and hands the result back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pick = startedForResult(posts);
		shadowOf(posts).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		idle();
		ShadowActivity.IntentForResult toEdit = startedForResult(posts);
		ImageEdit edit = open(ImageEdit.class, toEdit.intent);
		Host.idleUntil(() -> ((android.widget.ImageView) edit.findViewById(R.id.icv_img_iv)).getDrawable() != null);
		edit.findViewById(R.id.nav_right_btn).performClick();
		giveResult(posts, toEdit, edit);
		Host.idleUntil(() -> shown(list).size() == 2);
		// The newest post sits at index 0. Its picture is 500 wide, meaning the full photo was
		// posted without cropping.
		assertEquals(500, FaqHost.media(shown(list).get(0).pic.get(0).pic_url).getWidth());

		// one's own post can be deleted
		row(list, 1).findViewById(R.id.qli_delete_tv).performClick();
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog deletes one post. The list and the store must then each hold
		// exactly one post for this circle.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> shown(list).size() == 1);
		assertEquals(1, Host.backend().store.where("circle_posts", "circleId", circle.get("id").getAsString()).size());
	}

	@Test
	public void hotCircleIsJoinedListedAndLeft() throws Exception {
		FaqHost.Phone founder = new FaqHost.Phone("faq_leader", "secret22");
		// The nanoTime suffix makes the name unique, so Circle/Add does not refuse it as taken
		// across runs.
		String circleId = founder.ok("Circle/Add", "name", "越野俱乐部" + System.nanoTime());
		founder.ok("Circle/Post", "circleId", circleId, "content", "本周去南山穿越");
		Host.signIn("faq_member", "secret23");
		FaqHome home = FaqHost.openFaqTab();
		ListView hot = page(home, 1);
		// The hot list fills asynchronously. indexOf gives a header-inclusive position, which
		// matches the positions of the adapter the list returns.
		Host.idleUntil(() -> indexOf(hot, circleId) >= 0);
		FaqCircleModel shownCircle = (FaqCircleModel) hot.getAdapter().getItem(indexOf(hot, circleId));
		assertEquals("本周去南山穿越", shownCircle.lastContent);
		// number is the member count as text: "1" for the founder alone, then "2" after this user
		// joins.
		assertEquals("1", shownCircle.number);

		FaqHost.tapRow(hot, indexOf(hot, circleId));
		CircleDetailDataActivity info = open(CircleDetailDataActivity.class, startedOf(CircleDetailDataActivity.class));
		// The join bar appears only once the circle's info has loaded. Tapping it joins and opens
		// MyCircles.
		Host.idleUntil(() -> info.findViewById(R.id.bottom_ll).getVisibility() == View.VISIBLE);
		assertEquals("faq_leader", text(info, R.id.circle_userName_tv));
		assertEquals("已生成1条内容", text(info, R.id.circle_post_count_tv));
		info.findViewById(R.id.bottom_ll).performClick();
		MyCircles mine = open(MyCircles.class, startedOf(MyCircles.class));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("成功加入越野俱乐部"));
		ListView list = mine.findViewById(R.id.telbefen_lv);
		Host.idleUntil(() -> circles(list).size() == 1);
		assertEquals("2", circles(list).get(0).number);

		// The first data row comes right after the header rows.
		FaqHost.tapRow(list, list.getHeaderViewsCount());
		CirclePosts posts = open(CirclePosts.class, startedOf(CirclePosts.class));
		Host.idleUntil(() -> text(posts, R.id.nav_title_tv).endsWith("(2)"));

		// a long press offers to leave
		list.getOnItemLongClickListener().onItemLongClick(list, FaqHost.row(list, list.getHeaderViewsCount()),
				list.getHeaderViewsCount(), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> circles(list).isEmpty());
		// After leaving, the founder's own request reports the member count back at 1.
		assertEquals("1", founder.call("Circle/CircleInfo", "circleId", circleId).getAsJsonObject("data")
				.get("circle_user_count").getAsString());
	}

	@Test
	public void ownerSeesMembersAndRemovesOne() throws Exception {
		// The guest's Phone registers the user and keeps an HTTP session that is independent of
		// the UI's sign-in.
		FaqHost.Phone guest = new FaqHost.Phone("faq_guest", "secret24");
		Host.signIn("faq_owner2", "secret25");
		String circleId = new FaqHost.Phone("faq_owner2", "secret25").ok("Circle/Add", "name", "车友摄影圈" + System.nanoTime());

		// the guest joins from a car friend's page (CircleDetailActivity)
		Host.signIn("faq_guest", "secret24");
		Intent join = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)
				.putExtra("circle_id", circleId).putExtra("circle_name", "车友摄影圈").putExtra("circle_icon", "");
		// The right button joins the circle and starts CirclePosts for it.
		CircleDetailActivity joining = open(CircleDetailActivity.class, join);
		joining.findViewById(R.id.nav_right_btn).performClick();
		Intent posts = startedOf(CirclePosts.class);
		assertEquals(circleId, posts.getStringExtra("circleId"));
		// A join from the guest's own session is answered with the already-a-member message, which
		// confirms the UI join reached the server.
		assertEquals("你已经是圈子成员了", guest.call("Circle/Join", "circleId", circleId).get("msg").getAsString());
		// joining once more from that page is refused, and leaving it records no joined circle
		org.robolectric.android.controller.ActivityController<CircleDetailActivity> again = org.robolectric.Robolectric
				.buildActivity(CircleDetailActivity.class, FaqHost.parcelled(join)).setup();
		// A second instance of the same screen is built from a parcelled copy of the join intent.
		again.get().findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(() -> ShadowToast.showedToast("你已经是圈子成员了"));
		// After that screen is destroyed, no broadcast sent so far may end with
		// MsgDataUpdateBroadcast.
		again.pause().stop().destroy();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertTrue(sent.getAction(), !sent.getAction().endsWith("MsgDataUpdateBroadcast"));
		}

		Host.signIn("faq_owner2", "secret25");
		CircleDetailDataActivity info = open(CircleDetailDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CircleDetailDataActivity.class).putExtra("circleId", circleId));
		// The count is 2: the owner and the guest. The grid shows one avatar for each.
		Host.idleUntil(() -> "2".equals(text(info, R.id.circle_user_count_tv)));
		assertEquals(2, ((GridView) info.findViewById(R.id.grid)).getAdapter().getCount());
		info.findViewById(R.id.head_list_ll).performClick();
		Intent toMembers = startedOf(CircleFriends.class);
		// The members screen is told with myUp "1" that the viewer owns the circle.
		assertEquals("1", toMembers.getStringExtra("myUp"));
		CircleFriends members = open(CircleFriends.class, toMembers);
		ListView list = members.findViewById(R.id.telbefen_lv);
		Host.idleUntil(() -> shownMembers(list).size() == 2);
		assertEquals("faq_guest", shownMembers(list).get(0).userName);

		// The right button on the first member row removes that member after the dialog is
		// confirmed.
		row(list, list.getHeaderViewsCount()).findViewById(R.id.cfli_right_bt).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> ShadowToast.showedToast(members.getString(R.string.qdh_pub_success)));
		// Once removed, the guest's post is refused with the join-first message.
		assertEquals("请先加入圈子", guest.call("Circle/Post", "circleId", circleId, "content", "还在吗").get("msg").getAsString());
	}

	// ------------------------------------------------------------------

	private static ListView page(FaqHome home, int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:" + pager view id + ":" +
		// position, so page 1 is the hot circles page.
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView()
				.findViewById(R.id.telbefen_lv);
	}

	/**
	 * The next start of this screen, waiting for the reply that starts it (the system's picker and
	 * crop screens started before it are passed over).
	 */
	private static Intent startedOf(Class<?> screen) {
		// Intents with no component (system picker, crop) or for other screens are consumed from
		// the queue. idleUntil repeats the check until a matching start is at the head, and
		// started() then takes that start.
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Host.idleUntil(() -> {
			Intent next = app.peekNextStartedActivity();
			while (next != null && (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
				app.getNextStartedActivity();
				next = app.peekNextStartedActivity();
			}
			return next != null;
		});
		return started();
	}

	private static JsonObject last(String table) {
		// The most recently inserted row. The table must not be empty.
		List<JsonObject> rows = Host.backend().store.table(table);
		return rows.get(rows.size() - 1);
	}

	private static android.widget.ListAdapter rows(ListView list) {
		// Assumes the list's adapter is wrapped by HeaderViewListAdapter, which happens when it
		// has headers or footers. The wrapped adapter holds only data rows.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<CirclePostModel> shown(ListView list) {
		List<CirclePostModel> out = new ArrayList<CirclePostModel>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			out.add((CirclePostModel) rows(list).getItem(i));
		}
		return out;
	}

	private static List<FaqCircleModel> circles(ListView list) {
		List<FaqCircleModel> out = new ArrayList<FaqCircleModel>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			out.add((FaqCircleModel) rows(list).getItem(i));
		}
		return out;
	}

	private static List<CircleFriendModel> shownMembers(ListView list) {
		List<CircleFriendModel> out = new ArrayList<CircleFriendModel>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			out.add((CircleFriendModel) rows(list).getItem(i));
		}
		return out;
	}

	/** The list position of the circle, or -1. */
	private static int indexOf(ListView list, String circleId) {
		// Only positions between the headers and the footers are scanned. The returned position
		// counts the headers, as tapRow and getItem expect.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof FaqCircleModel && circleId.equals(((FaqCircleModel) item).id)) {
				return i;
			}
		}
		return -1;
	}
}
