/*
 * Drives the messages tab under Robolectric. Each test signs in through Host and seeds backend
 * store rows where needed. It then opens a list screen by tapping a titled row of the tab's list,
 * waits for that screen's adapter to fill, and checks paging, the loading-footer state and the
 * intents that item clicks start. The first fromTab call in a test builds MainActivity and keeps
 * the tab's list in tabList, and later calls reuse it. items, position and footer only read the
 * adapter or the list's footer. setUp stops MsgHost's socket, allows child screens and resets the
 * local database before any activity is built; tearDown stops the socket again.
 */
package com.miroren.app.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fm1031.app.merchant.MerchantOrderReservaActivity;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Notice;
import com.fm1031.app.model.Recommend;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.model.SystemNotice;
import com.fm1031.app.msg.MsgMainActivity;
import com.fm1031.app.msg.MySystemMsgActivity;
import com.fm1031.app.msg.NoticeList;
import com.fm1031.app.msg.RecommendList;
import com.fm1031.app.msg.SearchFriendActivity;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.RecommendDetailWeb;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lists the messages tab opens: system notices (with the booking behind a notice), the
 * radio's announcements, the recommendations, and the car-friend search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class MsgListsTest {

	// Filled by the first fromTab call. JUnit 4 makes a new instance for each test method, so it
	// is null again at the start of every test.
	private ListView tabList;

	@Before
	public void setUp() throws Exception {
		// The socket is stopped before the database reset, so each test starts with no live chat
		// connection and no local rows from an earlier test.
		MsgHost.stopSocket();
		Host.allowChildScreens();
		MsgHost.resetLocalDb();
	}

	@After
	public void tearDown() {
		// Stopping the socket again keeps a connection opened by this test from running on into
		// the next one.
		MsgHost.stopSocket();
	}

	@Test
	public void systemNoticesPageAndOpenWhatTheyAreAbout() throws Exception {
		MobileUser me = Host.signIn("notice_me", "pw123456");
		JsonObject order = new JsonObject();
		order.addProperty("userId", me.id);
		order.addProperty("businessId", 1);
		order.addProperty("content", "精致洗车");
		order.addProperty("agreetime", "2026-03-01 10:00");
		order.addProperty("cardNo", "880012");
		order.addProperty("status", 1);
		order.addProperty("createTime", "2026-02-20 09:00:00");
		// The generated id of the order row is kept to compare with the id extra that the booking
		// notice later passes to MerchantOrderReservaActivity.
		int orderId = Host.backend().store.insert("merchant_orders", order).get("id").getAsInt();
		// Thirteen personal type-1 notices. With the 3 shared notices and the booking notice this
		// makes 17, which the list shows as a first page of 15 and a second page of 2.
		for (int i = 1; i <= 13; i++) {
			JsonObject notice = new JsonObject();
			notice.addProperty("userId", me.id);
			notice.addProperty("type", 1);
			notice.addProperty("title", "系统通知");
			notice.addProperty("content", "第" + i + "条通知");
			// %02d pads the day to two digits, e.g. 1 becomes 01, so the createtime strings sort
			// as text in the same order as the days.
			notice.addProperty("createtime", String.format("2025-12-%02d 08:00", i));
			Host.backend().store.insert("system_notices", notice);
		}

		MySystemMsgActivity notices = (MySystemMsgActivity) fromTab("系统通知", MySystemMsgActivity.class);
		PageListView list = notices.findViewById(R.id.telbefen_lv);
		// 3 notices to everyone + 13 of mine + 1 for my booking: 15 on the first page
		MsgHost.waitFor(() -> items(list, SystemNotice.class) == 15);
		// Index 0 of the adapter is not a SystemNotice (items counts only that type), so the first
		// notice is read at 1. It must be the type-6 booking notice, whose project is the order's
		// content.
		SystemNotice newest = (SystemNotice) list.getAdapter().getItem(1);
		assertEquals(6, newest.type);
		assertEquals("精致洗车", newest.project);
		// Idle after the first page means the list can still load more; TheEnd is only expected
		// after the second page.
		assertEquals(LoadingFooter.State.Idle, footer(list));
		// onScroll is called directly with first visible 0 and the visible count equal to the
		// total count, i.e. the last item in view. The wait below then expects the remaining 2
		// notices.
		list.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		MsgHost.waitFor(() -> items(list, SystemNotice.class) == 17);
		assertEquals(LoadingFooter.State.TheEnd, footer(list));

		// the booking notice opens the booking, as /BusinessOrder/OrderStatus says it stands
		list.performItemClick(null, 1, 0);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns this same booking intent.
		MsgHost.waitFor(() -> shadowOf(notices).peekNextStartedActivity() != null);
		Intent booking = shadowOf(notices).getNextStartedActivity();
		assertEquals(MerchantOrderReservaActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals(String.valueOf(orderId), booking.getStringExtra("id"));

		// the activity notice opens its activity; a plain notice opens nothing
		int activity = position(list, "“春季自驾游”活动报名开始了，快来参加吧。");
		list.performItemClick(null, activity, 0);
		// Read without a wait: this click is expected to start RadioActivityDetail directly, with
		// id 1.
		Intent detail = shadowOf(notices).getNextStartedActivity();
		assertEquals(RadioActivityDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("id", 0));
		list.performItemClick(null, position(list, "第13条通知"), 0);
		// settle(1000) gives a late start time to happen, so the null check below really shows
		// that the plain notice started nothing.
		MsgHost.settle(1000);
		assertNull(shadowOf(notices).getNextStartedActivity());
	}

	@Test
	public void announcementsAndRecommendationsOpenTheirPages() throws Exception {
		Host.signIn("list_me", "pw123456");
		NoticeList notices = (NoticeList) fromTab("电台公告", NoticeList.class);
		ListView list = notices.findViewById(R.id.telbefen_lv);
		// The expected count is read from the store's announces table rather than fixed, so the
		// test follows whatever rows the backend holds.
		int announces = Host.backend().store.table("announces").size();
		MsgHost.waitFor(() -> items(list, Notice.class) == announces);
		Notice newest = (Notice) list.getAdapter().getItem(1);
		assertEquals("车友会周末自驾活动报名开始", newest.title);
		list.performItemClick(null, 1, 0);
		Intent web = shadowOf(notices).getNextStartedActivity();
		assertEquals(AdWebDetail.class.getName(), web.getComponent().getClassName());
		assertEquals(newest.title, web.getStringExtra("title"));
		// Only the address prefix and the id parameter are checked, so other query parameters may
		// vary freely.
		assertTrue(web.getStringExtra("cur_url").startsWith("http://api.service.example:81/v32/Announce/detail/?"));
		assertTrue(web.getStringExtra("cur_url").contains("id=" + newest.id));

		RecommendList recommends = (RecommendList) fromTab("精彩推荐", RecommendList.class);
		ListView rows = recommends.findViewById(R.id.telbefen_lv);
		MsgHost.waitFor(() -> items(rows, Recommend.class) == 3);
		Recommend first = (Recommend) rows.getAdapter().getItem(1);
		assertEquals("春运返程避堵路线推荐", first.title);
		rows.performItemClick(null, 1, 0);
		Intent page = shadowOf(recommends).getNextStartedActivity();
		assertEquals(RecommendDetailWeb.class.getName(), page.getComponent().getClassName());
		// The recommendation's own url is passed unchanged as cur_url.
		assertEquals(first.url, page.getStringExtra("cur_url"));
	}

	@Test
	public void searchListsCarFriendsAndFindsNobodyForAnUnknownName() throws Exception {
		// Two other accounts. find_li's row is kept to compare its id with the first row of the
		// unfiltered list.
		MsgHost.user("find_zhang", "pw654321", null);
		JsonObject li = MsgHost.user("find_li", "pw654321", null);
		Host.signIn("find_me", "pw123456");
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		ListView list = search.findViewById(R.id.telbefen_lv);
		// Before any text is typed, the list holds CarFriendModel rows, and the first one (index
		// 1) must be find_li's.
		MsgHost.waitFor(() -> items(list, CarFriendModel.class) > 0);
		assertEquals(MsgHost.id(li), ((CarFriendModel) list.getAdapter().getItem(1)).userId);

		EditText box = search.findViewById(R.id.search_et);
		// A typed prefix switches the adapter to String names. Only find_zhang matches "find_zh",
		// so exactly one is expected.
		box.setText("find_zh");
		MsgHost.waitFor(() -> items(list, String.class) == 1);
		// getHeaderViewsCount gives the index of the first real row, whatever number of headers
		// the list has.
		assertEquals("find_zhang", list.getAdapter().getItem(list.getHeaderViewsCount()));

		box.setText("nobody_here");
		// An unknown name leaves zero String rows, and the footer must then report TheEnd rather
		// than Idle.
		MsgHost.waitFor(() -> items(list, String.class) == 0);
		assertEquals(LoadingFooter.State.TheEnd, footer((PageListView) list));
	}

	/** Opens the tab, waits for the row with that title and taps it; builds the screen it starts. */
	private Activity fromTab(String title, Class<? extends Activity> screen) throws Exception {
		// Only the first call in a test builds MainActivity and clicks the messages tab. The wait
		// is needed because the tab's child activity must first become the local activity
		// manager's current one.
		if (tabList == null) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.msg_tab_rb).performClick();
			MsgHost.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MsgMainActivity);
			tabList = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.telbefen_lv);
		}
		// The tab's rows can arrive later, so the test waits until MsgMainTest.row finds the
		// titled row before taking its position and clicking.
		MsgHost.waitFor(() -> MsgMainTest.row(tabList, title) != null);
		SystemMsg row = MsgMainTest.row(tabList, title);
		tabList.performItemClick(null, MsgMainTest.position(tabList, row), 0);
		// The intent is read from the application's shadow. Once its class is checked, the screen
		// is built with that same intent, so the extras the row put in it reach the new activity.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	// Counts adapter entries of exactly the given type and skips everything else. For example,
	// after a search the list holds name Strings, so items(list, String.class) counts them; an
	// empty adapter gives 0.
	private static int items(ListView list, Class<?> type) {
		int count = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (type.isInstance(list.getAdapter().getItem(i))) {
				count++;
			}
		}
		return count;
	}

	// Returns the index of the first SystemNotice whose content equals the text. If none matches,
	// it throws an AssertionError naming the text, so a missing row fails the test at once.
	private static int position(ListView list, String content) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SystemNotice && content.equals(((SystemNotice) item).content)) {
				return i;
			}
		}
		throw new AssertionError("no notice " + content);
	}

	private static LoadingFooter.State footer(PageListView list) {
		// The footer's state is read from the private mLoadingFooter field by reflection.
		LoadingFooter footer = ReflectionHelpers.getField(list, "mLoadingFooter");
		return footer.getState();
	}
}
