/*
 * Counts app launches and, after enough launches and time, shows a dialog asking the user to rate
 * the app. The dialog's buttons open the store listing, stop future prompts, or open the
 * developer's store page. Both static methods share the "apprater" preferences and the static name
 * fields. trackLaunch should run first on each launch, since only it fills appName, which the
 * dialog title and message use. The context is cast to Activity, so it must be one; each path that
 * shows no dialog finishes that activity.
 */
package com.galravo.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.lovediarymessage.R;

public class AppRater {
	/**
	 * Set only by trackLaunch, so it stays empty if showRateDialog runs first.
	 */
	private static String appName = "";
	private static String packageName = "";

	public static void trackLaunch(final Context context) {
		appName = context.getString(R.string.app_name);
		packageName = context.getPackageName();
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();

		// The counter grows on every launch, even after the user opts out; the third call stores
		// 3.
		final long launch_count = prefs.getLong("launch_count", 0) + 1;
		edit.putLong("launch_count", launch_count);
		boolean dontshow = prefs.getBoolean("dontshowagain", false);
		if (!dontshow) {
			// A stored 0 means no first launch was recorded yet, so the time is written once and
			// kept after that.
			if (prefs.getLong("date_firstlaunch", 0) == 0)
				edit.putLong("date_firstlaunch", System.currentTimeMillis());
			edit.commit();
		} else {
			edit.commit();
		}

	}

	/**
	 * Returns true only when the dialog is now showing and the activity stays open; false means
	 * the activity has already been finished.
	 */
	public static Boolean showRateDialog(final Context context) {
		packageName = context.getPackageName();
		// Ask only after 3 launches and at least one day since the first launch
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		boolean dontshow = prefs.getBoolean("dontshowagain", false);
		if (dontshow) {
			((Activity) context).finish();
			return false;
		} else {
			final long launch_count = prefs.getLong("launch_count", 0);
			final long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			if (launch_count >= 3)
				if (System.currentTimeMillis() >= date_firstLaunch + 1 * DateUtils.DAY_IN_MILLIS) {

					final Dialog dialog = new Dialog(context);
					dialog.setTitle("Rate " + appName);

					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setBackgroundColor(Color.parseColor("#fbcfcf"));

					TextView tv = new TextView(context);
					tv.setText(String.format(context.getResources().getString(R.string.rate_app_msg), appName));
					tv.setWidth(240);
					tv.setPadding(4, 0, 4, 10);
					ll.addView(tv);

					tv.setTextColor(Color.BLACK);

					final Button b1 = new Button(context);
					b1.setText("Rate " + appName);
					b1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The market scheme opens the store app; when no app handles it, the
							// same intent is retried with the web address.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
							try {
								context.startActivity(i);
							} catch (ActivityNotFoundException e) {
								i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
								context.startActivity(i);
							}
							dialog.dismiss();
							((Activity) context).finish();
						}
					});
					ll.addView(b1);

					final Button b2 = new Button(context);
					b2.setText(R.string.no_thanks);
					b2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Editor editor = prefs.edit();
							if (editor != null) {
								// Once set, every later showRateDialog call finishes the activity
								// without asking.
								editor.putBoolean("dontshowagain", true);
								editor.commit();
							}
							dialog.dismiss();
							((Activity) context).finish();
						}
					});
					ll.addView(b2);

					final Button b3 = new Button(context);
					b3.setText(R.string.more_apps);
					b3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent http = new Intent(Intent.ACTION_VIEW);
							// This button leaves the dialog open: it tries the store app, then the
							// web page, and shows a toast only when neither can start.
							http.setData(Uri.parse("market://developer?id=SampleStudio"));
							if (startActivitySafely(http, context)) {
								return;
							}

							http.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
							if (startActivitySafely(http, context)) {
								return;
							}

							Toast.makeText(context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
						}

					});
					ll.addView(b3);

					dialog.setContentView(ll);
					dialog.show();
					return true;
				} else
					((Activity) context).finish();
			else
				((Activity) context).finish();
		}
		return false;
	}

	/**
	 * Reports whether an activity handled the intent, instead of letting ActivityNotFoundException
	 * escape.
	 */
	private static boolean startActivitySafely(Intent intent, Context context) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
		}
		return false;

	}
}
