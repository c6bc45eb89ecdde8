/*
 * Builds the app's main menu: optional splash and banner ads, then nine buttons that each open
 * another screen and finish this one. On create, a random draw may raise a full-screen loading
 * dialog. A one-second timer feeds ticks to the UI thread that request an interstitial and later
 * dismiss the dialog. The interstitial listener shows an ad only while that dialog is still up.
 * Back and the exit button both go through exitApp, which picks one of two exit dialogs at random.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galravo.promo.PromoDialog;
import com.galravo.promo.PromoExitDialog;
import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreenActivity extends Activity {
	private Button optionButton, exitButton, helpButton, messageButton, diaryButton, adviceButton, storyButton, yourMessageButton, moreButton;
	private ImageView titleImage;
	private List<View> buttons;
	private Activity activity;
	private InterstitialAd interstitialAd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared flag is cleared right after the splash is shown, so later creations of this
		// screen skip the splash unless other code sets the flag again.
		if (PromoUtils.splashAdPending){
			StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
			StartAppAd.showSplash(this, savedInstanceState);
			PromoUtils.splashAdPending = false;
		}
		setContentView(R.layout.home_screen);
		// Created before anything else in onCreate because exitApp and prepareCache below both use
		// it.
		adHelper = new PromoDialog(this);
		final WebView webView = (WebView) findViewById(R.id.webbanner);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		String adLink = "<html><body style='margin:0;padding:0;'> <script type='text/javascript' src='http://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";
		webView.loadData(adLink, "text/html", "utf-8");
		activity = this;
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		// A loaded interstitial is shown only while the loading dialog is on screen. If the ad
		// arrives after the dialog closed, or never had one, another ad is requested instead.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded() && loadingDialog != null && loadingDialog.isShowing()){
					interstitialAd.show();
				} else
					requestAd();
			}
			
		});
		setupViews();
		// Randomly show the loading dialog or a promo dialog
		if (!PromoUtils.splashAdPending){
			Random random = new Random();
			int r = random.nextInt(12);
			if(r == 0)
				showLoadingDialog();
			else if(random.nextInt(24) == 2)
				new PromoInsideDialog(this).showDialog();
		}
		adHelper.prepareCache();
	}
	private Dialog loadingDialog;
	/**
	 * Each call replaces loadingDialog and timer with new objects. The timer fires immediately and
	 * then every 1000 ms.
	 */
	private void showLoadingDialog() {
		loadingDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
		// start a timer to stop dialog
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				postTimerTick();
			}
		}, 0, 1000);
	}
	/** Runnable code for an ad timer */
	private Runnable timerTick = new Runnable() {
		public void run() {
			tickCount++;
			if (tickCount == 2) {
				requestAd();
			}
			if(tickCount == 4){
				if(timer != null)
					timer.cancel();
				timer = null;
				tickCount = 0;
				loadingDialog.dismiss();
			}
		}
	};
	private void postTimerTick() {
		runOnUiThread(timerTick);
	}
	/** Timer that ultimately is used to decide when to hide the dialog */
	private Timer timer = null;
	/**
	 * Number of timer ticks (seconds) since the loading dialog was shown
	 */
	private int tickCount = 0;
	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	private PromoDialog adHelper;
	/**
	 * This is called when the activity is being created, its goal is to create all the views the user needs to be able
	 * to navigate the application.
	 */
	private void setupViews() {
		this.optionButton = (Button) findViewById(R.id.btnOption);
		this.helpButton = (Button) findViewById(R.id.btnHelp);
		this.exitButton = (Button) findViewById(R.id.btnExit);
		this.messageButton = (Button) findViewById(R.id.btnMessage);
		this.adviceButton = (Button) findViewById(R.id.btnLoveAdvice);
		this.storyButton = (Button) findViewById(R.id.btnLoveStory);
		this.yourMessageButton = (Button) findViewById(R.id.btnYourMessage);
		this.diaryButton = (Button) findViewById(R.id.btnDiary);
		this.moreButton = (Button) findViewById(R.id.btnMore);
		this.titleImage = (ImageView) findViewById(R.id.imgTitleHome);
		// Collects every view that PromoUtils.resizeViews adjusts at the end of this method,
		// including the title image.
		buttons = new ArrayList<View>();
		buttons.add(this.optionButton);
		buttons.add(this.helpButton);
		buttons.add(this.exitButton);
		buttons.add(this.messageButton);
		buttons.add(this.adviceButton);
		buttons.add(this.storyButton);
		buttons.add(this.yourMessageButton);
		buttons.add(this.diaryButton);
		buttons.add(this.moreButton);
		buttons.add(this.titleImage);
		this.exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exitApp();
			}
		});
		this.optionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, SignatureActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Tries the store app's own URI first. If no activity can handle it, the same
				// intent is retried with the web address, and a toast appears only when both fail.
				intent.setData(Uri.parse("market://developer?id=SampleStudio"));
				if (!tryStartActivity(intent)) {
					// Market app not available, try the web page
					intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
					if (!tryStartActivity(intent)) {
						// Well if this also fails, we have run out of options, inform the user.
						Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		this.helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, HelpActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		this.messageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, MessagesScreenActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		this.adviceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, ListGoiYActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		this.diaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the "AskPass" flag, false when absent, from the "Signature" preferences.
				// When it is set, the diary is reached through the lock screen instead of opening
				// the list directly.
				SharedPreferences sharedPrefs = getSharedPreferences("Signature", Activity.MODE_PRIVATE);
				Intent intent;
				if(sharedPrefs.getBoolean("AskPass", false))
					intent = new Intent(activity, LockScreenActivity.class);
				else
					intent = new Intent(activity, ListDiaryActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		this.storyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Start the story list screen
				Intent intent = new Intent(activity, ListTruyenNganActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		this.yourMessageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// start edit message screen
				Intent intent = new Intent(activity, CreateMessageActivity.class);
				intent.putExtra("callScreen", "home");
				startActivity(intent);
				activity.finish();
			}
		});
		PromoUtils.resizeViews(buttons, activity);
		// Runs entry animations on five of the menu buttons once views are resized.
		PromoUtils.slideInLeftLow(activity, this.messageButton);
		PromoUtils.slideInRightLow(activity, this.diaryButton);
		PromoUtils.slideInLeftLow(activity, this.storyButton);
		PromoUtils.slideInRightLow(activity, this.adviceButton);
		PromoUtils.slideInRightLow(activity, this.yourMessageButton);
	}
	/**
	 * Returns false only when no activity matches the intent; any other exception from
	 * startActivity still propagates.
	 */
	private boolean tryStartActivity(Intent i) {
		boolean startedActivity = true;
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			startedActivity = false;
		}
		return startedActivity;
	}
	/**
	 * The back key never closes this screen directly; it shows an exit dialog through exitApp and
	 * consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle back button's click listener
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stops a timer still running and closes a loading dialog still up, so no tick runs against a
	 * destroyed screen.
	 */
	@Override
	public void onDestroy() {
		// A loading dialog still up closes with the screen, and its timer stops.
		if (timer != null)
			timer.cancel();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		super.onDestroy();
	}
	/**
	 * nextInt(4) == 0 shows the adHelper exit dialog 1 time in 4, otherwise a new PromoExitDialog.
	 * Neither branch finishes the activity here.
	 */
	public void exitApp() {
		Random random = new Random();
		int r = random.nextInt(4);
		if (r == 0){
			adHelper.showExitDialog();
		}else{
			PromoExitDialog promoExitDialog = new PromoExitDialog(this);
			promoExitDialog.showExitDialog();
		}
	}
}
