/*
 * Shows a list of tips drawn from PromoUtils.getTips, with their count, and opens the tapped tip
 * by position in DetailGoiYActivity. Each tip becomes a map of string fields handed to
 * PromoListAdapter; the home button and back key both start HomeScreenActivity and finish this
 * screen. On some launches a full-screen loading dialog runs a one-second timer that requests an
 * interstitial ad, which is shown only while that dialog is up.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoListAdapter;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class ListGoiYActivity extends Activity {
	private List<View> buttons;
	private List<MessageItem> suggestions;
	private InterstitialAd interstitialAd;
	/**
	 * Live only while the loading dialog is up; tickRunnable cancels the timer and resets the
	 * count on the fourth tick.
	 */
	private Timer timer = null;
	private int tickCount = 0;
	private Dialog loadingDialog;
	
	// Requests the interstitial on the second tick and closes the loading screen on the fourth.
	private Runnable tickRunnable = new Runnable() {
		// Posted to the UI thread by onTick; ticks fire at 0, 1, 2 and 3 seconds, so the ad is
		// requested near one second and the dialog closes near three.
		public void run() {
			tickCount++;
			if (tickCount == 2) {
				requestAd();
			}
			if (tickCount == 4) {
				if (timer != null)
					timer.cancel();
				timer = null;
				tickCount = 0;
				loadingDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_goiy);
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
        .build();
		adView.loadAd(adRequest);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				// A loaded ad is shown only over the loading dialog; otherwise another load is
				// requested.
				if (interstitialAd.isLoaded() && loadingDialog != null && loadingDialog.isShowing()) {
					interstitialAd.show();
				} else {
					requestAd();
				}
			}
		});
		suggestions = PromoUtils.getTips(this);
		ListView lstGoiY = (ListView) findViewById(R.id.lstGoiY);
		// Clearing the divider and its height removes the gap between rows.
		lstGoiY.setDivider(null);
		lstGoiY.setDividerHeight(0);
		lstGoiY.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(ListGoiYActivity.this, DetailGoiYActivity.class);
				// The list position is sent as TAB_INDEX, so it must match the order of the tips
				// returned by getTips.
				i.putExtra("TAB_INDEX", position);        
		        startActivity(i);
		        ListGoiYActivity.this.finish();
			}
		});
		List<HashMap<String, String> > tipList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < suggestions.size(); i++){
	  		HashMap<String, String> map = new HashMap<String, String>();
	  		// Keys goiy_id, title and content are the fields PromoListAdapter receives; the index
	  		// is stored as text, since the map holds only strings.
	  		map.put("goiy_id", String.valueOf(suggestions.get(i).index));
	  		map.put("title", suggestions.get(i).title);
	  		map.put("content", suggestions.get(i).body);
	  		tipList.add(map);
	  	}
	    PromoListAdapter adapter = new PromoListAdapter(this,tipList, true);
	    lstGoiY.setAdapter(adapter);
	    TextView txtNumOfMsg = (TextView)findViewById(R.id.txtNumOfMsg);
		// The count is appended straight after the label text, with no separator added here.
		txtNumOfMsg.setText(this.getResources().getString(R.string.numOfGoiY) + suggestions.size());
		Button btnHome = (Button) findViewById(R.id.btnListHome);
		
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
		        Intent i = new Intent(ListGoiYActivity.this, HomeScreenActivity.class);
		        startActivity(i);
		        ListGoiYActivity.this.finish();
			}
		});
		
		 Random rand = new Random();
	     int showPromotion = rand.nextInt(10);
	     // One launch in ten shows the loading screen; of the rest, one in twenty shows the promo
	     // dialog.
	     if (showPromotion == 1) {
	    		showLoading();
	         }
	     else if (rand.nextInt(20) == 2) {
	    		PromoInsideDialog dialog = new PromoInsideDialog(this);
	    		dialog.showDialog();
	        } 
	     buttons = new ArrayList<View>();
	     buttons.add(btnHome);
	     // The home button is the only view passed to both helpers.
	     PromoUtils.setupLogoGames(this, buttons);
	     PromoUtils.resizeViews(buttons, this);
	}
	
	private void showLoading() {
		loadingDialog   = new Dialog(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();
		// No delay and a 1000 ms period, so the first tick runs immediately.
		timer = new Timer();
		timer.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				onTick();
			}
		}, 0, 1000);
	}
	private void onTick() {
		// TimerTask runs off the UI thread, while dialog and ad calls must run on it.
		runOnUiThread(tickRunnable);
	}
	
	private void requestAd(){
		AdRequest adRequest = new AdRequest.Builder()
        .build();
		interstitialAd.loadAd(adRequest);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to the home screen explicitly rather than popping the activity stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, HomeScreenActivity.class));
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A loading dialog still up closes with the screen, and its timer stops.
		if (timer != null)
			timer.cancel();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		super.onDestroy();
	}
}
