package com.galravo.lovediarymessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravo.promo.PromoUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: each test starts with a new process's static state and ends with the work
 * its screens left in the background closed. Also the shared steps: starting screens as the app
 * does.
 */
public abstract class AppTestSupport {
	@Before
	public void startAsNewProcess() {
		newProcess();
	}

	@After
	public void closeBackgroundWork() throws InterruptedException {
		endTest();
	}

	/** What a new process starts with: the caches and once-per-process flags of the code. */
	public static void newProcess() {
		// Robolectric runs all tests in one JVM, so static caches and flags are reset here.
		// Otherwise a test would see state left by an earlier one.
		ReflectionHelpers.setStaticField(PromoUtils.class, "tabs", null);
		ReflectionHelpers.setStaticField(PromoUtils.class, "tips", null);
		ReflectionHelpers.setStaticField(PromoUtils.class, "stories", null);
		PromoUtils.splashAdPending = true;
		ReflectionHelpers.setStaticField(ListMessageActivity.class, "favoriteToastShown", false);
		ReflectionHelpers.setStaticField(ListMessageActivity.class, "userToastShown", false);
		ReflectionHelpers.setStaticField(SendMessageActivity.class, "favoriteToastShown", false);
	}

	/**
	 * setup() drives the screen through create, start and resume until it is visible.
	 */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts the screen that the given one opened last, with the intent it was given. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Consumes the next started intent, and checks its target before starting that screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertNotNull("no screen was started", next);
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	/** Waits for the promo fetches that started screens began in the background. */
	public static void awaitPreload() throws InterruptedException {
		// Only live threads are listed, so fetches that have already finished are skipped. Each
		// join is capped at 30 s, so a hung fetch cannot block the suite forever.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("PromoPreloader"))
				t.join(30000);
	}

	/** The loading dialogs shown in this test, or only those still on screen. */
	public static int loadingDialogs(boolean onScreen) {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A loading dialog is one whose content root's first child is a TextView reading
			// "Loading...". With onScreen false, closed ones count too.
			View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			if (content instanceof TextView && "Loading...".contentEquals(((TextView) content).getText())
					&& (dialog.isShowing() || !onScreen))
				count++;
		}
		return count;
	}

	/** Takes the step until two more loading dialogs have shown: only the latest may stay on screen. */
	public static void assertOneLoadingDialogAfterTwo(Runnable step) {
		int before = loadingDialogs(false);
		// Stops once two new loading dialogs have shown, or after 500 steps. The assert after the
		// loop tells the two cases apart.
		for (int i = 0; i < 500 && loadingDialogs(false) < before + 2; i++)
			step.run();
		org.junit.Assert.assertTrue(loadingDialogs(false) >= before + 2);
		org.junit.Assert.assertEquals(1, loadingDialogs(true));
	}

	/**
	 * Ends a test: the promo fetches finish, and shown dialogs close, since the loading dialogs'
	 * timers outlive the test and would otherwise close their dialog within the next one.
	 */
	public static void endTest() throws InterruptedException {
		awaitPreload();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing())
				dialog.dismiss();
		// Runs whatever the dismissals posted, so it cannot leak into the next test.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
