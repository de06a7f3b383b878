/*
 * Tests of CommunicationUI, the message tab. openTab() logs in with accounts for the named
 * friends, starts the core service, clicks the second tab button and keeps the tab. says() makes a
 * friend's SDK device send me a text or file with the user data the chat screen attaches. Rows are
 * drawn straight from the tab's adapter; pick() long-presses a row and clicks a named item of the
 * menu dialog, while tap() clicks the row. Tests poll the adapter through Await, and the voice
 * helper and SDK are released after each test.
 */
package com.brinofen.sinldo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.model.im.IMConversation;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSettingInfoStorage;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;
import com.brinofen.sinldo.ui.enterprise.EnterpriseActivity;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.ChattingUITest;
import com.brinofen.sinldo.ui.im.SystemMsgActivity;
import com.brinofen.sinldo.utils.UserData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunicationUITest {

	static final String QIAN = "13800000002", SUN = "13800000003";

	LauncherUI launcher;
	CommunicationUI tab;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@After
	public void tearDown() {
		// Runs after each test, so the voice helper and SDK brought up by openTab do not carry
		// into the next test.
		RLVoiceHelper.getInstance().release();
		CCPCall.shutdown();
	}

	/** Logged in (with accounts for the friends), SDK registered, the message tab shown. */
	void openTab(String... friends) throws Exception {
		launcher = Registered.launcher(friends);
		Registered.startCoreService();
		((ViewGroup) launcher.mLauncherUITabView.getChildAt(0)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tab = (CommunicationUI) launcher.getTabView(1);
	}

	/** The friend's phone sends a text (or a file) the way its ChattingUI does. */
	static void says(String friend, String text, File file) {
		// The friend's mobile number is sent as both contact_user and user_mobile, and file_name
		// stays null for a plain text.
		Registered.device(friend).sendInstanceMessage(Registered.VOIP.get(Registered.ME), text, file == null ? null : file.getAbsolutePath(),
				UserData.getInstance().appendUserData("contact_user", friend).appendUserData("user_mobile", friend)
						.appendUserData("com.brinofen.sinldo.file_name", file == null ? null : file.getName()).create());
	}

	ListView list() {
		return ((CCPPullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	int sessions() {
		return tab.mAdapter.getCount();
	}

	IMConversation session(int i) {
		return tab.mAdapter.getItem(i);
	}

	/** The i-th session's row as the list draws it. */
	View row(int i) {
		return tab.mAdapter.getView(i, null, list());
	}

	static String text(View row, int id) {
		View v = row.findViewById(id);
		// A hidden view gives null, so assertions can tell a hidden unread badge apart from one
		// showing text.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	/** Long-presses the i-th session and picks the item of its menu. */
	void pick(int i, String item) {
		ListView list = list();
		// ListView positions count its header views, so the session index is shifted by
		// getHeaderViewsCount() before the listener is called.
		int position = list.getHeaderViewsCount() + i;
		list.getOnItemLongClickListener().onItemLongClick(list, row(i), position, position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(menu).getItems());
		// When the wanted entry is missing, the failure message lists every item that was offered.
		assertTrue(items.toString(), items.contains(item));
		shadowOf(menu).clickOnItem(items.indexOf(item));
	}

	void tap(int i) {
		ListView list = list();
		list.performItemClick(row(i), list.getHeaderViewsCount() + i, 0);
	}

	@Test
	public void aFriendsMessagesShowAsOneSessionWithTheLastUnreadCountAndTimeAndATapOpensTheChat() throws Exception {
		openTab(QIAN);
		says(QIAN, "在吗", null);
		says(QIAN, "明天见", null);
		// Two texts from one friend merge into one session with unread count 2, and the row shows
		// the newer text, "明天见".
		Await.until(() -> sessions() == 1 && session(0).getUnreadCount() == 2);
		View row = row(0);
		assertEquals(QIAN, text(row, R.id.nickname_tv));
		assertEquals("明天见", text(row, R.id.last_msg_tv));
		assertEquals("2", text(row, R.id.tipcnt_tv));
		// The update time is shown as two-digit hours and minutes.
		assertTrue(text(row, R.id.update_time_tv).matches("\\d\\d:\\d\\d"));

		tap(0);
		Intent chat = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ChattingUI.class.getName(), chat.getComponent().getClassName());
		assertEquals(Registered.VOIP.get(QIAN), chat.getStringExtra(ChattingUI.RECIPIENTS));
		assertEquals(QIAN, chat.getStringExtra(ChattingUI.USER_MOBILE));
	}

	@Test
	public void anImageShowsByItsKindAndATypedDraftWithTheDraftPrefix() throws Exception {
		openTab(QIAN);
		// The friend sends a 64 by 48 JPEG file and no text, so the row shows the kind label
		// instead of a message.
		says(QIAN, null, ChattingUITest.jpeg("photo.jpg", 64, 48));
		Await.until(() -> sessions() == 1);
		assertEquals("[图片]", text(row(0), R.id.last_msg_tv));

		tap(0);
		ChattingUI chat = Robolectric.buildActivity(ChattingUI.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		((EditText) chat.findViewById(R.id.chatting_footer_content_et)).setText("还没写完");
		// Once the typed text is saved as a draft, the session's box type turns to 3; the row then
		// shows the draft prefix with the text and makes image_input_text visible.
		Await.until(() -> session(0).getBoxType() == 3);
		assertEquals("[草稿] 还没写完", text(row(0), R.id.last_msg_tv));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.image_input_text).getVisibility());
	}

	@Test
	public void theLongPressMenuMarksASessionReadAndItsNewestMessageUnread() throws Exception {
		openTab(QIAN);
		says(QIAN, "在吗", null);
		says(QIAN, "明天见", null);
		Await.until(() -> sessions() == 1 && session(0).getUnreadCount() == 2);
		pick(0, "标为已读");
		assertEquals(null, text(row(0), R.id.tipcnt_tv));
		assertEquals(0, SQLiteManager.getInstance().queryAllUnreadCount());
		// The second child of the message tab button is the unread badge; it hides when nothing is
		// unread and shows again after a message is marked unread.
		TextView badge = (TextView) ((ViewGroup) ((ViewGroup) launcher.mLauncherUITabView.getChildAt(0)).getChildAt(1)).getChildAt(1);
		Await.until(() -> badge.getVisibility() == View.GONE);

		// Marking unread sets the count to 1 rather than back to 2, because only the newest
		// message is marked.
		pick(0, "标为未读");
		assertEquals("1", text(row(0), R.id.tipcnt_tv));
		assertEquals(1, SQLiteManager.getInstance().queryAllUnreadCount());
		Await.until(() -> badge.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aSessionPlacedOnTopStaysFirstUntilTakenOff() throws Exception {
		openTab(QIAN, SUN);
		says(QIAN, "早", null);
		Await.until(() -> sessions() == 1);
		// Waiting over a second of real time gives 孙伟's message a later time, so his session sorts
		// first until 钱丽's is placed on top.
		final long later = System.currentTimeMillis() + 1100;
		Await.until(() -> System.currentTimeMillis() > later);
		says(SUN, "晚", null);
		Await.until(() -> sessions() == 2);
		assertEquals(SUN, session(0).getUserName());

		pick(1, "置顶聊天");
		Await.until(() -> QIAN.equals(session(0).getUserName()));
		assertTrue(session(0).isStickyTop());
		// The sticky flag is also stored in the user settings under 钱丽's VoIP account.
		assertTrue(UserSettingInfoStorage.getInstance().getUserSetting(Registered.VOIP.get(QIAN)).stickyTop);

		pick(0, "取消置顶");
		Await.until(() -> SUN.equals(session(0).getUserName()));
		assertTrue(!session(1).isStickyTop());
	}

	@Test
	public void deletingASessionRemovesItsMessagesAndLeavesTheOthers() throws Exception {
		openTab(QIAN, SUN);
		says(QIAN, "早", null);
		says(SUN, "晚", null);
		Await.until(() -> sessions() == 2);
		String qian = Registered.VOIP.get(QIAN);
		// The order of the two sessions is not fixed here, so 钱丽's index is found by her contact
		// id.
		int at = qian.equals(session(0).getContactId()) ? 0 : 1;
		pick(at, "删除该聊天");
		Await.until(() -> sessions() == 1);
		assertEquals(SUN, session(0).getUserName());
		// A session id of 0 means no session is left for 钱丽, and the unread total of 1 is 孙伟's
		// message.
		assertEquals(0, SQLiteManager.getInstance().querySessionIdForByContactId(qian));
		assertEquals(1, SQLiteManager.getInstance().queryAllUnreadCount());
	}

	@Test
	public void onlyAStrangersNumberIsOfferedForTheContacts() throws Exception {
		String stranger = "13800000005";
		openTab(QIAN, stranger);
		says(QIAN, "早", null);
		Await.until(() -> sessions() == 1);
		// The position passed is the header count, which is session 0; a friend's session must not
		// offer "添加到联系人".
		list().getOnItemLongClickListener().onItemLongClick(list(), row(0), list().getHeaderViewsCount(), 0);
		assertTrue(!Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("添加到联系人"));

		says(stranger, "你好", null);
		Await.until(() -> sessions() == 2);
		// The stranger's session offers "添加到联系人", and picking it starts the system contact insert
		// screen with that number filled in.
		pick(stranger.equals(session(0).getUserName()) ? 0 : 1, "添加到联系人");
		Intent insert = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(stranger, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void noticeSessionsOpenTheirScreensInsteadOfAChat() throws Exception {
		openTab();
		// The system and enterprise senders get names in the VOIP map so that Registered.device
		// can make devices for them.
		Registered.VOIP.put("system", "system_cas@yuntongxun.com");
		Registered.device("system").sendInstanceMessage(Registered.VOIP.get(Registered.ME), "系统维护通知", null, null);
		Await.until(() -> sessions() == 1);
		tap(0);
		assertEquals(SystemMsgActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		Registered.VOIP.put("enterprise", "18000000001");
		Registered.device("enterprise").sendInstanceMessage(Registered.VOIP.get(Registered.ME), "企业通知", null, null);
		Await.until(() -> sessions() == 2);
		// The enterprise session opens EnterpriseActivity with level 0 rather than a chat.
		tap("18000000001".equals(session(0).getContactId()) ? 0 : 1);
		Intent open = shadowOf(launcher).getNextStartedActivity();
		assertEquals(EnterpriseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("level", -1));
	}
}
