/*
 * Seeds the backend through separate user sessions, then drives the new-reply list and checks both
 * its rows and the server's Message/Lists. The push test uses a user with no replies, so the list
 * it opens stays empty.
 */
package com.miroren.app.faq;

import static com.miroren.app.faq.FaqHost.open;
import static com.miroren.app.faq.FaqHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.broadcast.MyReceiver;
import com.fm1031.app.faq.FaqHome;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.faq.NewMsgList;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/**
 * New replies to one's questions (NewMsgList): opened from the faq tab, the list, a reply opened
 * and marked read, "ignore all", and the list opened from a push.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class })
public class NewMsgListTest {

	@Test
	public void repliesAreListedOpenedAndIgnored() throws Exception {
		FaqHost.Phone me = new FaqHost.Phone("faq_inbox", "secret12");
		FaqHost.Phone other = new FaqHost.Phone("faq_replier", "secret13");
		// ok returns the reply data, here the new question's id, which the replies below refer to.
		String first = me.ok("Questions/iPhoneAsk", "content", "谁知道附近的加油站");
		String second = me.ok("Questions/iPhoneAsk", "content", "保险哪家便宜");
		other.ok("Answer/answer", "questionId", first, "content", "往东五百米有中石化");
		other.ok("Answer/answer", "questionId", second, "content", "多比较几家");

		Host.signIn("faq_inbox", "secret12");
		FaqHome home = FaqHost.openFaqTab();
		home.findViewById(R.id.nav_left_btn).performClick();
		Intent toList = started();
		assertEquals(NewMsgList.class.getName(), toList.getComponent().getClassName());
		NewMsgList list = open(NewMsgList.class, toList);
		ListView rows = list.findViewById(R.id.telbefen_lv);
		Host.idleUntil(() -> shown(rows) == 2);
		// The newest reply, to the second question, is the first row after the headers.
		View top = FaqHost.row(rows, rows.getHeaderViewsCount());
		assertEquals("faq_replier 回复了你", ((TextView) top.findViewById(R.id.nmi_uname_tv)).getText().toString());
		assertEquals("多比较几家", ((TextView) top.findViewById(R.id.nmi_answer_tv)).getText().toString());
		assertEquals("原帖：保险哪家便宜", ((TextView) top.findViewById(R.id.nmi_question_tv)).getText().toString());

		FaqHost.tapRow(rows, rows.getHeaderViewsCount());
		Intent toDetail = started();
		assertTrue(toDetail.getBooleanExtra("act_from_nml", false));
		NewAnswerDetail detail = open(NewAnswerDetail.class, toDetail);
		// Opening the reply marks it read on the server; the wait ends when one unread message is
		// left, and the open list already shows one row.
		Host.idleUntil(() -> me.call("Message/Lists").getAsJsonArray("data").size() == 1);
		assertEquals(1, shown(rows));

		list.findViewById(R.id.nav_right_btn).performClick();
		// The right button ignores all that is left: the toast counts the one ignored message and
		// the server list ends empty.
		Host.idleUntil(() -> shown(rows) == 0);
		assertEquals("已忽略1条新消息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, me.call("Message/Lists").getAsJsonArray("data").size());
		detail.finish();
	}

	@Test
	public void pushOfANewReplyOpensTheList() throws Exception {
		Host.signIn("faq_pushed", "secret14");
		FaqHost.openFaqTab();
		// A notification-opened intent whose extra JSON carries the faq push type.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + MyReceiver.PUSH_FAQ + "}");
		new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
		Intent toList = started();
		assertEquals(NewMsgList.class.getName(), toList.getComponent().getClassName());
		NewMsgList list = open(NewMsgList.class, toList);
		ListView rows = list.findViewById(R.id.telbefen_lv);
		// Waits until the screen, still open, has filled its title before the empty list is
		// checked.
		Host.idleUntil(() -> !list.isFinishing() && ((TextView) list.findViewById(R.id.nav_title_tv)).getText().length() > 0);
		assertEquals(0, shown(rows));
		// Ignoring with nothing listed only toasts that there are no new messages.
		list.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("没有新消息", ShadowToast.getTextOfLatestToast());
	}

	private static int shown(ListView rows) {
		// Counts data rows only; the cast assumes the list has header views, so its adapter is the
		// wrapping HeaderViewListAdapter.
		return ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
	}
}
