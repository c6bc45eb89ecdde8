/*
 * Robolectric tests of the entry path and the home screen. The launcher intent must start
 * FlashActivity, which counts launches in the apprater preferences and opens home after one second
 * unless Back closed it first. The home buttons, More, Exit, Back and Help must each lead to the
 * expected screen, dialog or toast. A last test starts every activity with the extras it needs and
 * compares that set with the manifest. A screen counts as showing its layout when its content root
 * has the same class as a freshly inflated copy and every id in that copy can be found on the
 * screen.
 */
package com.galravo.lovediarymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galravo.promo.DiaryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest extends AppTestSupport {
	/**
	 * Robolectric's application. Preferences written through it are the ones the screens read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Inflates the layout on its own, then checks the screen's first content child has the same
	 * view class. Texts, sizes and order are not compared.
	 */
	private static void assertHasLayout(Activity screen, int layout) {
		View expected = LayoutInflater.from(screen).inflate(layout, null);
		ViewGroup content = screen.findViewById(android.R.id.content);
		assertEquals(screen.getClass().getSimpleName(), expected.getClass(), content.getChildAt(0).getClass());
		assertIds(screen, expected);
	}

	/**
	 * Walks the inflated tree depth first. Views without an id are skipped but their children are
	 * still checked, and a failure names the screen and the missing id's resource entry.
	 */
	private static void assertIds(Activity screen, View expected) {
		if (expected.getId() != View.NO_ID)
			assertNotNull(screen.getClass().getSimpleName() + " lacks "
					+ screen.getResources().getResourceEntryName(expected.getId()),
					screen.findViewById(expected.getId()));
		if (expected instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) expected).getChildCount(); i++)
				assertIds(screen, ((ViewGroup) expected).getChildAt(i));
	}

	/**
	 * Sends a full down and up pair, as a real key press does, so a handler on either phase sees
	 * it.
	 */
	private static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Counts shown dialogs that have a btnYes and records which exit layout each one is. The
	 * layouts are told apart by a view only that layout has: pnlMoreApps for confirm, imgPrGame
	 * for interstitial, and 0 if neither is found. The count covers every dialog shown so far in
	 * the test, so it only grows.
	 */
	private static int exitDialogs(Set<Integer> kinds) {
		int count = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.btnYes) != null) {
				count++;
				kinds.add(d.findViewById(R.id.pnlMoreApps) != null ? R.layout.dialog_confirm_exit
						: d.findViewById(R.id.imgPrGame) != null ? R.layout.dialog_interstitial_exit : 0);
			}
		return count;
	}

	private SharedPreferences rater() {
		return app.getSharedPreferences("apprater", 0);
	}

	/**
	 * Requires the package's launcher intent to target FlashActivity, then starts that activity
	 * with the same intent.
	 */
	private Activity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launcher);
		assertEquals(FlashActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherCountsLaunchAndOpensHomeAfterOneSecondUnlessBackClosedTheSplash() {
		// The wall clock bounds the stored date_firstlaunch. The uptime clock is the one the main
		// looper's delays are measured on.
		long before = System.currentTimeMillis();
		long start = SystemClock.uptimeMillis();
		Activity flash = launch();
		assertHasLayout(flash, R.layout.flash);
		assertEquals(1, rater().getLong("launch_count", 0));
		long first = rater().getLong("date_firstlaunch", 0);
		assertTrue(first >= before && first <= System.currentTimeMillis());

		// Idles to one millisecond short of a second after launch began, so nothing may have
		// started yet. For example, if setup took 40 ms, this idles 959 ms, and the next
		// millisecond must fire the delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 999 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(flash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(flash.isFinishing());
		assertHasLayout(AppTestSupport.follow(flash, HomeScreenActivity.class), R.layout.home_screen);

		// Second launch: pressing Back on the splash must finish it and leave nothing started,
		// even after two seconds.
		flash = launch();
		pressBack(flash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(flash.isFinishing());
		assertNull(shadowOf(flash).getNextStartedActivity());
	}

	@Test
	public void laterLaunchesCountOnButKeepFirstLaunchDate() {
		// Stored state of two earlier launches. The count must go on to 3, and the first-launch
		// time must not be overwritten.
		rater().edit().putLong("date_firstlaunch", 1234L).putLong("launch_count", 2).commit();
		launch();
		assertEquals(3, rater().getLong("launch_count", 0));
		assertEquals(1234L, rater().getLong("date_firstlaunch", 0));

		// Clearing drops the old count, so even with dontshowagain set the next launch counts
		// again from 1.
		rater().edit().clear().putBoolean("dontshowagain", true).commit();
		launch();
		assertEquals(1, rater().getLong("launch_count", 0));
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		// Each row gives a home button id, the screen it must open, and that screen's layout. A
		// new home screen is started per row because each click finishes it.
		Object[][] menu = {
				{ R.id.btnMessage, MessagesScreenActivity.class, R.layout.messages_screen },
				{ R.id.btnDiary, ListDiaryActivity.class, R.layout.activity_list_diary },
				{ R.id.btnLoveAdvice, ListGoiYActivity.class, R.layout.activity_list_goiy },
				{ R.id.btnLoveStory, ListTruyenNganActivity.class, R.layout.activity_list_truyenngan },
				{ R.id.btnYourMessage, CreateMessageActivity.class, R.layout.activity_create_message },
				{ R.id.btnOption, SignatureActivity.class, R.layout.signature },
				{ R.id.btnHelp, HelpActivity.class, R.layout.help } };
		for (Object[] row : menu) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) row[1];
			Activity home = AppTestSupport.start(HomeScreenActivity.class);
			home.findViewById((Integer) row[0]).performClick();
			assertTrue(screen.getSimpleName(), home.isFinishing());
			Activity opened = AppTestSupport.follow(home, screen);
			assertHasLayout(opened, (Integer) row[2]);
			// The create-message screen must learn through the callScreen extra that it came from
			// home.
			if (opened instanceof CreateMessageActivity)
				assertEquals("home", opened.getIntent().getStringExtra("callScreen"));
		}

		// With AskPass set in the Signature preferences, the diary button must lead to the lock
		// screen instead of the diary list.
		app.getSharedPreferences("Signature", 0).edit().putBoolean("AskPass", true).commit();
		Activity home = AppTestSupport.start(HomeScreenActivity.class);
		home.findViewById(R.id.btnDiary).performClick();
		assertHasLayout(AppTestSupport.follow(home, LockScreenActivity.class), R.layout.activity_lock_screen);
	}

	@Test
	public void moreOpensDeveloperPageInStoreElseWebElseToast() {
		Activity home = AppTestSupport.start(HomeScreenActivity.class);
		home.findViewById(R.id.btnMore).performClick();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://developer?id=SampleStudio", store.getDataString());

		// checkActivities(true) makes intents that nothing resolves fail to start. With neither
		// URI handled, the click must start nothing and show the toast.
		shadowOf(app).checkActivities(true);
		home.findViewById(R.id.btnMore).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

		String web = "https://play.google.com/store/apps/developer?id=SampleStudio";
		// A handler is registered for the web URI only. The store URI stays unresolved, so the
		// click must fall back to the web page.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		home.findViewById(R.id.btnMore).performClick();
		assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitAndBackOpenEitherKindOfExitDialog() {
		Activity home = AppTestSupport.start(HomeScreenActivity.class);
		Set<Integer> kinds = new HashSet<>();
		// Back on home must show one exit dialog and leave home open.
		pressBack(home);
		assertEquals(1, exitDialogs(kinds));
		assertFalse(home.isFinishing());
		// Exit may show either kind of dialog, so it is clicked until both kinds have appeared, at
		// most 200 times. Each click must add exactly one dialog to the count, which starts at 1
		// from Back.
		for (int i = 0; i < 200 && kinds.size() < 2; i++) {
			home.findViewById(R.id.btnExit).performClick();
			assertEquals(i + 2, exitDialogs(kinds));
		}
		assertTrue(kinds.toString(), kinds.contains(R.layout.dialog_confirm_exit));
		assertTrue(kinds.toString(), kinds.contains(R.layout.dialog_interstitial_exit));
		// A size of exactly two also proves no exit dialog matched neither layout, which would
		// have been recorded as 0.
		assertEquals(2, kinds.size());
	}

	@Test
	public void helpHomeButtonAndBackOpenHome() {
		Activity home = AppTestSupport.start(HomeScreenActivity.class);
		home.findViewById(R.id.btnHelp).performClick();
		Activity help = AppTestSupport.follow(home, HelpActivity.class);
		// The help screen's home button must finish it and start home. Below, Back must do the
		// same from a directly started help screen.
		help.findViewById(R.id.btnGoHome).performClick();
		assertTrue(help.isFinishing());
		assertHasLayout(AppTestSupport.follow(help, HomeScreenActivity.class), R.layout.home_screen);

		help = AppTestSupport.start(HelpActivity.class);
		pressBack(help);
		assertTrue(help.isFinishing());
		AppTestSupport.follow(help, HomeScreenActivity.class);
	}

	@Test
	public void everyManifestActivityOpensWithItsLayout() throws Exception {
		// One stored record gives DetailDiaryActivity a real ID to load. The ID is taken from the
		// first record found over the widest time range.
		DiaryRecord record = new DiaryRecord();
		record.title = "Title";
		record.description = "Note";
		record.date = Calendar.getInstance();
		record.categoryId = 1;
		record.smile = "drawable/smile_1";
		DiaryDao dao = new DiaryDao(app);
		dao.insertDiary(record);
		long id = dao.getDiariesInRange(0, Long.MAX_VALUE, -1).get(0).recordId;

		// Each row is an activity, its expected layout, then extra name and value pairs.
		// SetPassActivity and LockScreenActivity share one layout.
		Object[][] screens = {
				{ FlashActivity.class, R.layout.flash },
				{ HomeScreenActivity.class, R.layout.home_screen },
				{ HelpActivity.class, R.layout.help },
				{ SignatureActivity.class, R.layout.signature },
				{ SetPassActivity.class, R.layout.activity_lock_screen, "IsSetPass", true },
				{ LockScreenActivity.class, R.layout.activity_lock_screen },
				{ ListDiaryActivity.class, R.layout.activity_list_diary },
				{ CreateDiary.class, R.layout.activity_create_diary },
				{ DetailDiaryActivity.class, R.layout.activity_detail_diary, "ID", id },
				{ MessagesScreenActivity.class, R.layout.messages_screen },
				{ ListMessageActivity.class, R.layout.activity_list_message, "TAB_NAME", "langman" },
				{ SendMessageActivity.class, R.layout.activity_send_message, "TAB_NAME", "langman", "TAB_INDEX", 0 },
				{ CreateMessageActivity.class, R.layout.activity_create_message, "callScreen", "home" },
				{ ListGoiYActivity.class, R.layout.activity_list_goiy },
				{ DetailGoiYActivity.class, R.layout.activity_detail_goiy, "TAB_INDEX", 0 },
				{ ListTruyenNganActivity.class, R.layout.activity_list_truyenngan },
				{ DetailTruyenNganActivity.class, R.layout.activity_detail_truyenngan, "TAB_INDEX", 0 } };
		Set<String> covered = new HashSet<>();
		for (Object[] row : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) row[0];
			Intent intent = new Intent(app, screen);
			// Extras are read in pairs from index 2. Each value is put with its own boxed type so
			// the screen's matching getter finds it, as the ID must arrive as a long.
			for (int i = 2; i < row.length; i += 2) {
				Object v = row[i + 1];
				if (v instanceof String)
					intent.putExtra((String) row[i], (String) v);
				else if (v instanceof Long)
					intent.putExtra((String) row[i], (Long) v);
				else if (v instanceof Boolean)
					intent.putExtra((String) row[i], (Boolean) v);
				else
					intent.putExtra((String) row[i], (Integer) v);
			}
			Activity opened = AppTestSupport.start(screen, intent);
			// Every screen must stay open after setup, not finish itself on start.
			assertFalse(screen.getSimpleName(), opened.isFinishing());
			assertHasLayout(opened, (Integer) row[1]);
			covered.add(screen.getName());
		}
		Set<String> manifest = new HashSet<>();
		for (ActivityInfo info : app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
			manifest.add(info.name);
		// The covered set must equal the manifest's activities exactly. An activity added without
		// a row here fails, and so does a row for an undeclared one.
		assertEquals(manifest, covered);
	}
}
