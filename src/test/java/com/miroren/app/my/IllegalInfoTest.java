/*
 * Exercises MyIllegalInfo for an account signed in with My.CAR. The screen is opened from
 * MyCenter's violations entry, and the test waits on the pull-to-refresh list's inner ListView. It
 * then checks the title, the score, and the summary line before and after the processed toggle,
 * and the text shared for a record. The second test covers a plated account with no records and an
 * account with no car. The list filling and the score are waited for with Host.idleUntil or by
 * idling the main looper before any assertion.
 */
package com.miroren.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.my.BindFirstCar;
import com.fm1031.app.v3.my.MyCenter;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.widget.autopage.PullToRefreshListView;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * My violations: the default car's records and totals from the stand-in, the processed /
 * unprocessed toggle, sharing a record; no car bound sends the user to bind one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class IllegalInfoTest {

	@Before
	public void setUp() {
		Host.backend();
		Host.resetHints();
	}

	@Test
	public void violationsOfTheDefaultCarWithTotalsToggleAndShare() throws Exception {
		My.signInWithCar("illegal10", "secret1");
		MyCenter my = My.openCentre();
		my.findViewById(R.id.mcv_illegal_tv).performClick();
		// The intent MyCenter started is reused to build the screen, so any extras it carries
		// reach MyIllegalInfo.
		Intent it = Host.next();
		assertEquals(MyIllegalInfo.class.getName(), it.getComponent().getClassName());

		MyIllegalInfo screen = Robolectric.buildActivity(MyIllegalInfo.class, it).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.vmil_list_lv)).getRefreshableView();
		// 4 + 2 means four records (two unprocessed and two processed, per the totals below) plus
		// two other adapter entries. An exact count, so one extra row fails the wait.
		Host.idleUntil(() -> list.getAdapter().getCount() == 4 + 2);
		// the count-up of the points runs to its end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(My.CAR, ((TextView) screen.findViewById(R.id.nav_title_tv)).getText().toString());
		// 9 is the points total of the unprocessed records, the same figure the summary line ends
		// with.
		assertEquals("9", screen.scoreTv.getText().toString());
		assertEquals("累计2条未处理违章，罚300元，扣9分", screen.totalInfoTv.getText().toString());
		assertTrue(screen.switchoverBtn.isEnabled());

		// After the toggle, the button label, the score and the summary switch to the processed
		// records: 2 records, fine 150, 2 points.
		screen.switchoverBtn.performClick();
		assertEquals("已处理", screen.switchoverBtn.getText().toString());
		assertEquals("2", screen.scoreTv.getText().toString());
		assertEquals("累计2条已处理违章，罚150元，扣2分", screen.totalInfoTv.getText().toString());

		// newest first: the first row is the one of 2026-03-02
		TextView address = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ipi_address_tv);
		assertEquals("经十路与历山路交叉口", address.getText().toString());
		// Clicking a record starts a chooser; the shared text is read from the send intent it
		// wraps under EXTRA_INTENT.
		list.performItemClick(null, 1, 0);
		Intent chooser = Host.next();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("我的车在经十路与历山路交叉口因“机动车违反禁令标志指示”被处罚，罚款100元"));
	}

	@Test
	public void carWithoutRecordsShowsNoneAndNoCarMeansBindOne() throws Exception {
		// addUser returns the account row, so carNo can be set before sign-in; no violation rows
		// are seeded for this plate.
		Host.backend().addUser("clean10", "secret1").addProperty("carNo", "鲁C00001");
		Host.signIn("clean10", "secret1");
		MyIllegalInfo screen = Robolectric.buildActivity(MyIllegalInfo.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.vmil_list_lv)).getRefreshableView();
		// Position 1 is taken as a status row, whose over text is polled until it shows the
		// no-records message.
		TextView over = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.lct_over_tv);
		Host.idleUntil(() -> "暂无违章记录".equals(over.getText().toString()));
		// The main looper is idled one more second before the entry count and the zero totals are
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 2 means no record rows, only the two non-record entries seen as the "+ 2" in the first
		// test.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("累计0条未处理违章，罚0元，扣0分", screen.totalInfoTv.getText().toString());

		// A different account with no car: MyCenter's violations entry now leads to BindFirstCar
		// instead of MyIllegalInfo.
		Host.signIn("nocar10", "secret1");
		MyCenter my = My.openCentre();
		my.findViewById(R.id.mcv_illegal_tv).performClick();
		assertEquals(BindFirstCar.class.getName(), Host.next().getComponent().getClassName());
	}
}
