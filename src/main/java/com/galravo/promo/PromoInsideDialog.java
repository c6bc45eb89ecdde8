/*
 * Shows a full-height promo dialog with a close button and one promo image, then scales the
 * container and views to the screen. The image and its market target come from a random pair in
 * the preferences record, with the bitmap read from the folder getStorageDirectory picks. An empty
 * record, a null bitmap or any exception falls back to one of two bundled drawables. The target
 * stays in a field read by the image's click listener, so a tap opens the promo last chosen.
 */
package com.galravo.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public class PromoInsideDialog {
	private Activity activity;
	/**
	 * Set on every showDialog call before the image click listener is attached.
	 */
	private String targetUrl = "";

	public PromoInsideDialog(Activity activity) {
		this.activity = activity;
	}

	/*
	 * Load Promo inside
	 */
	public void showDialog() {
		// Init dialog
		final Dialog prInDialog = new Dialog(activity, R.style.FullHeightDialog);
		prInDialog.setContentView(R.layout.dialog_interstitial_inside);
		prInDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		// Init button close
		Button btnClose = (Button) prInDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing is the only action of the close button; cancelling by back does the
				// same.
				prInDialog.dismiss();
			}
		});

		// Shown before the content and sizes below are applied.
		prInDialog.show();
		// Resize dialog
		PromoUtils.initScreenSize(activity);
		// Views scaled together at the end; the close button is added now and the image after its
		// content is set.
		final List<View> listViews = new ArrayList<View>();
		listViews.add(btnClose);

		// Load image Ads
		ImageView prImage = (ImageView) prInDialog.findViewById(R.id.imgPrGame);
		SharedPreferences prefs = activity.getSharedPreferences(PromoDialog.prefsName, Activity.MODE_PRIVATE);
		String data = prefs.getString(PromoDialog.interstitialPrefKey, "");
		Random rand = new Random();
		if (!"".equals(data)) {
			try {
				// Parts alternate image name and target, so index 15 must exist; a shorter record
				// throws into the catch and shows a bundled promo.
				String[] dataArr = data.split(PromoDialog.separator);
				File cacheDir = getStorageDirectory();
				Bitmap bitmap = null;
				// Values 0 to 5 choose pair 0 and 6 to 8 pair 1, making them six and three times
				// as likely as each of pairs 2 to 7, which values 9 to 14 pick once each.
				int promoIndex = rand.nextInt(15);
				if (promoIndex >= 0 && promoIndex <= 5) {
					bitmap = PromoUtils.loadCachedBitmap(cacheDir, dataArr[0]);
					targetUrl = dataArr[1];
				} else if (promoIndex >= 6 && promoIndex <= 8) {
					bitmap = PromoUtils.loadCachedBitmap(cacheDir, dataArr[2]);
					targetUrl = dataArr[3];
				} else if (promoIndex == 9) {
					bitmap = PromoUtils.loadCachedBitmap(cacheDir, dataArr[4]);
					targetUrl = dataArr[5];
				} else if (promoIndex == 10) {
					bitmap = PromoUtils.loadCachedBitmap(cacheDir, dataArr[6]);
					targetUrl = dataArr[7];
				} else if (promoIndex == 11) {
					bitmap = PromoUtils.loadCachedBitmap(cacheDir, dataArr[8]);
					targetUrl = dataArr[9];
				} else if (promoIndex == 12) {
					bitmap = PromoUtils.loadCachedBitmap(cacheDir, dataArr[10]);
					targetUrl = dataArr[11];
				} else if (promoIndex == 13) {
					bitmap = PromoUtils.loadCachedBitmap(cacheDir, dataArr[12]);
					targetUrl = dataArr[13];
				} else {
					bitmap = PromoUtils.loadCachedBitmap(cacheDir, dataArr[14]);
					targetUrl = dataArr[15];
				}
				// Without a bitmap, the picked target is replaced too, so image and target always
				// match.
				if (bitmap != null) {
					prImage.setImageBitmap(bitmap);
				} else {
					// Load default ads
					if (rand.nextBoolean()) {
						prImage.setBackgroundResource(R.drawable.pr_cookie_blast);
						targetUrl = "id=com.galravo.cookieblast";
					} else {
						prImage.setBackgroundResource(R.drawable.pr_cookie_star);
						targetUrl = "id=com.galravo.cookiestar";
					}
				}
			} catch (Exception e) {
				// Load default ads
				if (rand.nextBoolean()) {
					prImage.setBackgroundResource(R.drawable.pr_cookie_blast);
					targetUrl = "id=com.galravo.cookieblast";
				} else {
					prImage.setBackgroundResource(R.drawable.pr_cookie_star);
					targetUrl = "id=com.galravo.cookiestar";
				}
			}
		} else {
			// Load default ads
			if (rand.nextBoolean()) {
				prImage.setBackgroundResource(R.drawable.pr_cookie_blast);
				targetUrl = "id=com.galravo.cookieblast";
			} else {
				prImage.setBackgroundResource(R.drawable.pr_cookie_star);
				targetUrl = "id=com.galravo.cookiestar";
			}
		}
		// Resize and listen click
		listViews.add(prImage);
		prImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target is read when tapped, not when the listener is made.
				PromoUtils.openMarket(activity, targetUrl);
			}
		});

		final LinearLayout containerPr = (LinearLayout) prInDialog.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams containerParam = containerPr.getLayoutParams();
		// Reference size is 640 by 960; e.g. height 480 with screenHeight 1920 and density 2 gives
		// 480*1920/960/2 = 480.
		int width = (int) (containerParam.width * PromoUtils.screenWidth / 640 / PromoUtils.density);
		int height = (int) (containerParam.height * PromoUtils.screenHeight / 960 / PromoUtils.density);
		containerPr.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		PromoUtils.resizeViews(listViews, activity);
	}

	/**
	 * Get storage directory
	 */
	private File getStorageDirectory() {
		// External folder when storage is mounted, else the activity cache; exceptions are
		// swallowed and the result may be null.
		File cacheDir = null;
		try {
			String sdState = android.os.Environment.getExternalStorageState();
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				File sdDir = android.os.Environment
						.getExternalStorageDirectory();
				cacheDir = new File(sdDir, PromoDialog.cacheDirName);
			} else {
				cacheDir = activity.getCacheDir();
			}
			if (!cacheDir.exists())
				cacheDir.mkdirs();
		} catch (Exception e) {
		}
		return cacheDir;
	}
}
