/*
 * Tests the promo feature end to end under Robolectric against the local PromoService HTTP server.
 * The home screen's preload fetches each zone's image and store-query pairs, stores them in shared
 * preferences and caches the images. The exit dialogs, the inside dialog and the messages screen's
 * logo buttons then show those cached images and open the tapped app's market URI. Each test gets
 * a fresh server, passed to the app through the promo.service.url system property. Other tests cut
 * the network or point at a missing path and check the built-in fallback apps.
 */
package com.galravo.promo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.galravo.lovediarymessage.AppTestSupport;
import com.galravo.lovediarymessage.HomeScreenActivity;
import com.galravo.lovediarymessage.MessagesScreenActivity;
import com.galravo.lovediarymessage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import promoservice.PromoService;

@RunWith(RobolectricTestRunner.class)
public class PromoTest extends AppTestSupport {
	/**
	 * App names alternate with their placeholder colours as six lowercase hex digits, in the
	 * service's order, so app j has its name at 2j and its colour at 2j+1. The tests use the same
	 * step-2 positions as the stored pairs.
	 */
	private static final List<String> APPS = Arrays.asList("heartpuzzle", "e53935", "rosegarden", "8e24aa",
			"lovequiz", "1e88e5", "datenight", "43a047", "cupidrun", "fb8c00", "kisscount", "00897b",
			"moonletters", "3949ab", "sweetnotes", "6d4c41");
	private PromoService service;
	private String defaultUrl;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server bind a free port; url() reports the one chosen.
		service = new PromoService(0);
		// Saved so tearDown can put the setting back for the next test.
		defaultUrl = System.getProperty("promo.service.url");
		System.setProperty("promo.service.url", service.url());
	}

	@After
	public void tearDown() throws Exception {
		// Waits for the preload this test started to finish before its server goes away.
		AppTestSupport.awaitPreload();
		service.stop();
		System.setProperty("promo.service.url", defaultUrl);
	}

	/** Clicks Exit until the exit dialog holding the view markerId shows, closing the other kind with No. */
	public static Dialog exitDialog(Activity home, int markerId) {
		for (int i = 0; i < 200; i++) {
			home.findViewById(R.id.btnExit).performClick();
			// showing returns null when no dialog with a Yes button is up, and the next line then
			// throws NullPointerException.
			Dialog dialog = showing(R.id.btnYes);
			if (dialog.findViewById(markerId) != null)
				return dialog;
			dialog.findViewById(R.id.btnNo).performClick();
		}
		throw new AssertionError("no exit dialog with " + markerId);
	}

	public static Dialog showing(int viewId) {
		// getShownDialogs also holds dialogs shown earlier and since dismissed, hence the
		// isShowing check; the first showing dialog that holds viewId wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(viewId) != null)
				return dialog;
		return null;
	}

	public static String opened(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each launch is reported once;
		// null means nothing was started since the last call.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	/** The promoted app whose placeholder colour the view shows, or null when it shows no fetched image. */
	private static String appShown(View view) {
		Drawable image = ((ImageView) view).getDrawable();
		if (!(image instanceof BitmapDrawable))
			return null;
		Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
		// Example: a centre pixel of 0xff1e88e5 masks to 1e88e5, found at index 5, so the app is
		// APPS.get(4), lovequiz. (48,48) is the middle of the service's 96x96 placeholder, inside
		// its filled circle. A colour not in the list gives -1 and null.
		int i = APPS.indexOf(String.format("%06x", bitmap.getPixel(48, 48) & 0xffffff));
		return i < 0 ? null : APPS.get(i - 1);
	}

	private HomeScreenActivity homeWithCache() throws Exception {
		HomeScreenActivity home = AppTestSupport.start(HomeScreenActivity.class);
		AppTestSupport.awaitPreload();
		// Stopping the server after the preload means everything checked next must come from the
		// stored preferences and cached files.
		service.stop();
		return home;
	}

	@Test
	public void prepareCacheStoresEachZoneAndCachesItsImages() throws Exception {
		HomeScreenActivity home = homeWithCache();
		// Pairs of preference key and expected part count; each stored value alternates image URL
		// and store query, so 8, 16 and 10 parts are 4, 8 and 5 apps. A missing key reads as "",
		// which splits into one part and fails the count with the key as message.
		String[] counts = { PromoDialog.appsPrefKey, "8", PromoDialog.interstitialPrefKey, "16",
				PromoDialog.logoGamesPrefKey, "10" };
		for (int k = 0; k < counts.length; k += 2) {
			String[] parts = home.getSharedPreferences(PromoDialog.prefsName, 0).getString(counts[k], "")
					.split(PromoDialog.separator);
			assertEquals(counts[k], Integer.parseInt(counts[k + 1]), parts.length);
			for (int i = 0; i < parts.length; i += 2) {
				assertEquals("id=com.example.promoted." + APPS.get(i), parts[i + 1]);
				// parts[i] is the image URL that keys the cached file.
				Bitmap cached = PromoUtils.loadCachedBitmap(home.getCacheDir(), parts[i]);
				assertNotNull(parts[i], cached);
				// Example: i = 2 expects the query for rosegarden and a centre pixel of
				// 0xff8e24aa, the opaque form of APPS.get(3).
				assertEquals(0xff000000 | Integer.parseInt(APPS.get(i + 1), 16), cached.getPixel(48, 48));
			}
		}
	}

	@Test
	public void exitDialogShowsFourPromotedAppsAndOpensTheTappedOne() throws Exception {
		HomeScreenActivity home = homeWithCache();
		Dialog dialog = exitDialog(home, R.id.pnlMoreApps);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pnlMoreApps).getVisibility());
		int[] games = { R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4 };
		for (int i = 0; i < 4; i++)
			assertEquals(APPS.get(i * 2), appShown(dialog.findViewById(games[i])));
		dialog.findViewById(R.id.btnGame3).performClick();
		assertEquals("market://details?id=com.example.promoted.lovequiz", opened(home));
		// Opening an app must also close the dialog and finish the home activity.
		assertFalse(dialog.isShowing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void exitAndInsideDialogsShowACachedImageAndOpenItsApp() throws Exception {
		HomeScreenActivity home = homeWithCache();
		View image = exitDialog(home, R.id.imgPrGame).findViewById(R.id.imgPrGame);
		// Which cached app the dialog shows is not fixed, so the test reads it from the image and
		// checks that the click opens that same app.
		String app = appShown(image);
		assertNotNull(app);
		image.performClick();
		assertEquals("market://details?id=com.example.promoted." + app, opened(home));

		new PromoInsideDialog(home).showDialog();
		Dialog inside = showing(R.id.btnClose);
		image = inside.findViewById(R.id.imgPrGame);
		app = appShown(image);
		assertNotNull(app);
		image.performClick();
		assertEquals("market://details?id=com.example.promoted." + app, opened(home));
		inside.findViewById(R.id.btnClose).performClick();
		assertFalse(inside.isShowing());
	}

	@Test
	public void screenButtonsShowCachedLogosAndOpenTheirApps() throws Exception {
		HomeScreenActivity home = homeWithCache();
		home.findViewById(R.id.btnMessage).performClick();
		MessagesScreenActivity screen = AppTestSupport.follow(home, MessagesScreenActivity.class);
		int[] logos = { R.id.btnLogoGame1, R.id.btnLogoGame2, R.id.btnLogoGame3, R.id.btnLogoGame4,
				R.id.btnLogoGame5 };
		for (int i = 0; i < 5; i++)
			assertEquals(APPS.get(i * 2), appShown(screen.findViewById(logos[i])));
		screen.findViewById(R.id.btnLogoGame5).performClick();
		assertEquals("market://details?id=com.example.promoted.cupidrun", opened(screen));
	}

	@Test
	public void withoutPromoDataEverythingFallsBackToBuiltInApps() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the preload stores nothing, as the check on the empty preferences
		// below confirms.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeScreenActivity home = AppTestSupport.start(HomeScreenActivity.class);
		AppTestSupport.awaitPreload();
		assertEquals(0, home.getSharedPreferences(PromoDialog.prefsName, 0).getAll().size());

		Dialog dialog = exitDialog(home, R.id.pnlMoreApps);
		// Without data the exit dialog keeps its app panel hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.pnlMoreApps).getVisibility());
		dialog.findViewById(R.id.btnNo).performClick();
		assertBuiltInPromo(home, exitDialog(home, R.id.imgPrGame).findViewById(R.id.imgPrGame));
		new PromoInsideDialog(home).showDialog();
		assertBuiltInPromo(home, showing(R.id.btnClose).findViewById(R.id.imgPrGame));

		home.findViewById(R.id.btnMessage).performClick();
		MessagesScreenActivity screen = AppTestSupport.follow(home, MessagesScreenActivity.class);
		// The first logo must show its built-in placeholder drawable instead of a fetched image.
		assertEquals(R.drawable.ph_logo_game1,
				shadowOf(((ImageView) screen.findViewById(R.id.btnLogoGame1)).getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.btnLogoGame1).performClick();
		assertEquals("market://details?id=com.galravo.jellysmash", opened(screen));
		screen.findViewById(R.id.btnLogoGame5).performClick();
		assertEquals("market://details?id=com.galravo.jellypop", opened(screen));
	}

	private static void assertBuiltInPromo(Activity home, View image) {
		// The built-in promo shows either of two backgrounds; the click must open the app that
		// matches the one shown.
		boolean blast = shadowOf(image.getBackground()).getCreatedFromResId() == R.drawable.pr_cookie_blast;
		if (!blast)
			assertEquals(R.drawable.pr_cookie_star, shadowOf(image.getBackground()).getCreatedFromResId());
		image.performClick();
		assertEquals("market://details?id=com.galravo.cookie" + (blast ? "blast" : "star"), opened(home));
	}

	@Test
	public void serviceErrorFallsBackToBuiltInApps() throws Exception {
		// The path becomes /Missing.asmx, for which the server has no handler, so the call gets an
		// HTTP error instead of a SOAP answer.
		System.setProperty("promo.service.url", service.url().replace("Service1", "Missing"));
		HomeScreenActivity home = AppTestSupport.start(HomeScreenActivity.class);
		AppTestSupport.awaitPreload();
		assertEquals("Error", PromoFetcher.fetchInternalPromo(home, "18"));
		Dialog dialog = exitDialog(home, R.id.pnlMoreApps);
		assertEquals(View.GONE, dialog.findViewById(R.id.pnlMoreApps).getVisibility());
		dialog.findViewById(R.id.btnNo).performClick();
		assertBuiltInPromo(home, exitDialog(home, R.id.imgPrGame).findViewById(R.id.imgPrGame));
	}

	@Test
	public void cachedImageIsDecodedSampledDownAndItsFileClosed() throws Exception {
		File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big");
		FileOutputStream out = new FileOutputStream(big);
		Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A 1000-pixel width decoding to 125 means a sample size of 8.
		assertEquals(125, ImageFileUtils.decodeSampledBitmap(big).getWidth());
		// Counts this process's open file descriptors through Linux /proc; five more decodes must
		// leave fewer than five extra open, so each decode closes its file.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 5; i++)
			ImageFileUtils.decodeSampledBitmap(big);
		assertTrue(new File("/proc/self/fd").list().length < open + 5);
	}
}
