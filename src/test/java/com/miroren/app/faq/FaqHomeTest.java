/*
 * Exercises the faq tab on its own: the question feed loaded page by page until the store is
 * exhausted, opening a host from the hosts page, and the sign-in check before asking. Questions
 * are posted over HTTP by a FaqHost.Phone, then the tab is opened through FaqHost.openFaqTab and
 * read through the static FaqHome.questions list that openFaqTab resets.
 */
package com.miroren.app.faq;

import static com.miroren.app.faq.FaqHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.fm1031.app.faq.FaqHome;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.Question;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The faq tab itself: the questions feed paged to its end, the hosts page, and asking without
 * being signed in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class })
public class FaqHomeTest {

	@Test
	public void feedLoadsPageByPageToTheEnd() throws Exception {
		FaqHost.Phone author = new FaqHost.Phone("faq_prolific", "secret26");
		for (int i = 1; i <= 13; i++) {
			// Thirteen questions means one more than the first page of 12 holds.
			author.ok("Questions/iPhoneAsk", "content", "第" + i + "个问题");
		}
		int all = 0;
		// The expected total counts every public question with no board in the store, including
		// any posted by other tests.
		for (JsonObject q : Host.backend().store.table("questions")) {
			all += q.get("is_public").getAsInt() == 1 && !q.has("board") ? 1 : 0;
		}
		Host.signOut();
		FaqHome home = FaqHost.openFaqTab();
		ListView feed = home.findViewById(R.id.telbefen_lv);
		// The first page holds 12 questions, newest first, so question 13 comes first.
		Host.idleUntil(() -> FaqHome.questions.size() == 12);
		assertEquals("第13个问题", FaqHome.questions.get(0).content);

		int total = all;
		// Each round scrolls to the end and waits for the list to grow, so a page that added
		// nothing would stop the test in idleUntil.
		while (FaqHome.questions.size() < total) {
			int before = FaqHome.questions.size();
			FaqHost.scrollToEnd(feed);
			Host.idleUntil(() -> FaqHome.questions.size() > before);
		}
		for (int i = 1; i < FaqHome.questions.size(); i++) {
			Question newer = FaqHome.questions.get(i - 1), older = FaqHome.questions.get(i);
			// Strictly falling ids show that no question appears twice across pages.
			assertTrue(newer.id > older.id);
		}
		// the end: scrolling on asks nothing more
		FaqHost.scrollToEnd(feed);
		FaqHost.idle();
		// Once the total is reached, a further scroll adds nothing.
		assertEquals(total, FaqHome.questions.size());
	}

	@Test
	public void hostsPageOpensAHost() throws Exception {
		Host.signIn("faq_fan_of_hosts", "secret27");
		FaqHome home = FaqHost.openFaqTab();
		ExpandableListView hosts = home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView().findViewById(R.id.clv_list_lv);
		Host.idleUntil(() -> hosts.getExpandableListAdapter() != null);
		// Group 2 has two children. Its first child is converted to a flat list position so the
		// tapped row matches what the user sees.
		assertEquals(2, hosts.getExpandableListAdapter().getChildrenCount(2));
		int flat = hosts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		hosts.performItemClick(FaqHost.row(hosts, flat), flat, 0);
		Intent detail = started();
		assertEquals(CarFriendDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(9101, detail.getIntExtra("car_friend_id", 0));

		// back on the tabs, the three groups stay while the list loads again; the tabs closed
		// before that reply arrives take no harm from it
		java.util.Set<Object> mark = Host.pendingRequests();
		// The mark records requests already pending before the tabs stop and start again, which
		// triggers a reload.
		FaqHost.leaveAndComeBack();
		// All three groups stay in the adapter while the reload is still in flight.
		assertEquals(3, hosts.getExpandableListAdapter().getGroupCount());
		// Replies sent since the mark are delivered only after the tabs are destroyed.
		FaqHost.closeTabs(mark);
	}

	@Test
	public void askingNeedsSigningIn() throws Exception {
		Host.signOut();
		FaqHome home = FaqHost.openFaqTab();
		// The right button asks a question. Signed out, it starts Login with a toast instead.
		home.findViewById(R.id.nav_right_btn).performClick();
		assertEquals(Login.class.getName(), started().getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
