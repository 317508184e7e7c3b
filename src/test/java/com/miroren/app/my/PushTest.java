/*
 * Simulates a tapped JPush notification by sending the notification-opened broadcast through open.
 * It then reads the Intent the app started from Host.next. One test covers a cold start that goes
 * through Splash. Another sends each push type while MainActivity runs. A third covers the
 * used-car valuation screen, working on a row inserted into the backend's usedcar_evaluations
 * table, which the app's server calls then change in place.
 */
package com.miroren.app.my;

import static com.miroren.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.NewMsgList;
import com.fm1031.app.model.IllegalCarData;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.PushDataModel;
import com.fm1031.app.msg.MySystemMsgActivity;
import com.fm1031.app.push.MyPushIllegalInfo;
import com.fm1031.app.push.MyPushUsedCarResult;
import com.fm1031.app.shop.ShopDetail;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.ui.Splash;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.PushNoticeDetailWeb;
import com.fm1031.widget.autopage.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/**
 * Pushes: a JPush notification opened lands on the screen its type names, through Splash when
 * the app is not running; the violation and used-car screens a push opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class PushTest {

	@Before
	public void setUp() {
		Host.backend();
		// Hints are reset before each test so one test's hints do not carry into the next.
		Host.resetHints();
	}

	@Test
	public void violationPushWhileClosedStartsTheAppAndShowsTheCar() {
		// the app is not running (the screen manager outlives a test)
		BaseApp.mApp.getAppManager().closeAllActivity();
		// Type 3 carries the car whose violations the push is about.
		open("{\"type\":3,\"car\":{\"carNo\":\"鲁A12345\",\"carColor\":\"蓝\"}}");
		Intent splash = Host.next();
		assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
		// Splash receives the push parsed into a PushDataModel under push_data, with its type
		// kept.
		assertEquals(3, ((PushDataModel) splash.getSerializableExtra("push_data")).type);

		Robolectric.buildActivity(Splash.class, splash).setup();
		// Advancing the main looper four seconds lets Splash's delayed hand-off run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// the host hands started screens back newest first: MainActivity, then the push's screen over it
		Intent it = Host.next();
		assertEquals(MyPushIllegalInfo.class.getName(), it.getComponent().getClassName());
		// The car number from the push reaches the violation screen in car_data.
		assertEquals(My.CAR, ((IllegalCarData) it.getSerializableExtra("car_data")).carNo);
		assertEquals(MainActivity.class.getName(), Host.next().getComponent().getClassName());

		MyPushIllegalInfo screen = Robolectric.buildActivity(MyPushIllegalInfo.class, it).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.vmil_list_lv)).getRefreshableView();
		// Waits for the violation list to load before the totals are read.
		Host.idleUntil(() -> list.getAdapter().getCount() == 4 + 2);
		// Gives the summary text three more seconds to be filled in after the list loads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("累计2条未处理违章，罚300元，扣9分", screen.totalInfoTv.getText().toString());
		assertEquals("9", screen.scoreTv.getText().toString());
		screen.switchoverBtn.performClick();
		// The switch button flips the totals from the unprocessed violations to the processed
		// ones.
		assertEquals("累计2条已处理违章，罚150元，扣2分", screen.totalInfoTv.getText().toString());

		// back with the app not running opens the main screen
		screen.findViewById(R.id.nav_left_btn).performClick();
		assertEquals(MainActivity.class.getName(), Host.next().getComponent().getClassName());
		// With no main screen running, back opens MainActivity and closes this screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pushWhileRunningOpensTheScreenOfItsType() throws Exception {
		Host.allowChildScreens();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Drops the screens MainActivity started, so Host.next returns only what each push opens.
		Host.clearStarted();

		// The push's id is passed on as an extra; here type 1 with id 5 gives notice_id 5.
		assertEquals(5, lands("{\"type\":1,\"id\":5}", PushNoticeDetailWeb.class).getIntExtra("notice_id", 0));
		lands("{\"type\":2}", NewMsgList.class);
		assertEquals(My.CAR, ((IllegalCarData) lands("{\"type\":3,\"car\":{\"carNo\":\"鲁A12345\"}}", MyPushIllegalInfo.class)
				.getSerializableExtra("car_data")).carNo);
		assertEquals(7, lands("{\"type\":4,\"id\":7}", MyPushUsedCarResult.class).getIntExtra("uid", 0));
		assertEquals(3, lands("{\"type\":6,\"id\":3}", RadioActivityDetail.class).getIntExtra("id", 0));
		assertEquals(2, lands("{\"type\":8,\"id\":2}", ShopDetail.class).getIntExtra("id", 0));
		lands("{\"type\":9,\"id\":1}", MySystemMsgActivity.class);
		assertEquals("http://www.app.example:81/v32/StartAd/Page?id=2",
				lands("{\"type\":12,\"data\":\"http://www.app.example:81/v32/StartAd/Page?id=2\"}", AdWebDetail.class).getStringExtra("cur_url"));
		// Type 5 goes to Splash even while the app is running.
		lands("{\"type\":5}", Splash.class);

		// a push whose extra cannot be read opens nothing
		open("not json");
		// An extra that is not JSON starts no screen, so Host.next returns null.
		assertNull(Host.next());
	}

	@Test
	public void usedCarValuationAndSellingItForMe() {
		MobileUser user = Host.signIn("usedcar10", "secret1");
		JsonObject valuation = new JsonObject();
		valuation.addProperty("userId", user.id);
		valuation.addProperty("type", "大众 朗逸 2019款 1.5L 自动");
		valuation.addProperty("money", "6.85万元");
		valuation.addProperty("maintain", "62%");
		valuation.addProperty("isSell", "0");
		// The inserted object stays referenced by the test, so the server's later writes to isSell
		// and contactMobile can be read back from valuation itself.
		Host.backend().store.insert("usedcar_evaluations", valuation);

		MyPushUsedCarResult result = Robolectric.buildActivity(MyPushUsedCarResult.class,
				new Intent().putExtra("uid", user.id)).setup().get();
		TextView cost = (TextView) result.findViewById(R.id.result_cost);
		// The cost shows only after the valuation is fetched, so the test waits for it.
		Host.idleUntil(() -> "6.85万元".equals(cost.getText().toString()));
		assertEquals("我的爱车 大众 朗逸 2019款 1.5L 自动", text(result, R.id.result_cartype));
		assertEquals("保值率62%", text(result, R.id.result_hedging));

		result.findViewById(R.id.result_sell).performClick();
		AlertDialog contact = Host.dialog();
		// The contact form is prefilled with the signed-in user's name.
		assertEquals("usedcar10", ((EditText) contact.findViewById(R.id.edt_contact_name)).getText().toString());
		// back does not leave the switch on with nothing sent
		contact.onBackPressed();
		// Back leaves the form showing, since nothing has been sent yet.
		assertTrue(contact.isShowing());
		// Confirming with an empty phone number is refused with a toast, and the form is shown
		// again.
		Host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// the form comes back to be filled in
		assertTrue(Host.dialog() != contact && Host.dialog().isShowing());
		((EditText) Host.dialog().findViewById(R.id.edt_contact_phone)).setText("13912345678");
		// With a phone number filled in, confirming marks the car for sale on the server and
		// stores the number.
		Host.press(AlertDialog.BUTTON_POSITIVE);
		Host.idleUntil(() -> "1".equals(valuation.get("isSell").getAsString()));
		assertEquals("13912345678", valuation.get("contactMobile").getAsString());

		// Clicking sell again, with the car already marked, sets isSell back to 0 without asking
		// for a contact.
		result.findViewById(R.id.result_sell).performClick();
		Host.idleUntil(() -> "0".equals(valuation.get("isSell").getAsString()));

		// no valuation yet, and none asked for
		valuation.addProperty("money", "");
		// An empty money value counts as a valuation not yet made.
		MyPushUsedCarResult waiting = Robolectric.buildActivity(MyPushUsedCarResult.class,
				new Intent().putExtra("uid", user.id)).setup().get();
		Host.idleUntil(() -> "暂时还没有估价结果，请耐心等待".equals(text(waiting, R.id.result_msg)));
		// A uid with no valuation row gets the message that nothing has been submitted.
		MyPushUsedCarResult none = Robolectric.buildActivity(MyPushUsedCarResult.class,
				new Intent().putExtra("uid", 99999)).setup().get();
		Host.idleUntil(() -> "你还没有提交估价信息".equals(text(none, R.id.result_msg)));
	}

	/** What JPush does when the user taps a notification: the opened broadcast with its extra. */
	private static void open(String extra) {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The category names the app package, as JPush addresses its broadcasts to one app.
		opened.addCategory("com.miroren.app");
		opened.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		// Running the main looper delivers the broadcast to the receiver before the caller reads
		// Host.next.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Sends the push, checks which screen it started, and returns the Intent. Because a broadcast
	// receiver has no activity to start from, Android requires FLAG_ACTIVITY_NEW_TASK, which this
	// also checks.
	private static Intent lands(String extra, Class<?> screen) {
		open(extra);
		Intent it = Host.next();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return it;
	}
}
