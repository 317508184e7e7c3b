/*
 * Tests the question detail screen against the test backend, with HostShadows standing in for
 * parts of the app shell. Most tests start from openQuestionAsked, which posts a question through
 * the API as a second user (FaqHost.Phone), signs in the reader, and opens the question from the
 * FaqHome feed. It stores the poster and the question id in fields that later backend calls use.
 * From there the tests drive the screen's buttons, lists, dialogs and popup menu. They check the
 * visible answers through answers, the backend rows through Host.backend().store, and the poster's
 * side through author.call. refresh, confirm and chooseFromNavMenu wrap the gestures that need
 * idling or dialog handling.
 */
package com.miroren.app.faq;

import static com.miroren.app.Host.text;
import static com.miroren.app.faq.FaqHost.idle;
import static com.miroren.app.faq.FaqHost.open;
import static com.miroren.app.faq.FaqHost.row;
import static com.miroren.app.faq.FaqHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.FaqHome;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.model.Answer;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;
import com.telbefen.app.image.ScreenCapEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * A question opened from the feed (NewAnswerDetail): its answers, answering (text and
 * emoticons), replying to an answer, super praise, reporting, deleting one's own, the screenshot
 * to share, and signing in again when the session has expired.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class })
public class QuestionDetailTest {

	// Set by openQuestionAsked, or directly by a test, so later API calls act as the poster on
	// this question. JUnit builds a fresh instance for each test, so nothing carries over between
	// tests.
	private FaqHost.Phone author;
	private int questionId;

	/** Another car friend asks; the test's user opens the question from the feed. */
	private NewAnswerDetail openQuestionAsked(String content, String reader) throws Exception {
		author = new FaqHost.Phone("faq_author", "secret2");
		// The ask call returns the new question's id as text.
		questionId = Integer.parseInt(author.ok("Questions/iPhoneAsk", "content", content, "cityCode", "370100"));
		Host.signIn(reader, "secret3");
		FaqHome home = FaqHost.openFaqTab();
		ListView feed = home.findViewById(R.id.telbefen_lv);
		// The test waits on the feed's static question list, which the home screen fills
		// asynchronously.
		Host.idleUntil(() -> FaqHome.questions.size() > 0);
		assertEquals(content, FaqHome.questions.get(0).content);
		// The first row after the headers is the newest question, checked just above to be this
		// one.
		FaqHost.tapRow(feed, feed.getHeaderViewsCount());
		Intent detail = started();
		assertEquals(NewAnswerDetail.class.getName(), detail.getComponent().getClassName());
		NewAnswerDetail screen = open(NewAnswerDetail.class, detail);
		Host.idleUntil(() -> text(screen, R.id.qdh_content_tv).equals(content));
		return screen;
	}

