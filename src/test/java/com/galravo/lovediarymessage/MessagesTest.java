/*
 * Exercises the message screens: the menu opening ListMessageActivity on a tab, paging in
 * SendMessageActivity, and sending by SMS, share and clipboard. It also covers favourites and
 * creating, editing and deleting the user's own messages in CreateMessageActivity. Small static
 * helpers read labels, click, type and swipe, and list, create, edit and saveNew build the usual
 * screen paths on top of start and follow. Persistence is checked by calling newProcess and
 * reading the data back, while fileText checks that saved words do not appear verbatim in the
 * app's private files. Tab tags select the list shown; "TuTao" holds the user's messages and
 * "YeuThich" the favourites.
 */
package com.galravo.lovediarymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galravo.promo.PromoUtils;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestSupport {
	private final Application app = RuntimeEnvironment.getApplication();

	ListMessageActivity list(String tab) {
		// The TAB_NAME extra selects the starting tab by its tag.
		return start(ListMessageActivity.class, new Intent(app, ListMessageActivity.class).putExtra("TAB_NAME", tab));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String index(Activity a) {
		return text(a, R.id.txtCurrentIndex);
	}

	static String count(Activity a) {
		return text(a, R.id.txtNumOfMsg);
	}

	static String row(Activity a, int pos) {
		ListView lv = (ListView) a.findViewById(R.id.lstMsg);
		// Asks the adapter for a fresh row view instead of reading a laid-out child, so any
		// position can be read whether or not it is on screen.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.text2)).getText().toString();
	}

	static <T extends Activity> T open(Activity a, int listId, int pos, Class<T> next) {
		ListView lv = (ListView) a.findViewById(listId);
		// Idling lets the ListView lay out its children first; without it getChildAt would return
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		// performItemClick passes the row view, position and id that a real tap would, so the
		// activity's item listener handles it.
		lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
		return follow(a, next);
	}

	static SendMessageActivity send(Activity list, int pos) {
		return open(list, R.id.lstMsg, pos, SendMessageActivity.class);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void swipe(View v, float fromX, float toX, float dy) {
		// Sends a down and, 50 ms later, an up at heights 100 and 100 + dy. The tests treat a
		// left-to-right swipe as previous and right-to-left as next, and expect a 60 px vertical
		// drift or a 20 px move to be ignored.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100 + dy, 0));
	}

	boolean toasted(int res) {
		// Looks through every toast shown since the last reset, not only the latest one.
		return ShadowToast.showedToast(app.getString(res));
	}

	static String answer(int button) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(button).performClick();
		// Idling runs whatever the button posted before the caller checks its effects; the
		// dialog's message is returned so the caller can check which question was answered.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ask).getMessage().toString();
	}

	String fileText(String name) throws Exception {
		// ISO-8859-1 maps each byte to one char, so any file content decodes without error for the
		// contains checks.
		return new String(Files.readAllBytes(app.getFileStreamPath(name).toPath()), "ISO-8859-1");
	}

	CreateMessageActivity create() {
		ListMessageActivity l = list("TuTao");
		click(l, R.id.btnAddMessage);
		return follow(l, CreateMessageActivity.class);
	}

	CreateMessageActivity edit(int index) {
		// A callScreen of "detail" plus a TAB_INDEX opens the editor on an existing message, and
		// cancelling then returns to SendMessageActivity.
		return start(CreateMessageActivity.class, new Intent(app, CreateMessageActivity.class)
				.putExtra("callScreen", "detail").putExtra("TAB_INDEX", index));
	}

	ListMessageActivity saveNew(String msg) {
		CreateMessageActivity c = create();
		type(c, R.id.txtMsg, msg);
		click(c, R.id.btnSave);
		return follow(c, ListMessageActivity.class);
	}

	void signature(boolean inUse) {
		SignatureActivity sig = start(SignatureActivity.class);
		((CheckBox) sig.findViewById(R.id.chkIsUseSignature)).setChecked(inUse);
		// This "-- Sam" text is what the SMS test later expects appended to outgoing messages when
		// the signature is in use.
		type(sig, R.id.txtSignature, "-- Sam");
		click(sig, R.id.btnOk);
	}

	void telephony(boolean present) {
		// Toggles the telephony feature that the SMS button checks before it starts an SMS intent.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, present);
	}

	@Test
	public void menuButtonsOpenTheListOnTheirTab() {
		int[] ids = {R.id.btnLoveIcon, R.id.btnHeartKiss, R.id.btnRomantic, R.id.btnGoodMorning,
				R.id.btnGoodNight, R.id.btnValentine, R.id.btnShowYourLove, R.id.btnLoveSouvenir,
				R.id.btnStory, R.id.btnSaySorry, R.id.btnBirthday, R.id.btnFunny, R.id.btnLoveQuotes,
				R.id.btnLoveFact, R.id.btnYourMessage2, R.id.btnFavorite};
		// Tags line up with ids by index. The first 14 tabs ship with messages and the last two,
		// the user's own and favourites, start empty, which the i < 14 check encodes.
		String[] tags = {"bieutuong", "HeartKiss", "langman", "buoisang", "ngungon", "valentine",
				"totinh", "kyniem", "Story", "xinloi", "Birthday", "haihuoc", "danhngon", "LoveFact",
				"TuTao", "YeuThich"};
		for (int i = 0; i < ids.length; i++) {
			MessagesScreenActivity menu = start(MessagesScreenActivity.class);
			click(menu, ids[i]);
			ListMessageActivity l = follow(menu, ListMessageActivity.class);
			assertEquals(tags[i], ((TabHost) l.findViewById(R.id.tabHostListView)).getCurrentTabTag());
			int n = ((ListView) l.findViewById(R.id.lstMsg)).getAdapter().getCount();
			assertEquals(tags[i], i < 14, n > 0);
			assertEquals("Messages: " + n, count(l));
		}
	}

	@Test
	public void listNumbersTheTabsMessagesAndFollowsTabChanges() {
		ListMessageActivity l = list("bieutuong");
		TabWidget tabs = ((TabHost) l.findViewById(R.id.tabHostListView)).getTabWidget();
		View add = l.findViewById(R.id.btnAddMessage);
		ListView lv = (ListView) l.findViewById(R.id.lstMsg);
		assertEquals("Messages: 5", count(l));
		// Rows are numbered from 1, so position 4 shows "5".
		assertEquals("5", ((TextView) lv.getAdapter().getView(4, null, lv).findViewById(R.id.text1)).getText().toString());
		assertTrue(row(l, 0).startsWith("<3 <3 <3"));
		// The add button is hidden on bundled tabs and becomes visible on the user's tab.
		assertEquals(View.GONE, add.getVisibility());

		// The favourites index is looked up rather than fixed; the tab just before it is the
		// user's own tab.
		int favourites = PromoUtils.indexOfTab(PromoUtils.getTabs(l), "YeuThich");
		tabs.getChildTabViewAt(favourites).performClick();
		assertEquals("Messages: 0", count(l));
		assertEquals(app.getString(R.string.no_favorite), ShadowToast.getTextOfLatestToast());
		tabs.getChildTabViewAt(favourites - 1).performClick();
		assertEquals(app.getString(R.string.no_user_data), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, add.getVisibility());
		// Returning to favourites and opening a fresh list on the user's tab must add no toast, so
		// neither empty-tab notice is repeated.
		int shown = ShadowToast.shownToastCount();
		tabs.getChildTabViewAt(favourites).performClick();
		list("TuTao");
		assertEquals(shown, ShadowToast.shownToastCount());
		tabs.getChildTabViewAt(1).performClick();
		assertEquals("Messages: 4", count(l));
		assertTrue(row(l, 3).startsWith("Close your eyes"));
		assertEquals(View.GONE, add.getVisibility());
	}

	@Test
	public void nextAndPreviousWrapByButtonsAndSwipes() {
		SendMessageActivity s = send(list("langman"), 1);
		// The index label is two-digit and 1-based, as "current / total".
		assertEquals("02 / 04", index(s));
		assertTrue(text(s, R.id.txtMsg).startsWith("I would choose you"));
		// From 2 of 4, two Back presses wrap past the first message to 4, and Next from 4 wraps to
		// 1.
		click(s, R.id.btnBack);
		click(s, R.id.btnBack);
		assertEquals("04 / 04", index(s));
		click(s, R.id.btnNext);
		assertEquals("01 / 04", index(s));
		View msg = s.findViewById(R.id.txtMsg);
		// A swipe from 100 to 300 goes back one, wrapping from 1 to 4; two swipes from 300 to 100
		// then go forward to 2.
		swipe(msg, 100, 300, 0);
		assertEquals("04 / 04", index(s));
		swipe(msg, 300, 100, 0);
		swipe(msg, 300, 100, 0);
		assertEquals("02 / 04", index(s));
		// A swipe with 60 px of vertical drift and one of only 20 px across both leave the index
		// unchanged.
		swipe(msg, 300, 100, 60);
		swipe(msg, 300, 280, 0);
		assertEquals("02 / 04", index(s));
	}

	@Test
	public void smsShareAndCopyCarryTheSignatureOnlyWhenInUse_smsNeedsTelephony() {
		signature(false);
		telephony(true);
		SendMessageActivity s = send(list("ngungon"), 0);
		// Clears intents started during set-up so the next started activity is the SMS one.
		shadowOf(s).clearNextStartedActivities();
		click(s, R.id.btnSMS);
		assertEquals(text(s, R.id.txtMsg), shadowOf(s).getNextStartedActivity().getStringExtra("sms_body"));
		click(s, R.id.btnShare);
		// Share is wrapped in a chooser, so the actual send intent is carried in its EXTRA_INTENT.
		Intent share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(s, R.id.txtMsg), share.getStringExtra(Intent.EXTRA_TEXT));
		// Without telephony the SMS button starts nothing and shows a toast.
		telephony(false);
		click(s, R.id.btnSMS);
		assertNull(shadowOf(s).getNextStartedActivity());
		assertTrue(toasted(R.string.sms_not_support));

		signature(true);
		telephony(true);
		s = send(list("ngungon"), 0);
		// The signature is appended directly, with no separator.
		String expected = text(s, R.id.txtMsg) + "-- Sam";
		click(s, R.id.btnSMS);
		Intent sms = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(expected, sms.getStringExtra("sms_body"));
		click(s, R.id.btnShare);
		share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(expected, share.getStringExtra(Intent.EXTRA_TEXT));
		click(s, R.id.btnCopy);
		// Copying puts the same signed text on the clipboard as SMS and share send.
		assertEquals(expected, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(toasted(R.string.copy_clipboard));
	}

	@Test
	public void favouriteFollowsTheText_showsInFavouritesAfterRestart_andIsRemovedThere() throws Exception {
		SendMessageActivity s = send(list("valentine"), 2);
		View favour = s.findViewById(R.id.btnFavor);
		String msg = text(s, R.id.txtMsg);
		click(s, R.id.btnFavor);
		assertTrue(toasted(R.string.add_bookmark));
		click(s, R.id.btnNext);
		// The favourite tag follows the message on screen. The next message shows UN_FAVORITE, two
		// presses add then remove it, and going back shows the first message still FAVORITE.
		assertEquals("UN_FAVORITE", favour.getTag());
		click(s, R.id.btnFavor);
		click(s, R.id.btnFavor);
		assertEquals("UN_FAVORITE", favour.getTag());
		assertTrue(toasted(R.string.remove_bookmark));
		click(s, R.id.btnBack);
		assertEquals("FAVORITE", favour.getTag());
		// The favourites file is checked not to contain the word Valentine verbatim.
		assertFalse(fileText("YeuThich").contains("Valentine"));

		// After a restart the favourite is read back. Removing it from inside the favourites list
		// empties that list, leaving "00 / 00" and hiding the toolbar.
		newProcess();
		ListMessageActivity fav = list("YeuThich");
		assertEquals("Messages: 1", count(fav));
		assertEquals(msg, row(fav, 0));
		s = send(fav, 0);
		assertEquals("FAVORITE", s.findViewById(R.id.btnFavor).getTag());
		click(s, R.id.btnFavor);
		assertEquals("00 / 00", index(s));
		assertEquals(View.INVISIBLE, s.findViewById(R.id.toolbar).getVisibility());

		newProcess();
		assertEquals("Messages: 0", count(list("YeuThich")));
	}

	@Test
	public void emptyFavouritesSwipedBackShowAFavouriteAddedLater() {
		SendMessageActivity s = start(SendMessageActivity.class,
				new Intent(app, SendMessageActivity.class).putExtra("TAB_NAME", "YeuThich"));
		// Swiping on an empty favourites list must not fail. The same screen then switches tabs,
		// adds a favourite and shows it as 1 of 1 back on favourites.
		swipe(s.findViewById(R.id.txtMsg), 100, 300, 0);
		TabHost host = (TabHost) s.findViewById(R.id.tabHostListView);
		host.setCurrentTabByTag("langman");
		String msg = text(s, R.id.txtMsg);
		click(s, R.id.btnFavor);
		host.setCurrentTabByTag("YeuThich");
		assertEquals(msg, text(s, R.id.txtMsg));
		assertEquals("01 / 01", index(s));
	}

	@Test
	public void loadingDialogsDoNotPileUpAndCloseWithTheirScreen() {
		ActivityController<SendMessageActivity> send = Robolectric.buildActivity(SendMessageActivity.class,
				new Intent(app, SendMessageActivity.class).putExtra("TAB_NAME", "langman")).setup();
		// Paging raises a loading dialog, and the AppTestSupport helper is given that action to
		// run; destroying the screen must leave no loading dialog showing.
		assertOneLoadingDialogAfterTwo(() -> click(send.get(), R.id.btnNext));
		send.destroy();
		assertEquals(0, loadingDialogs(true));

		ActivityController<ListMessageActivity> list = Robolectric.buildActivity(ListMessageActivity.class,
				new Intent(app, ListMessageActivity.class).putExtra("TAB_NAME", "langman")).setup();
		TabHost tabs = (TabHost) list.get().findViewById(R.id.tabHostListView);
		// 16 is the number of tabs in the menu test, so the modulo always picks an existing next
		// tab.
		assertOneLoadingDialogAfterTwo(() -> tabs.setCurrentTab((tabs.getCurrentTab() + 1) % 16));
		list.destroy();
		assertEquals(0, loadingDialogs(true));

		int shown = 0;
		// The save's loading dialog is seen only on some runs, so up to 200 fresh editors are
		// tried until one shows it. Every run must leave none behind after destroy, and the dialog
		// seen must be exactly one.
		for (int i = 0; i < 200 && shown == 0; i++) {
			ActivityController<CreateMessageActivity> c = Robolectric.buildActivity(CreateMessageActivity.class).setup();
			type(c.get(), R.id.txtMsg, "Hello");
			click(c.get(), R.id.btnSave);
			shown = loadingDialogs(true);
			c.destroy();
			assertEquals(0, loadingDialogs(true));
		}
		assertEquals(1, shown);
	}

	@Test
	public void newMessageIsSavedInYourTabAndStaysAfterRestart() throws Exception {
		ListMessageActivity l = saveNew("Coffee at eight?");
		assertTrue(toasted(R.string.save_create_message_success));
		assertEquals("TuTao", ((TabHost) l.findViewById(R.id.tabHostListView)).getCurrentTabTag());
		assertEquals("Messages: 1", count(l));
		assertEquals("Coffee at eight?", row(l, 0));
		// The file must not hold "Coffee" verbatim, yet newProcess shows the message is read back
		// intact.
		assertFalse(fileText("TuTao").contains("Coffee"));

		newProcess();
		assertEquals("Coffee at eight?", row(list("TuTao"), 0));
	}

	@Test
	public void editingReplacesTheMessage() {
		SendMessageActivity s = send(saveNew("See you soon"), 0);
		click(s, R.id.btnEdit);
		CreateMessageActivity c = follow(s, CreateMessageActivity.class);
		// Editing from a message shows the update title and the current text.
		assertEquals(app.getString(R.string.update_message_title), text(c, R.id.txtTitle));
		assertEquals("See you soon", text(c, R.id.txtMsg));
		type(c, R.id.txtMsg, "See you tonight");
		click(c, R.id.btnSave);
		assertTrue(toasted(R.string.update_message_success));
		s = follow(c, SendMessageActivity.class);
		assertEquals("See you tonight", text(s, R.id.txtMsg));
		// Saving an edit returns to SendMessageActivity on the replaced text, still 1 of 1, and
		// the list holds one entry after a restart.
		assertEquals("01 / 01", index(s));

		newProcess();
		ListMessageActivity l = list("TuTao");
		assertEquals("Messages: 1", count(l));
		assertEquals("See you tonight", row(l, 0));
	}

	@Test
	public void emptyTextIsRefusedAndNothingSaved() {
		CreateMessageActivity c = create();
		// Saving empty text is refused with a toast; the editor stays open, starts nothing and
		// creates no "TuTao" file.
		click(c, R.id.btnSave);
		assertTrue(toasted(R.string.user_text_require));
		assertFalse(c.isFinishing());
		assertNull(shadowOf(c).getNextStartedActivity());
		assertFalse(app.getFileStreamPath("TuTao").exists());

		saveNew("Keep me");
		// Resetting drops the earlier save toast so the checks below see only what follows.
		ShadowToast.reset();
		c = edit(0);
		type(c, R.id.txtMsg, "");
		// Emptying an existing message and choosing save from the cancel dialog is refused the
		// same way, and the stored text survives a restart.
		click(c, R.id.btnCancel);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(toasted(R.string.user_text_require));
		assertFalse(toasted(R.string.save_create_message_success));
		assertFalse(c.isFinishing());
		newProcess();
		assertEquals("Keep me", row(list("TuTao"), 0));
	}

	@Test
	public void cancelLeavesAtOnceWhenUnchangedElseAsksFirst() {
		CreateMessageActivity c = create();
		// Unchanged text leaves at once. Changed text asks first, where the negative button
		// discards the draft and the positive one saves it.
		click(c, R.id.btnCancel);
		follow(c, ListMessageActivity.class);

		c = create();
		type(c, R.id.txtMsg, "Draft");
		click(c, R.id.btnCancel);
		assertEquals(app.getString(R.string.confirm_save_title), answer(DialogInterface.BUTTON_NEGATIVE));
		assertEquals("Messages: 0", count(follow(c, ListMessageActivity.class)));

		c = create();
		type(c, R.id.txtMsg, "Draft");
		click(c, R.id.btnCancel);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Draft", row(follow(c, ListMessageActivity.class), 0));

		// Cancelling an edit that was opened from a message returns to SendMessageActivity.
		c = edit(0);
		click(c, R.id.btnCancel);
		follow(c, SendMessageActivity.class);
	}

	@Test
	public void characterPickerAddsItsCharacters() {
		CreateMessageActivity c = create();
		TextView msg = (TextView) c.findViewById(R.id.txtMsg);
		msg.setText("Hi ");
		click(c, R.id.btnCharacter);
		Dialog picker = null;
		// The picker is the showing dialog that contains the character grid.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.parentCharacter) != null)
				picker = d;
		ViewGroup grid = (ViewGroup) picker.findViewById(R.id.parentCharacter);
		assertEquals(5, grid.getChildCount());
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		((ViewGroup) grid.getChildAt(4)).getChildAt(4).performClick();
		assertEquals("Hi \u2665\u270c", msg.getText().toString());
		// Space adds one character, so two backspaces remove the space and then the last picked
		// character.
		picker.findViewById(R.id.btnSpaceChar).performClick();
		picker.findViewById(R.id.btnBackSpace).performClick();
		picker.findViewById(R.id.btnBackSpace).performClick();
		assertEquals("Hi \u2665", msg.getText().toString());
		picker.findViewById(R.id.btnExit).performClick();
		assertFalse(picker.isShowing());
	}

	@Test
	public void deletingAMessageRemovesItForGood() {
		// New messages are appended, so position 0 is "First"; deleting it leaves "Second" as 1 of
		// 1.
		saveNew("First");
		SendMessageActivity s = send(saveNew("Second"), 0);
		assertEquals("01 / 02", index(s));
		click(s, R.id.btnDelete);
		assertEquals(app.getString(R.string.confirm_delete_message), answer(DialogInterface.BUTTON_POSITIVE));
		assertTrue(toasted(R.string.delete_success));
		assertEquals("Second", text(s, R.id.txtMsg));
		assertEquals("01 / 01", index(s));

		newProcess();
		s = send(list("TuTao"), 0);
		assertEquals("Second", text(s, R.id.txtMsg));
		// Deleting the last message leaves "00 / 00", hides delete and edit, and makes the toolbar
		// invisible.
		click(s, R.id.btnDelete);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("00 / 00", index(s));
		assertEquals(View.GONE, s.findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.btnEdit).getVisibility());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.toolbar).getVisibility());
	}
}
