/*
 * Builds the exit-confirmation dialog, with up to four promo buttons, and keeps the promo data
 * behind those buttons fresh. prepareCache chooses the image cache folder and starts
 * PromoPreloader. The preloader refreshes three '@__@'-joined lists in SharedPreferences and
 * downloads their images through PromoUtils.loadCachedBitmap. showExitDialog later reads the apps
 * list and the same cacheDir to fill its buttons, so prepareCache must run first, because only
 * prepareCache assigns cacheDir. In each list, even entries are image URLs and odd entries are
 * store query strings for PromoUtils.openMarket.
 */
package com.galravo.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.lovediarymessage.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PromoDialog {

	public static String appsVersion = "18";
	public static String cacheDirName = "LoveDiaryMsgCache";
	public static String prefsName = "PrApps_LoveDiaryMsg";
	public static String appsPrefKey = "PrAppsData_LoveDiaryMsg";
	public static String interstitialPrefKey = "PrInterstitial_LoveDiaryMsg";
	public static String logoGamesPrefKey = "PrLogoGames_LoveDiaryMsg";
	public static String separator = "@__@";

	private Activity activity;
	private File cacheDir;
	/**
	 * Passed to PromoFetcher.fetchInternalPromo in place of appsVersion; the preloader reads the
	 * first eight image entries of this zone's list.
	 */
	private final String interstitialZoneId = "1000"; // 8x2 = 16
	private final String logoGamesZoneId = "1001";
	/**
	 * Both fields are reused by every showExitDialog call and reset at the start of its loop;
	 * click handlers read the tag stored on each view instead, because these fields have moved
	 * past the last button by the time a click happens.
	 */
	private int buttonIndex = 0;
	private Integer tagCounter = 1;

	public PromoDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Uses a folder on external storage when it is mounted, otherwise the app's private cache,
	 * creates it if missing, then starts a preloader below normal priority. Any exception is
	 * swallowed, which can leave cacheDir unset and no preload running.
	 */
	public void prepareCache() {	
		try {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(
						android.os.Environment.getExternalStorageDirectory(),
						cacheDirName);
			} else {
				cacheDir = activity.getCacheDir();
			}
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			PromoPreloader promoPreloader = new PromoPreloader();
			promoPreloader.setPriority(Thread.NORM_PRIORITY - 1);
			// A freshly created thread is always NEW, so each prepareCache call starts its own
			// preloader.
			if (promoPreloader.getState() == Thread.State.NEW) {
				promoPreloader.start();
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Runs off the UI thread because loadCachedBitmap may download over the network; every failure
	 * is swallowed by the catch at the end of run.
	 */
	class PromoPreloader extends Thread {
		@Override
		public void run() {
			try {
				// Without a network nothing is fetched or downloaded, and the stored lists stay as
				// they were.
				if (!PromoUtils.hasNetwork(activity))
					return;
				
				SharedPreferences sharedPref = activity.getSharedPreferences(prefsName,
						Activity.MODE_PRIVATE);

				String apps = sharedPref.getString(appsPrefKey, "");
				Random rn = new Random();
				// nextInt(5) yields 0 to 4, so a stored list is refetched on about one run in
				// five; an empty list is always fetched.
				int randInt = rn.nextInt(5);
				if ("".equals(apps) || randInt == 0) {
					apps = PromoFetcher.fetchInternalPromo(activity,
							appsVersion);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(appsPrefKey, apps);
					editor.commit();
				}

				// Image entries 0, 2, 4 and 6 are read, so a list with fewer than 7 entries throws
				// here and the outer catch ends the run, skipping the interstitial and logo-game
				// steps.
				String[] appsArr = apps.split(separator);
				for (int i = 0; i < 4; i++)
					PromoUtils.loadCachedBitmap(cacheDir,
							appsArr[i * 2]);

				// interstitial
				String interstitial = sharedPref.getString(interstitialPrefKey, "");
				rn = new Random();
				// nextInt(4) refetches on about one run in four, a little more often than the apps
				// list.
				randInt = rn.nextInt(4);
				if ("".equals(interstitial) || randInt == 0) {
					interstitial = PromoFetcher.fetchInternalPromo(activity,
							interstitialZoneId);

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(interstitialPrefKey, interstitial);
					editor.commit();
				}
				
				String[] interstitialArr = interstitial.split(separator);
				// Reads image entries 0 through 14, so this list needs at least 15 entries.
				for (int i = 0; i < 8; i++) {
					PromoUtils.loadCachedBitmap(cacheDir,
							interstitialArr[i * 2]);
				}

				// logo game
				String logoGames = sharedPref.getString(logoGamesPrefKey, "");
				rn = new Random();
				randInt = rn.nextInt(4);
				if ("".equals(logoGames) || randInt == 0) {
					logoGames = PromoFetcher.fetchInternalPromo(activity,
							logoGamesZoneId);

					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(logoGamesPrefKey, logoGames);
					editor.commit();
				}
				String[] logoGamesArr = logoGames.split(separator);
				// Unlike the two fixed loops above, this one follows the list length:
				// 'a@__@b@__@c' has 3 entries, 3 / 2 = 1, so only 'a' is loaded.
				for (int i = 0; i < (logoGamesArr.length / 2); i++)
					PromoUtils.loadCachedBitmap(cacheDir,
							logoGamesArr[i * 2]);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills the promo panel from the stored apps list and wires the rate, store and cancel
	 * buttons. It then scales the dialog from its design size to the current screen, and halves
	 * the panel height when no promo apps could be shown.
	 */
	public void showExitDialog() {
		final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_confirm_exit);

		Boolean appsLoaded = false;
		final LinearLayout linearLayout = (LinearLayout) dialog
				.findViewById(R.id.pnlMoreApps);

		List<ImageView> moreAppViews = new ArrayList<ImageView>();
		try {
			SharedPreferences sharedPref = activity.getSharedPreferences(prefsName,
					Activity.MODE_PRIVATE);

			String apps = sharedPref.getString(appsPrefKey, "");
			if (!"".equals(apps)) {
				try {
					final String[] parts = apps.split(separator);
					int[] ids = { R.id.btnGame1, R.id.btnGame2, R.id.btnGame3,
							R.id.btnGame4 };

					// tags point at the odd entries (market ids) of parts
					tagCounter = 1;
					// A list too short for entry 6 throws into the catch below, which hides the
					// panel; buttons wired before the failure stay in moreAppViews and are still
					// resized.
					for (buttonIndex = 0; buttonIndex < ids.length; buttonIndex++) {
						final ImageView btnGame = (ImageView) dialog.findViewById(ids[buttonIndex]);
						btnGame.setImageBitmap(PromoUtils.loadCachedBitmap(
								cacheDir, parts[buttonIndex * 2]));
						// For example, the fourth button gets tag 7 and so opens parts[7].
						btnGame.setTag(tagCounter);
						tagCounter += 2;
						btnGame.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closes both the dialog and the activity, so choosing a promo app
								// also exits.
								PromoUtils.openMarket(activity,
										parts[(Integer) btnGame.getTag()]);
								dialog.dismiss();
								activity.finish();
							}
						});
						moreAppViews.add(btnGame);
					}
					// Reached only when all four buttons were filled without an exception.
					appsLoaded = true;
					linearLayout.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
					linearLayout.setVisibility(View.GONE);
				}
			} else {
				linearLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			linearLayout.setVisibility(View.GONE);
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Dismisses first, then hands over to AppRater.showRateDialog.
				AppRater.showRateDialog(activity);
			}
		});
		Button btnRateApp = (Button) dialog.findViewById(R.id.btnRateApp);
		btnRateApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Opens this app's own store page, leaving the activity running.
				PromoUtils.openMarket(activity,
						"id=com.galravo.lovediarymessage");
			}
		});
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		// Fills the shared screen metrics if they are still zero, before the sizing below uses
		// them.
		PromoUtils.initScreenSize(activity);
		List<View> views = new ArrayList<View>();
		views.add(btnYes);
		views.add(btnNo);
		views.add(btnRateApp);
		for (ImageView imageView : moreAppViews) {
			views.add(imageView);
		}
		LinearLayout containerPr = (LinearLayout) dialog
				.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams params = containerPr.getLayoutParams();
		int width = params.width;
		int height = params.height;
		// Scales from a 640x960 design: a width of 600 on a 1080-wide screen at density 3 gives
		// 600 * 1080 / 640 = 1012, then 1012 / 3 = 337.
		width = width * PromoUtils.screenWidth / 640;
		height = height * PromoUtils.screenHeight / 960;
		width = (int) (width / PromoUtils.density);
		height = (int) (height / PromoUtils.density);

		// With no promo apps the panel is hidden, so the container is given half of its scaled
		// height.
		if (!appsLoaded) {
			height = height / 2;
		}

		containerPr.setLayoutParams(new FrameLayout.LayoutParams(
				width, height));
		// Scales the buttons against a different base, 600x1024, through the same shared metrics.
		PromoUtils.resizeViews(views, activity);
	}
}