	@Test
	public void answerShowsInTheListAndReachesTheAuthor() throws Exception {
		NewAnswerDetail detail = openQuestionAsked("二环东路哪里能洗车？", "faq_reader");
		assertEquals("faq_author", text(detail, R.id.qdh_uname_tv));
		// The reader is not the poster, so the delete control is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.qdh_del_tv).getVisibility());

		EditText box = detail.findViewById(R.id.qst_content_et);
		box.setText("");
		detail.findViewById(R.id.qst_pub_btn).performClick();
		idle();
		assertEquals(detail.getString(R.string.qdh_content_null), ShadowToast.getTextOfLatestToast());

		box.setText("山大路口有一家，不错");
		// Puts the cursor at the end, so the emoticon is inserted after the typed text.
		box.setSelection(box.length());
		// an emoticon from the emoticon keyboard, at the cursor
		detail.findViewById(R.id.chat_textditor_ib_emote).performClick();
		android.view.ViewGroup keyboard = detail.findViewById(R.id.chat_eiv_inputview);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		android.widget.GridView emoticons = null;
		// Keeps the last GridView child of the keyboard. If there is none, emoticons stays null
		// and tapRow fails.
		for (int i = 0; i < keyboard.getChildCount(); i++) {
			if (keyboard.getChildAt(i) instanceof android.widget.GridView) {
				emoticons = (android.widget.GridView) keyboard.getChildAt(i);
			}
		}
		FaqHost.tapRow(emoticons, 0);
		// The emoticon goes into the box as a bracketed code, not as an image.
		assertEquals("山大路口有一家，不错[f_001]", box.getText().toString());
		detail.findViewById(R.id.qst_pub_btn).performClick();
		Host.idleUntil(() -> answers(detail).size() == 1);
		assertEquals("山大路口有一家，不错[f_001]", answers(detail).get(0).content);
		assertEquals("faq_reader", answers(detail).get(0).userName);
		// A successful post clears the input box.
		assertEquals("", box.getText().toString());
		// Position 1 is the first answer under the list's header. Its text must carry exactly one
		// ImageSpan, the emoticon code drawn as an image.
		CharSequence shownAnswer = ((TextView) row(detail.<ListView>findViewById(R.id.telbefen_lv), 1)
				.findViewById(R.id.ali_content_tv)).getText();
		assertEquals(1, ((android.text.Spanned) shownAnswer).getSpans(0, shownAnswer.length(),
				android.text.style.ImageSpan.class).length);

		// The newest entry in the poster's message list must name this answer's text and the
		// question id.
		JsonObject news = author.call("Message/Lists", "page", "1", "pagesize", "12")
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("山大路口有一家，不错[f_001]", news.get("answercontent").getAsString());
		assertEquals(questionId, news.get("id").getAsInt());

		// one's own answer cannot be replied to
		ListView list = detail.findViewById(R.id.telbefen_lv);
		FaqHost.tapRow(list, 1);
		// The answer belongs to the signed-in user, so a tap shows a refusal toast instead of
		// starting a reply.
		assertEquals("你不能对自己回复", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyToAnAnswerIsAddressedToItsAuthor() throws Exception {
		author = new FaqHost.Phone("faq_author", "secret2");
		NewAnswerDetail detail = openQuestionAsked("周末去南部山区自驾有人一起吗", "faq_reader");
		// The answer is posted straight to the backend, and the open screen sees it only after
		// refresh.
		author.ok("Answer/answer", "questionId", String.valueOf(questionId), "content", "我补充一下：早上八点出发");
		ListView list = detail.findViewById(R.id.telbefen_lv);
		refresh(detail);
		Host.idleUntil(() -> answers(detail).size() == 1);

		FaqHost.tapRow(list, 1);
		EditText box = detail.findViewById(R.id.qst_content_et);
		// Tapping someone else's answer pre-fills the box with the addressee prefix.
		assertEquals("@faq_author：", box.getText().toString());
		box.append("算我一个");
		detail.findViewById(R.id.qst_pub_btn).performClick();
		Host.idleUntil(() -> answers(detail).size() == 2);
		// The newest answer is at the top. The stored reply drops the prefix and keeps the
		// addressee in toUserName.
		Answer reply = answers(detail).get(0);
		assertEquals("算我一个", reply.content);
		assertEquals("faq_author", reply.toUserName);
	}

	@Test
	public void superPraiseCountsOncePerVisit() throws Exception {
		NewAnswerDetail detail = openQuestionAsked("新车磨合期要注意什么", "faq_fan");
		TextView praise = detail.findViewById(R.id.qdh_chan_tv);
		assertEquals("0", praise.getText().toString());
		praise.performClick();
		// A super praise also posts an emoticon answer, which is why the answer count reaches 1.
		Host.idleUntil(() -> answers(detail).size() == 1);
		assertEquals("1", praise.getText().toString());
		assertEquals("[f_070]", answers(detail).get(0).content);
		// A second tap in the same visit must not count again: the backend's praise stays 1.
		praise.performClick();
		idle();
		assertEquals(1, Host.backend().store.find("questions", questionId).get("praise").getAsInt());

		// a later visit: the server refuses a second praise and the count stays
		NewAnswerDetail again = open(NewAnswerDetail.class, detail.getIntent());
		TextView praiseAgain = again.findViewById(R.id.qdh_chan_tv);
		Host.idleUntil(() -> "1".equals(praiseAgain.getText().toString()));
		praiseAgain.performClick();
		Host.idleUntil(() -> ShadowToast.showedToast("你已经赞过了"));
		assertEquals("1", praiseAgain.getText().toString());
	}

	@Test
	public void reportsReachTheServer() throws Exception {
		NewAnswerDetail detail = openQuestionAsked("高速上遇到碰瓷怎么办", "faq_reporter");
		author.ok("Answer/answer", "questionId", String.valueOf(questionId), "content", "加我微信私聊");
		refresh(detail);
		Host.idleUntil(() -> answers(detail).size() == 1);

		// the answer's "more" menu: 发私信 / 复制 / 举报
		row(detail.<ListView>findViewById(R.id.telbefen_lv), 1).findViewById(R.id.item_more_btn).performClick();
		// Item 2 of the answer's more menu is the report entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.idleUntil(() -> ShadowToast.showedToast("举报成功"));

		// the question itself from the nav menu: 关注此人 / 截屏分享 / 举报该贴
		chooseFromNavMenu(detail, "举报该贴");
		// The question report and the answer report each add one faq_reports row, keyed by
		// questionId and by answerId.
		Host.idleUntil(() -> Host.backend().store.where("faq_reports", "questionId", String.valueOf(questionId)).size() == 1);
		int answerId = answers(detail).get(0).id;
		assertEquals(1, Host.backend().store.where("faq_reports", "answerId", String.valueOf(answerId)).size());
	}

	@Test
	public void authorDeletesOwnAnswerThenTheQuestion() throws Exception {
		FaqHost.Phone reader = new FaqHost.Phone("faq_other", "secret4");
		Host.signIn("faq_owner", "secret5");
		// A Phone for the signed-in owner, so the question and first answer are posted as that
		// user through the API.
		FaqHost.Phone me = new FaqHost.Phone("faq_owner", "secret5");
		questionId = Integer.parseInt(me.ok("Questions/iPhoneAsk", "content", "出售九成新行车记录仪"));
		me.ok("Answer/answer", "questionId", String.valueOf(questionId), "content", "包邮哦");
		reader.ok("Answer/answer", "questionId", String.valueOf(questionId), "content", "多少钱");
		FaqHome home = FaqHost.openFaqTab();
		Host.idleUntil(() -> FaqHome.questions.size() > 0);
		// Opens the detail straight from the feed's question object instead of tapping a row.
		Intent intent = new Intent(home, NewAnswerDetail.class).putExtra("question", FaqHome.questions.get(0));
		NewAnswerDetail detail = open(NewAnswerDetail.class, intent);
		Host.idleUntil(() -> answers(detail).size() == 2);
		ListView list = detail.findViewById(R.id.telbefen_lv);
		// Newest first: row 1 is the other user's answer with no delete control, and row 2 is the
		// owner's answer, which can be deleted.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.ali_del_tv).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ali_del_tv).getVisibility());

		row(list, 2).findViewById(R.id.ali_del_tv).performClick();
		confirm();
		Host.idleUntil(() -> answers(detail).size() == 1);
		assertEquals("多少钱", answers(detail).get(0).content);
		// Deleting removes the answer on the backend too, so one answer row is left for this
		// question.
		assertEquals(1, Host.backend().store.where("answers", "questionId", String.valueOf(questionId)).size());

		assertEquals(View.VISIBLE, detail.findViewById(R.id.qdh_del_tv).getVisibility());
		detail.findViewById(R.id.qdh_del_tv).performClick();
		confirm();
		Host.idleUntil(() -> detail.isFinishing());
		assertEquals(detail.getString(R.string.com_del_success), ShadowToast.getTextOfLatestToast());
		// Deleting the question removes its backend row and empties the feed's static list.
		assertEquals(null, Host.backend().store.find("questions", questionId));
		assertTrue(FaqHome.questions.isEmpty());
		// opened again (from an old link) the deleted question shows the server's message
		open(NewAnswerDetail.class, intent);
		Host.idleUntil(() -> "帖子不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void screenshotGoesToTheEditorThenToShareAndToANewQuestion() throws Exception {
		NewAnswerDetail detail = openQuestionAsked("这个路口的红绿灯坏了", "faq_shooter");
		chooseFromNavMenu(detail, "截屏分享");
		// Screenshot steps run on delays, so the main looper is advanced by fixed times instead of
		// being idled once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent edit = started();
		assertEquals(ScreenCapEditActivity.class.getName(), edit.getComponent().getClassName());
		ScreenCapEditActivity editor = open(ScreenCapEditActivity.class, edit);

		editor.findViewById(R.id.nav_right_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		Intent share = started();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://f.share.example"));

		editor.findViewById(R.id.telbefen__screencap_save).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent ask = started();
		assertEquals(PubQuestion.class.getName(), ask.getComponent().getClassName());
		String shot = ask.getStringExtra("snapshot_img_path");
		// The save step hands the new question form a screenshot file that is not empty, which the
		// form then shows as its first picture.
		assertTrue(new java.io.File(shot).length() > 0);
		PubQuestion pub = open(PubQuestion.class, ask);
		android.widget.GridView pics = pub.findViewById(R.id.aqv_pics_gv);
		assertEquals(shot, ((com.fm1031.app.model.ImageInfo) pics.getAdapter().getItem(0)).getData());
	}

	@Test
	public void expiredSessionSignsInAgainAndStillPosts() throws Exception {
		NewAnswerDetail detail = openQuestionAsked("冬天胎压多少合适", "faq_sleepy");
		// Replaces the stored session token under short_dev_num with an invalid value. The post
		// must still succeed, and afterwards the token has been replaced by a new one.
		BaseApp.mApp.kv.put("short_dev_num", "expired-session");
		BaseApp.mApp.kv.commit();
		EditText box = detail.findViewById(R.id.qst_content_et);
		box.setText("2.3左右");
		detail.findViewById(R.id.qst_pub_btn).performClick();
		Host.idleUntil(() -> answers(detail).size() == 1);
		assertEquals("2.3左右", answers(detail).get(0).content);
		assertFalse("expired-session".equals(BaseApp.mApp.getToken()));
	}

	// ------------------------------------------------------------------

	/** The answers the list shows, top first. */
	private static List<Answer> answers(NewAnswerDetail detail) {
		android.widget.ListAdapter shown = ((android.widget.HeaderViewListAdapter) detail.<ListView>findViewById(R.id.telbefen_lv)
				.getAdapter()).getWrappedAdapter();
		List<Answer> out = new java.util.ArrayList<Answer>();
		for (int i = 0; i < shown.getCount(); i++) {
			out.add((Answer) shown.getItem(i));
		}
		return out;
	}

	/** Pull to refresh, as the user does to see new answers. */
	private static void refresh(NewAnswerDetail detail) {
		// Calls the refresh callback directly instead of pulling the list, then idles so the
		// reload lands.
		detail.onRefresh();
		idle();
	}

	/** The confirm dialogs of FaqHelper put "确定" on their negative button. */
	private static void confirm() {
		// Checks the label on the negative button before clicking it, so the test cannot cancel
		// the dialog by mistake when it means to confirm.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	// Opens the nav popup and taps the first entry whose text equals item. If no entry matches, it
	// fails with an AssertionError that names the item.
	private static void chooseFromNavMenu(NewAnswerDetail detail, String item) {
		detail.findViewById(R.id.nav_right_btn).performClick();
		idle();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i))) {
				FaqHost.tapRow(items, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}
}
