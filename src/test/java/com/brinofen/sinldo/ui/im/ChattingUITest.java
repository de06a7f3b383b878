/*
 * Drives the one-to-one chat screen under Robolectric against a second SDK device that plays the
 * peer. It checks sending and receiving of text, voice, image and file messages, and also covers
 * deletion, drafts, clearing, history paging and the volume keys. Before each test the account is
 * signed in and registered, and the peer device is created with a listener that collects what it
 * receives into peerInbox. After each test the helper and the SDK are shut down. Tests open the
 * screen through chat() or openChat() and act on its views. Because delivery and send reports come
 * asynchronously, they then poll with Await.until until the adapter rows, the database (through
 * stored()) and peerInbox reach the expected state.
 */
package com.brinofen.sinldo.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.ui.plugin.gallery.ui.ImagePreviewUI;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChattingUITest {

	/**
	 * The VoIP accounts address SDK messages. The mobile numbers go into the stored account, the
	 * intent extras and the contact_user user data.
	 */
	static final String ME = "13800000001", MY_VOIP = "80010000001";
	static final String PEER = "13800000002", PEER_VOIP = "80010000002";

	/** What the peer's device got. */
	final List<InstanceMsg> peerInbox = new ArrayList<InstanceMsg>();
	/**
	 * The peer's own SDK device, created anew in setUp for each test. peerSays and peerSends send
	 * from it to MY_VOIP.
	 */
	Device peer;

	/** Stores the account as LoginUI.onUpdateUI does after a successful login, then registers the SDK. */
	static void signIn() throws Exception {
		ClientAuthInfo info = new ClientAuthInfo();
		info.setUserid(ME);
		info.setVoipAccount(MY_VOIP);
		SQLiteManager.getInstance().saveTableAfterAuth(info);
		CASApplication.getInstance().setClientAuthInfo(info);
		// Sets both the in-memory active flag and its persisted preference, so code reading either
		// one sees a registered user.
		Global.IsActive = true;
		CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, true, true);
		CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE, ME, true);
		// Runs only after the account and both preferences are stored. The assertion stops setup
		// at once if registration produced no device, rather than letting a test fail later.
		CASApplication.getInstance().initVoipHelper();
		assertNotNull(RLVoiceHelper.getInstance().getDevice());
	}

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted, so anything in the screen that checks
		// Environment.getExternalStorageState sees usable storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signIn();
		// The peer is a second device registered under PEER_VOIP. Its PeerListener appends each
		// received message to peerInbox, which the tests poll.
		peer = CCPCall.createDevice(RuntimeEnvironment.getApplication(), PEER_VOIP, new PeerListener());
	}

	@After
	public void tearDown() {
		// Releases the helper's device before the SDK as a whole is shut down.
		RLVoiceHelper.getInstance().release();
		CCPCall.shutdown();
	}

	/**
	 * Builds the chat screen for the peer with the three extras named by ChattingUI's constants:
	 * recipient VoIP account, mobile and contact name. setup() takes it through create, start and
	 * resume. The controller is returned for tests that pause and resume the screen.
	 */
	static ActivityController<ChattingUI> chat() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingUI.class)
				.putExtra(ChattingUI.RECIPIENTS, PEER_VOIP).putExtra(ChattingUI.USER_MOBILE, PEER)
				.putExtra(ChattingUI.CONTACT_USER, "钱丽");
		return Robolectric.buildActivity(ChattingUI.class, intent).setup();
	}

	/**
	 * The same screen as chat(), without the controller, for tests that never drive the lifecycle.
	 */
	static ChattingUI openChat() {
		return chat().get();
	}

	static int rows(ChattingUI ui) {
		return ui.getAdapterForce(false).getCount();
	}

	static List<IMessageDetail> stored() {
		// The session id is looked up by the peer's VoIP account. The cap of 50 is well above the
		// at most four messages any test counts through this method.
		long thread = SQLiteManager.getInstance().querySessionIdForByContactId(PEER_VOIP);
		return SQLiteManager.getInstance().queryIMessageList(thread, 50, String.valueOf(Long.MAX_VALUE));
	}

	String peerSays(String text) {
		// Sends a text with no attachment from the peer to MY_VOIP, with the peer's mobile under
		// contact_user in the user data. The returned value is not used by any test.
		return peer.sendInstanceMessage(MY_VOIP, text, null, UserData.getInstance().appendUserData("contact_user", PEER).create());
	}

	/** The peer sends one of its files, as its ChattingUI does: the file name rides in the user data. */
	void peerSends(File file) {
		// Same call with no text and the file's absolute path as the attachment. The file_name key
		// carries the name the receiving chat is expected to show and save under, as
		// receivedFileIsDownloadedUnderItsName checks.
		peer.sendInstanceMessage(MY_VOIP, null, file.getAbsolutePath(), UserData.getInstance().appendUserData("contact_user", PEER)
				.appendUserData("com.brinofen.sinldo.file_name", file.getName()).create());
	}

	public static File jpeg(String name, int width, int height) throws Exception {
		// Writes a fresh (all-transparent) bitmap of the given size as a JPEG at quality 90 into
		// the app's files directory, overwriting any file of that name. Tests compare the decoded
		// width later; for example, jpeg("peer.jpg", 640, 480) must come back 640 wide.
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return photo;
	}

	/** Presses the voice button, holds it for millis (0: none) while moving to y, and lets go. */
	static void holdVoiceButton(ChattingUI ui, long millis, float y) throws Exception {
		View voice = ui.findViewById(R.id.chatting_footer_voice_btn);
		// All three events carry event times of 0. The hold therefore lasts only as long as the
		// wall-clock wait below, and with millis 0 that wait returns at once.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		final long end = System.currentTimeMillis() + millis;
		Await.until(() -> System.currentTimeMillis() >= end);
		// The move to y comes just before the release. A y above the button, such as -50 in
		// tooShortOrCancelledRecordingSendsNothing, is the case that test expects to cancel.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	public static View rowView(ChattingUI ui, int type) {
		// Searches the list's current child views depth first for a view tagged with a
		// ViewHolderTag of the given type. It returns null until such a row is laid out, so
		// callers poll it with Await.until.
		ListView list = (ListView) ui.findViewById(R.id.chatting_history_lv);
		return find(list, type);
	}

	static View find(View v, int type) {
		// The view itself is checked before its children, so an outer tagged view wins, and the
		// first match in child order ends the search.
		if (v.getTag() instanceof ViewHolderTag && ((ViewHolderTag) v.getTag()).type == type) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static IMessageDetail lastRow(ChattingUI ui) {
		ChattingListAdapter a = ui.getAdapterForce(false);
		// The adapter's last item is the newest row. Returning null for an empty list lets Await
		// conditions test for null instead of throwing while nothing has arrived.
		return a.getCount() == 0 ? null : a.getItem(a.getCount() - 1);
	}

	@Test
	public void sendTextReachesThePeerAndTheSendReportMarksTheRowSent() throws Exception {
		final ChattingUI ui = openChat();
		EditText input = (EditText) ui.findViewById(R.id.chatting_footer_content_et);
		input.setText("你好");
		ui.findViewById(R.id.chatting_footer_send_btn).performClick();
		// The input is expected to be cleared right after the click, before any send report comes
		// back.
		assertEquals("", input.getText().toString());

		// A send status of 1 is what marks the row sent once the SDK's send report arrives.
		Await.until(() -> lastRow(ui) != null && lastRow(ui).getSendStatus() == 1);
		IMessageDetail row = lastRow(ui);
		assertEquals("你好", row.getMessageBody());
		// Outgoing rows are expected to carry direction 4, and incoming rows carry 1 in the later
		// tests.
		assertEquals(4, row.getDirection());
		long thread = SQLiteManager.getInstance().querySessionIdForByContactId(PEER_VOIP);
		// The stored copy must match the row's id and status, so the report has to update the
		// database and not only the adapter item.
		IMessageDetail stored = SQLiteManager.getInstance().queryIMessageList(thread, 20, String.valueOf(Long.MAX_VALUE)).get(0);
		assertEquals(1, stored.getSendStatus());
		assertEquals(row.getMessageId(), stored.getMessageId());

		Await.until(() -> peerInbox.size() == 1);
		IMTextMsg got = (IMTextMsg) peerInbox.get(0);
		assertEquals("你好", got.getMessage());
		assertEquals(MY_VOIP, got.getSender());
	}

	@Test
	public void messageFromThePeerAppearsInTheOpenChatAndIsRead() throws Exception {
		final ChattingUI ui = openChat();
		peerSays("在吗");
		Await.until(() -> lastRow(ui) != null && "在吗".equals(lastRow(ui).getMessageBody()));
		assertEquals(1, lastRow(ui).getDirection());
		// An unread count of 0 is how the test sees that an open chat marks the incoming message
		// read. Exactly one stored row means it was saved once.
		Await.until(() -> SQLiteManager.getInstance().queryAllUnreadCount() == 0);
		assertEquals(1, stored().size());
	}

	@Test
	public void blankTextHidesSendAndWithoutTheSdkNothingIsSent() throws Exception {
		ChattingUI ui = openChat();
		EditText input = (EditText) ui.findViewById(R.id.chatting_footer_content_et);
		input.setText("   ");
		// Input of only spaces is expected to hide the send button.
		assertEquals(View.GONE, ui.findViewById(R.id.chatting_footer_send_btn).getVisibility());
		// With the helper's device released, real text shows the send button again, but the click
		// must leave no row, no stored message and nothing at the peer.
		RLVoiceHelper.getInstance().release();
		input.setText("你好");
		ui.findViewById(R.id.chatting_footer_send_btn).performClick();
		// Runs pending main-looper work, so any send that had been posted would have happened
		// before the counts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(ui));
		assertTrue(peerInbox.isEmpty());
		assertEquals(0, stored().size());
	}

	@Test
	public void heldVoiceButtonRecordsAndSendsAVoiceMessage() throws Exception {
		final ChattingUI ui = openChat();
		// Switches the footer to voice input before the hold.
		ui.findViewById(R.id.chatting_footer_mode_btn).performClick();
		// Holds for 1600 ms with no move off the button. The test expects message type 3 and the
		// amr extension for the voice message that results.
		holdVoiceButton(ui, 1600, 10);
		Await.until(() -> rows(ui) == 1 && lastRow(ui).getSendStatus() == 1);
		assertEquals(3, lastRow(ui).getMessageType());
		Await.until(() -> peerInbox.size() == 1);
		IMAttachedMsg got = (IMAttachedMsg) peerInbox.get(0);
		assertEquals("amr", got.getExt());
	}

	@Test
	public void tooShortOrCancelledRecordingSendsNothing() throws Exception {
		ChattingUI ui = openChat();
		ui.findViewById(R.id.chatting_footer_mode_btn).performClick();
		// A press and release with no wait is the too-short case. The next call, held 1600 ms but
		// released 50 pixels above the button, is the cancelled case.
		holdVoiceButton(ui, 0, 10);
		holdVoiceButton(ui, 1600, -50);
		// Half a second of real time lets any send that did start show up before the test asserts
		// that nothing happened.
		final long end = System.currentTimeMillis() + 500;
		Await.until(() -> System.currentTimeMillis() >= end);
		assertEquals(0, rows(ui));
		assertTrue(peerInbox.isEmpty());
		assertEquals(ChattingUI.RECORD_IDLE, ui.getRecordState());
	}

	@Test
	public void chosenFileIsCopiedAndSentWithItsName() throws Exception {
		final ChattingUI ui = openChat();
		File src = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.txt");
		FileOutputStream out = new FileOutputStream(src);
		out.write("季度报告".getBytes("UTF-8"));
		out.close();
		ui.findViewById(R.id.chatting_footer_panel_file).performClick();
		// The file panel starts FileBrowserActivity for a result. The test feeds the result back
		// by hand, with file_name and file_uri extras that point at the file just written.
		Intent picker = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals(FileBrowserActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(ui).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("file_name", "report.txt").putExtra("file_uri", src.getAbsolutePath()));
		Await.until(() -> rows(ui) == 1 && lastRow(ui).getSendStatus() == 1);
		Await.until(() -> peerInbox.size() == 1);
		IMAttachedMsg got = (IMAttachedMsg) peerInbox.get(0);
		assertEquals("report.txt", UserData.getInstance().getResultByKey(got.getUserData(), "com.brinofen.sinldo.file_name"));
	}

	@Test
	public void pickedImageIsPreviewedCompressedSentAndOpensInTheGallery() throws Exception {
		ActivityController<ChattingUI> c = chat();
		final ChattingUI ui = c.get();
		File photo = jpeg("photo.jpg", 800, 600);

		ui.findViewById(R.id.chatting_footer_panel_image).performClick();
		Intent pick = shadowOf(ui).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The chat is paused while the picker result and the preview are handled, as it would be
		// behind them, and resumed once the preview has finished.
		c.pause();
		shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// A picked image is expected to open ImagePreviewUI for a result rather than send at once.
		// Clicking the action view of the preview's first menu item confirms it and finishes the
		// preview.
		Intent previewIntent = shadowOf(ui).getNextStartedActivityForResult().intent;
		ImagePreviewUI preview = Robolectric.buildActivity(ImagePreviewUI.class, previewIntent).setup().get();
		Menu menu = new RoboMenu(preview);
		preview.onCreateOptionsMenu(menu);
		MenuItemCompat.getActionView(menu.getItem(0)).performClick();
		assertTrue(preview.isFinishing());
		c.resume();

		Await.until(() -> rows(ui) == 1 && lastRow(ui).getSendStatus() == 1);
		// Type 4 with the jpg extension marks an image message, against type 2 for the files in
		// the file tests.
		assertEquals(4, lastRow(ui).getMessageType());
		Await.until(() -> peerInbox.size() == 1);
		assertEquals("jpg", ((IMAttachedMsg) peerInbox.get(0)).getExt());

		// ViewHolderTag type 3 is the image view in the row. Once it is laid out, clicking it must
		// start ImageGalleryUI, which must stay open and show a drawable.
		Await.until(() -> rowView(ui, 3) != null);
		rowView(ui, 3).performClick();
		Intent show = shadowOf(ui).getNextStartedActivity();
		assertEquals(ImageGalleryUI.class.getName(), show.getComponent().getClassName());
		ImageGalleryUI gallery = Robolectric.buildActivity(ImageGalleryUI.class, show).setup().get();
		assertTrue(!gallery.isFinishing());
		assertNotNull(((ImageView) gallery.findViewById(R.id.image_photo)).getDrawable());
	}

	@Test
	public void receivedImageIsDownloadedShownInItsRowAndOpensInTheGallery() throws Exception {
		final ChattingUI ui = openChat();
		File photo = jpeg("peer.jpg", 640, 480);
		peerSends(photo);
		Await.until(() -> rows(ui) == 1 && rowView(ui, 3) != null);
		IMessageDetail row = lastRow(ui);
		assertEquals(4, row.getMessageType());
		assertEquals(1, row.getDirection());
		// The downloaded copy must have the same byte length as the peer's source file.
		assertEquals(photo.length(), new File(row.getFileLocalPath()).length());
		ImageView thumb = (ImageView) rowView(ui, 3);
		// A thumbnail 640 wide, the source width, is what the row is expected to hold for this 640
		// by 480 photo. The gallery opened by the tap must show the same width.
		assertEquals(640, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		thumb.performClick();
		Intent show = shadowOf(ui).getNextStartedActivity();
		assertNotNull("tapping the received image opens nothing", show);
		ImageGalleryUI gallery = Robolectric.buildActivity(ImageGalleryUI.class, show).setup().get();
		assertTrue(!gallery.isFinishing());
		Drawable shown = ((ImageView) gallery.findViewById(R.id.image_photo)).getDrawable();
		assertEquals(640, ((BitmapDrawable) shown).getBitmap().getWidth());
	}

	@Test
	public void receivedFileIsDownloadedUnderItsNameAndTappingItOpensAViewer() throws Exception {
		final ChattingUI ui = openChat();
		File report = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.txt");
		FileOutputStream out = new FileOutputStream(report);
		out.write("季度报告".getBytes("UTF-8"));
		out.close();
		peerSends(report);
		// Tag type 1 is the file row's name text, expected to show the name sent in the user data.
		Await.until(() -> rows(ui) == 1 && rowView(ui, 1) != null);
		IMessageDetail row = lastRow(ui);
		assertEquals(2, row.getMessageType());
		assertEquals("report.txt", ((TextView) rowView(ui, 1)).getText().toString());
		File got = new File(row.getFileLocalPath());
		// The local copy keeps the .txt extension, and its bytes must decode as UTF-8 to exactly
		// what was written.
		assertTrue(got.getName().endsWith(".txt"));
		assertEquals("季度报告", new String(java.nio.file.Files.readAllBytes(got.toPath()), "UTF-8"));

		rowView(ui, 1).performClick();
		Intent view = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Tapping the name is expected to fire ACTION_VIEW on a file URI of the downloaded path.
		assertEquals(Uri.fromFile(got), view.getData());
	}

	@Test
	public void deletedMessageLeavesTheListAndTheDatabase() throws Exception {
		final ChattingUI ui = openChat();
		peerSays("第一条");
		Await.until(() -> rows(ui) == 1);
		// A gap of over one second puts the two arrivals in different seconds, so this test does
		// not depend on how same-second messages are handled.
		final long next = System.currentTimeMillis() + 1000;
		Await.until(() -> System.currentTimeMillis() > next);
		peerSays("第二条");
		Await.until(() -> rows(ui) == 2);
		// Deletes the oldest row (position 0) directly through doDelMsgTips and accepts its
		// confirmation dialog. Only the second message may then remain, in both the list and the
		// database.
		ui.doDelMsgTips(ui.getAdapterForce(false).getItem(0), 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(() -> rows(ui) == 1);
		assertEquals("第二条", lastRow(ui).getMessageBody());
		assertEquals(1, stored().size());
	}

	@Test
	public void typedTextIsKeptAsDraftUntilTheInputIsCleared() throws Exception {
		ChattingUI ui = openChat();
		EditText input = (EditText) ui.findViewById(R.id.chatting_footer_content_et);
		input.setText("还没写完");
		long thread = SQLiteManager.getInstance().querySessionIdForByContactId(PEER_VOIP);
		// Typing alone is expected to save a draft for the session, without storing any message.
		assertEquals("还没写完", SQLiteManager.getInstance().getDraft(thread).getMessageBody());
		assertEquals(0, stored().size());
		// A newly opened chat screen must restore the draft into its input.
		openChat();
		input = (EditText) openChat().findViewById(R.id.chatting_footer_content_et);
		assertEquals("还没写完", input.getText().toString());
		// Changing the text and then emptying it must remove the draft, so that getDraft returns
		// null.
		input.setText("再改");
		input.setText("");
		assertNull(SQLiteManager.getInstance().getDraft(thread));
	}

	@Test
	public void clearingTheChatInItsInfoScreenEmptiesItOnReturn() throws Exception {
		final ChattingUI ui = openChat();
		peerSays("在吗");
		Await.until(() -> rows(ui) == 1);
		Menu menu = new RoboMenu(ui);
		ui.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		// The first options item opens SingleChatInfoUI for a result. The clear-history preference
		// is clicked through onPreferenceClick by its key, and its dialog is confirmed.
		Intent open = shadowOf(ui).getNextStartedActivityForResult().intent;
		SingleChatInfoUI info = Robolectric.buildActivity(SingleChatInfoUI.class, open).setup().get();
		info.onPreferenceClick(info.getIPreferenceScreen(), info.getIPreferenceScreen().getBasePreference("room_clear_chatting_history"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(() -> stored().isEmpty());
		// Back on the info screen sets its result, which is handed to the chat by hand as the
		// framework would do on return.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(ui).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// The chat must then be empty yet still work: the new outgoing text and the peer's reply
		// make exactly two rows.
		Await.until(() -> rows(ui) == 0);
		((EditText) ui.findViewById(R.id.chatting_footer_content_et)).setText("还在");
		ui.findViewById(R.id.chatting_footer_send_btn).performClick();
		Await.until(() -> peerInbox.size() == 1);
		peerSays("收到");
		Await.until(() -> rows(ui) == 2 && "收到".equals(lastRow(ui).getMessageBody()));
	}

	@Test
	public void afterClearingTheChatOnItsOwnScreenASentTextLeavesNoDraft() throws Exception {
		final ChattingUI ui = openChat();
		peerSays("在吗");
		Await.until(() -> rows(ui) == 1);
		// the title bar's clear button (displayTitleAction's layout for a one-to-one chat)
		ui.displayTitleAction();
		Menu menu = new RoboMenu(ui);
		ui.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing must empty both the list and the stored history before the next send.
		Await.until(() -> rows(ui) == 0 && stored().isEmpty());
		EditText input = (EditText) ui.findViewById(R.id.chatting_footer_content_et);
		input.setText("还在");
		ui.findViewById(R.id.chatting_footer_send_btn).performClick();
		Await.until(() -> rows(ui) == 1 && peerInbox.size() == 1);
		// Sending after the clear must leave no draft in the peer's session.
		assertNull(SQLiteManager.getInstance().getDraft(SQLiteManager.getInstance().querySessionIdForByContactId(PEER_VOIP)));
		peerSays("收到");
		Await.until(() -> rows(ui) == 2 && "收到".equals(lastRow(ui).getMessageBody()));
	}

	/** Drags the chat's list down from its top, as a finger pulling for older messages. */
	static void pullDown(ChattingUI ui) {
		((ListView) ui.findViewById(R.id.chatting_history_lv)).setSelection(0);
		// Settles the selection at the first row before the drag starts.
		shadowOf(Looper.getMainLooper()).idle();
		View pull = ui.findViewById(R.id.chatting_pull_down_view);
		// DOWN at y 5, MOVEs to 60 and 400, then UP at 400: a downward drag of 395 pixels.
		float[] ys = {5, 60, 400};
		for (int i = 0; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, ys[i], 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingDownLoadsOlderHistoryAndAnEmptyChatPullsWithoutHarm() throws Exception {
		ChattingUI empty = openChat();
		pullDown(empty);
		assertEquals(0, rows(empty));

		// Inserts 25 incoming rows one second apart, starting 100 seconds ago, so m1 is the oldest
		// and m25 the newest.
		long t = System.currentTimeMillis() - 100000;
		for (int i = 1; i <= 25; i++) {
			SQLiteManager.getInstance().insertIMessage(new IMessageDetail(0, "m" + i, 0, 1, 1, 1, 0, PEER, PEER_VOIP, "钱丽",
					"第" + i + "条", t + i * 1000, t + i * 1000, null, null, null, null, 0), 1);
		}
		final ChattingUI ui = openChat();
		// Opening is expected to show the newest 20. One pull must bring in the remaining 5, with
		// the first message at position 0.
		Await.until(() -> rows(ui) == 20);
		pullDown(ui);
		assertEquals(25, rows(ui));
		assertEquals("第1条", ui.getAdapterForce(false).getItem(0).getMessageBody());
	}

	@Test
	public void messagesArrivingTogetherShowOnceAndAReplyInTheSameSecondShows() throws Exception {
		final ChattingUI ui = openChat();
		peerSays("一");
		peerSays("二");
		// The check is >= so the wait does not hang if rows repeat. The joined bodies at the end
		// check the exact content.
		Await.until(() -> rows(ui) >= 2);
		// Waits for the first 300 ms of a wall-clock second, so that the own reply and the peer's
		// third message land in the same second.
		Await.until(() -> System.currentTimeMillis() % 1000 < 300);
		((EditText) ui.findViewById(R.id.chatting_footer_content_et)).setText("好");
		ui.findViewById(R.id.chatting_footer_send_btn).performClick();
		peerSays("三");
		Await.until(() -> stored().size() == 4 && rows(ui) >= 4);
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows(ui); i++) {
			shown.append(ui.getAdapterForce(false).getItem(i).getMessageBody());
		}
		// Each of the four bodies must appear exactly once, in the order they were sent.
		assertEquals("一二好三", shown.toString());
	}

	@Test
	public void filesWithoutAJpgExtensionGoAndComeAsFiles() throws Exception {
		final ChattingUI ui = openChat();
		// One name has no extension and one ends in .jpg.txt. Both must be sent as files (type 2),
		// not images.
		for (String name : new String[] {"会议纪要", "报价.jpg.txt"}) {
			File src = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
			FileOutputStream out = new FileOutputStream(src);
			out.write("纪要".getBytes("UTF-8"));
			out.close();
			ui.findViewById(R.id.chatting_footer_panel_file).performClick();
			Intent picker = shadowOf(ui).getNextStartedActivityForResult().intent;
			shadowOf(ui).receiveResult(picker, Activity.RESULT_OK,
					new Intent().putExtra("file_name", name).putExtra("file_uri", src.getAbsolutePath()));
		}
		// The peer sends back the file without an extension. The wait ends when the last row has a
		// local path, meaning its download is done.
		peerSends(new File(RuntimeEnvironment.getApplication().getFilesDir(), "会议纪要"));
		Await.until(() -> rows(ui) == 3 && lastRow(ui).getFileLocalPath() != null);
		for (int i = 0; i < 3; i++) {
			assertEquals(2, ui.getAdapterForce(false).getItem(i).getMessageType());
		}
		assertEquals(1, lastRow(ui).getDirection());
	}

	@Test
	public void inEarpieceModeTheVolumeKeysStepTheVoiceCallStream() throws Exception {
		// Setting settings_voice_play_mode to true before opening is the earpiece case. Volume up
		// must then raise STREAM_VOICE_CALL and leave STREAM_MUSIC unchanged.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("settings_voice_play_mode", true).commit();
		ChattingUI ui = openChat();
		AudioManager audio = (AudioManager) ui.getSystemService(Context.AUDIO_SERVICE);
		int call = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL), music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		ui.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL) > call);
		assertEquals(music, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Only onReceiveInstanceMessage does anything. It appends under peerInbox's lock, because the
	 * list is filled by SDK callbacks while the test polls it.
	 */
	class PeerListener implements DeviceListener {
		public void onConnected() {}
		public void onDisconnect(int reason) {}
		public void onSendInstanceMessage(int reason, InstanceMsg msg) {}
		public void onReceiveInstanceMessage(InstanceMsg msg) {
			synchronized (peerInbox) {
				peerInbox.add(msg);
			}
		}
		public void onRecordingAmplitude(double amplitude) {}
		public void onRecordingTimeOut(long millis) {}
		public void onDownloadAttached(int reason, String savePath) {}
		public void onCallProceeding(String callId) {}
		public void onCallAlerting(String callId) {}
		public void onMakeCallFailed(String callId, int reason) {}
		public void onIncomingCall(String callId, Device.CallType type, String caller) {}
		public void onCallReleased(String callId) {}
	}
}
