/*
 * Drives the app's exit and rate-prompt flow end to end under Robolectric. Launches are counted by
 * starting FlashActivity, and elapsed time is faked by moving the stored first-launch timestamp
 * backwards in the "apprater" preferences. launch, ageFirstLaunch and clickYes build the
 * sequences, while button finds a showing dialog button by its exact label, so a null result means
 * the rate prompt is absent. Each test runs launches first, then ageing, then the exit press, so
 * the prompt's conditions are already in place when Yes is pressed.
 */
package com.galravo.lovediarymessage;

import static com.galravo.promo.PromoTest.exitDialog;
import static com.galravo.promo.PromoTest.opened;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;

import com.galravo.promo.AppRater;
import com.galravo.promo.PromoTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest extends AppTestSupport {
	private static final long DAY = DateUtils.DAY_IN_MILLIS;
	private static final String RATE = "Rate Love Diary Message";
	private SharedPreferences rater;

	@Before
	public void setUp() {
		// AppRater.appName is static and outlives a single test, so it is set to a fixed value
		// before each test rather than keeping whatever an earlier test left there.
		ReflectionHelpers.setStaticField(AppRater.class, "appName", "");
		// Mode 0 is Context.MODE_PRIVATE; this one file holds the first-launch timestamp and the
		// dontshowagain flag that the tests read and change.
		rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
	}

	private HomeScreenActivity launch() {
		FlashActivity flash = AppTestSupport.start(FlashActivity.class);
		// Advances the paused main looper by a second so FlashActivity's delayed hand-off to the
		// home screen runs before follow looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return AppTestSupport.follow(flash, HomeScreenActivity.class);
	}

	private void ageFirstLaunch(long millis) {
		// Subtracting from the stored value pushes the first launch into the past, e.g. one DAY
		// makes it look a day old without touching the clock; commit writes synchronously so the
		// next read sees it. If the key is absent the base is 0.
		rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - millis).commit();
	}

	private static void clickYes(HomeScreenActivity home) {
		home.findViewById(R.id.btnExit).performClick();
		// PromoTest.showing picks whichever showing dialog has a btnYes, since the exit press may
		// open either exit dialog layout.
		PromoTest.showing(R.id.btnYes).findViewById(R.id.btnYes).performClick();
	}

	private static Button button(String text) {
		// getShownDialogs also keeps dialogs already dismissed, so each match is checked with
		// isShowing as well.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ArrayList<View> found = new ArrayList<View>();
			// findViewsWithText matches case-insensitive substrings, so the equals check below
			// narrows a hit to the exact label.
			dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			for (View view : found)
				if (dialog.isShowing() && view instanceof Button && text.equals(((Button) view).getText().toString()))
					return (Button) view;
		}
		// Null means no showing dialog has that label; the tests use it to assert the rate prompt
		// is not on screen.
		return null;
	}

	@Test
	public void yesClosesUntilThePromptIsDueAndNoThanksEndsIt() {
		// On the first launch, Yes finishes at once and no prompt appears.
		HomeScreenActivity home = launch();
		clickYes(home);
		assertTrue(home.isFinishing());
		assertNull(button(RATE));

		// Three launches in total plus a day of age make the prompt due, so Yes leaves the home
		// screen open and shows the prompt instead.
		launch();
		home = launch();
		ageFirstLaunch(DAY);
		clickYes(home);
		assertFalse(home.isFinishing());
		button(home.getString(R.string.no_thanks)).performClick();
		assertTrue(rater.getBoolean("dontshowagain", false));
		assertTrue(home.isFinishing());

		// Once No thanks has set dontshowagain, a later exit closes straight away.
		home = launch();
		clickYes(home);
		assertTrue(home.isFinishing());
		assertNull(button(RATE));
	}

	@Test
	public void ratePromptOpensStoreAndDeveloperPage() {
		launch();
		launch();
		HomeScreenActivity home = launch();
		ageFirstLaunch(DAY);
		clickYes(home);
		// More apps opens the developer page but keeps both the prompt and the home screen open.
		button(home.getString(R.string.more_apps)).performClick();
		assertEquals("market://developer?id=SampleStudio", opened(home));
		assertFalse(home.isFinishing());
		button(RATE).performClick();
		assertEquals("market://details?id=com.galravo.lovediarymessage", opened(home));
		assertNull(button(RATE));
		assertTrue(home.isFinishing());
	}

	@Test
	public void bothExitDialogsNoStaysRateOpensStoreYesCloses() {
		// Each marker view identifies one of the two exit dialog layouts, and both must behave the
		// same for No, Rate and Yes.
		for (int marker : new int[] { R.id.pnlMoreApps, R.id.imgPrGame }) {
			HomeScreenActivity home = launch();
			Dialog dialog = exitDialog(home, marker);
			dialog.findViewById(R.id.btnNo).performClick();
			assertFalse(dialog.isShowing());
			assertNull(opened(home));
			assertFalse(home.isFinishing());

			dialog = exitDialog(home, marker);
			dialog.findViewById(R.id.btnRateApp).performClick();
			assertFalse(dialog.isShowing());
			assertEquals("market://details?id=com.galravo.lovediarymessage", opened(home));
			assertFalse(home.isFinishing());

			exitDialog(home, marker).findViewById(R.id.btnYes).performClick();
			assertTrue(home.isFinishing());
		}
	}

	private static boolean promptShown() {
		HelpActivity screen = AppTestSupport.start(HelpActivity.class);
		boolean shown = AppRater.showRateDialog(screen);
		// showRateDialog is expected to finish the screen exactly when it does not show the
		// prompt, so this one assertion ties the two outcomes together.
		assertEquals(!shown, screen.isFinishing());
		return shown;
	}

	@Test
	public void promptNeedsThreeLaunchesAndADaySinceTheFirst() {
		// Two launches aged two days give no prompt, and the third launch makes it due, so both
		// the launch count and the age are needed.
		AppTestSupport.start(FlashActivity.class);
		AppTestSupport.start(FlashActivity.class);
		ageFirstLaunch(2 * DAY);
		assertFalse(promptShown());
		AppTestSupport.start(FlashActivity.class);
		assertTrue(promptShown());

		// Clearing the preferences restarts the count. With three launches, an age a minute short
		// of DAY gives no prompt, and adding that minute back makes it show.
		rater.edit().clear().commit();
		for (int i = 0; i < 3; i++)
			AppTestSupport.start(FlashActivity.class);
		ageFirstLaunch(DAY - 60000);
		assertFalse(promptShown());
		ageFirstLaunch(60000);
		assertTrue(promptShown());
	}
}
