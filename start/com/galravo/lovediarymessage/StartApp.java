package com.galravo.lovediarymessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import promoservice.PromoService;

/**
 * The app's start, not a test: under Robolectric as the host, it starts the promo service
 * stand-in and points the promo.service.url setting at it, resolves the MAIN/LAUNCHER activity from
 * the manifest as a launcher does, creates it, runs the main looper past the one-second splash,
 * and prints the activity in front and the texts on its screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		PromoService promo = new PromoService(0);
		System.setProperty("promo.service.url", promo.url());
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity front = launch(intent);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Intent next = shadowOf(front).getNextStartedActivity();
			// Only one hop is followed: the screen the splash starts, if it starts one.
			if (next != null)
				front = launch(next);
			// Give the promo fetch that the home screen starts time to reach the stand-in.
			Thread.sleep(1500);
		} finally {
			// Stopped even when launching throws, so the server does not keep its port.
			promo.stop();
		}
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// Needs an intent with an explicit component. asSubclass throws ClassCastException for a
		// class that is not an Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// screen is built before printing.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("In front: " + screen.getSimpleName());
		printTexts(activity.getWindow().getDecorView());
		return activity;
	}

	private static void printTexts(View view) {
		// Views that are not visible are skipped together with their children, so only text on
		// screen is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
