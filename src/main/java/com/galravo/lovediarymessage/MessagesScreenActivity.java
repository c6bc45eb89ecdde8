/*
 * Shows a menu of message categories. Each of sixteen buttons opens ListMessageActivity with its
 * own fixed key in the TAB_NAME extra and closes this screen, and Back returns to the home screen.
 * The top banner is a WebView that loads an inline HTML page pulling in a remote script. On create
 * it may, by chance, show a full-screen loading dialog whose one-second timer requests an
 * interstitial on the second tick and closes the dialog on the fourth. The ad listener shows a
 * loaded ad only while that dialog is up and otherwise asks for another.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MessagesScreenActivity extends Activity {
	// -----------------------------------------------
	// VIEWS
	// -----------------------------------------------
	private Button romanticButton;
	private Button loveIconButton;
	private Button goodMorningButton;
	private Button goodNightButton;
	private Button showYourLoveButton;
	private Button loveQuotesButton;
	private Button funnyButton;
	/**
	 * No click listener is set on this image here; it only goes into buttonList with the buttons.
	 */
	private ImageView titleQuotesImage;
	/**
	 * Always this activity, set in onCreate before bindButtons so the click handlers and the
	 * resize call can use it.
	 */
	private Activity hostActivity;
	private Button valentineButton;
	private Button loveSouvenirButton;
	private Button saySorryButton;
	private Button yourMessageButton;
	private Button favoriteButton;
	private Button heartKissButton;
	private Button storyButton;
	private Button birthdayButton;
	private Button loveFactButton;
	/**
	 * Holds the sixteen buttons plus the title image, built in bindButtons and handed to
	 * PromoUtils.
	 */
	private List<View> buttonList;
	private InterstitialAd interstitialAd;

	/**
	 * Non-null only while the loading countdown runs.
	 */
	private Timer timer = null;
	/**
	 * Counts ticks since the loading dialog appeared; it is changed only on the UI thread.
	 */
	private int tickCount = 0;

	/**
	 * Created only on the random loading path, so it is usually null; the ad listener and
	 * onDestroy check it.
	 */
	private Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messages_screen);

		WebView comp_cust_banner = (WebView)findViewById(R.id.webbanner);
		// The inline page does nothing but load an external script, which cannot run unless
		// JavaScript is enabled.
		comp_cust_banner.getSettings().setJavaScriptEnabled(true);
		// Transparent so the layout behind shows through around the banner content.
		comp_cust_banner.setBackgroundColor(Color.TRANSPARENT);
		comp_cust_banner.loadData(
		"<html><body style='margin:0;padding:0;'> "+
		"<script type='text/javascript' src='https://ad.leadboltads.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script>"+
		"</body></html>", "text/html",  "utf-8");
		
		
		hostActivity = this;
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Show the interstitial only while the loading dialog is up,
				// otherwise request another one.
				if (interstitialAd.isLoaded()
						&& loadingDialog != null
						&& loadingDialog.isShowing()) {
					interstitialAd.show();
				}else
					requestAd();
			}
		});
		
		
		Random r = new Random();
		// The second draw happens only if the first misses, so the loading dialog shows with
		// chance 1/12 and the promo dialog with 11/12 × 1/22 = 1/24, never both.
		if(r.nextInt(12) == 1)
		{
			this.showLoadingDialog();
		}else if(r.nextInt(22) == 2)
		{
			new PromoInsideDialog(this).showDialog();
		}
		
		this.bindButtons();
	}
	
	private void showLoadingDialog()
	{
		loadingDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.show();
        
        
        timer = new Timer();
        // The first run is immediate, then one every 1000 ms on the timer thread, giving ticks at
        // about 0, 1, 2 and 3 seconds.
        timer.schedule(new TimerTask() {
			@Override
			public void run() {
				postTick();
			}
        }, 0, 1000);
	}
	
	private void postTick()
	{
		// Ticks come from the timer thread; the dialog and ad calls are posted to the UI thread.
		this.runOnUiThread(tickRunnable);
	}
	
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			tickCount++;
			// About one second after the dialog appears the interstitial load starts; if it
			// finishes after the dialog has closed, the listener requests another.
			if(tickCount == 2)
				requestAd();

			if(tickCount == 4)
			{
				
				if(timer != null)
					timer.cancel();
				
				// Clearing the field tells onDestroy there is no timer left to cancel.
				timer = null;
				tickCount = 0;
				
				loadingDialog.dismiss();
			}
		}
	};
	
	private void requestAd()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Each call builds a fresh request; the listener's onAdLoaded decides whether the result
		// is shown.
		interstitialAd.loadAd(adRequest);
	}

	private void bindButtons() {
		romanticButton = (Button) findViewById(R.id.btnRomantic);
		loveIconButton = (Button) findViewById(R.id.btnLoveIcon);
		goodMorningButton = (Button) findViewById(R.id.btnGoodMorning);
		goodNightButton = (Button) findViewById(R.id.btnGoodNight);
		showYourLoveButton = (Button) findViewById(R.id.btnShowYourLove);
		funnyButton = (Button) findViewById(R.id.btnFunny);
		loveQuotesButton = (Button) findViewById(R.id.btnLoveQuotes);
		valentineButton = (Button) findViewById(R.id.btnValentine);
		loveSouvenirButton = (Button) findViewById(R.id.btnLoveSouvenir);
		saySorryButton = (Button) findViewById(R.id.btnSaySorry);
		yourMessageButton = (Button) findViewById(R.id.btnYourMessage2);
		favoriteButton = (Button) findViewById(R.id.btnFavorite);
		heartKissButton = (Button) findViewById(R.id.btnHeartKiss);
		storyButton = (Button) findViewById(R.id.btnStory);
		birthdayButton = (Button) findViewById(R.id.btnBirthday);
		loveFactButton = (Button) findViewById(R.id.btnLoveFact);
		titleQuotesImage = (ImageView) findViewById(R.id.imgTitleQuotes);

		// The order of the adds below is the order in which PromoUtils receives the views.
		buttonList = new ArrayList<View>();
		buttonList.add(romanticButton);
		buttonList.add(loveIconButton);
		buttonList.add(goodMorningButton);
		buttonList.add(goodNightButton);
		buttonList.add(showYourLoveButton);
		buttonList.add(funnyButton);
		buttonList.add(loveQuotesButton);
		buttonList.add(valentineButton);
		buttonList.add(loveSouvenirButton);
		buttonList.add(saySorryButton);
		buttonList.add(yourMessageButton);
		buttonList.add(favoriteButton);
		buttonList.add(heartKissButton);
		buttonList.add(storyButton);
		buttonList.add(birthdayButton);
		buttonList.add(loveFactButton);
		buttonList.add(titleQuotesImage);
		
		// Runs before resizeViews, the same order ListTruyenNganActivity uses.
		PromoUtils.setupLogoGames(this, buttonList);
		
		PromoUtils.resizeViews(buttonList, hostActivity);

		// Every category button calls openMessageList with a fixed key. The key goes unchanged
		// into the TAB_NAME extra, so its exact spelling and case, such as langman or HeartKiss,
		// is what the list screen receives.
		romanticButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("langman");
			}
		});

		loveIconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("bieutuong");
			}
		});

		goodMorningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("buoisang");
			}
		});

		goodNightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("ngungon");
			}
		});

		showYourLoveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("totinh");
			}
		});

		funnyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("haihuoc");
			}
		});
		
		heartKissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("HeartKiss");
			}
		});

		loveQuotesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("danhngon");
			}
		});

		valentineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("valentine");
			}
		});
		
		storyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("Story");
			}
		});
		
		birthdayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("Birthday");
			}
		});

		loveSouvenirButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("kyniem");
			}
		});

		saySorryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("xinloi");
			}
		});

		loveFactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("LoveFact");
			}
		});
		
		yourMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("TuTao");
			}
		});

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openMessageList("YeuThich");
			}
		});
	}

	/**
	 * Starts the list screen for one category and finishes this menu, so the menu is not left on
	 * the back stack.
	 */
	private void openMessageList(String pageName) {
		Intent intent = new Intent(hostActivity, ListMessageActivity.class);
		intent.putExtra("TAB_NAME", pageName);
		hostActivity.startActivity(intent);
		hostActivity.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it opens the home screen and finishes this menu instead of the default
		// back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(hostActivity,
					HomeScreenActivity.class);
			hostActivity.startActivity(intent);
			hostActivity.finish();
			return true;
		}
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

	@Override
	public void onDestroy() {
		// A loading dialog still up closes with the screen, and its timer stops.
		if (timer != null)
			timer.cancel();
		// Only the random path creates the dialog, so it is often null here.
		if (loadingDialog != null)
			loadingDialog.dismiss();
		super.onDestroy();
	}
}
