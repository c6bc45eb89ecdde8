/*
 * Lists the stories returned by PromoUtils.getStories, one row per story, with a count label and a
 * home button. Tapping a row opens DetailTruyenNganActivity at that row's position and closes this
 * screen. On create it may, by chance, put up a full-screen loading dialog. The dialog's
 * one-second timer requests an interstitial ad on the second tick and closes the dialog on the
 * fourth, and the ad listener shows the ad only while the dialog is still up.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoListAdapter;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ListTruyenNganActivity extends Activity {

	/**
	 * Loaded once in onCreate; row positions in the list view match indices here because the row
	 * maps are built in the same order.
	 */
	private List<MessageItem> storyList;

	private List<View> buttonList;
	private InterstitialAd interstitialAd;

	/**
	 * Created only on the random loading path, so null on most launches; the ad listener and
	 * onDestroy check for that.
	 */
	private Dialog loadingDialog;
	/**
	 * Non-null only while the loading countdown runs; set back to null when the fourth tick
	 * cancels it.
	 */
	private Timer timer = null;
	/**
	 * Counts ticks since the loading dialog appeared; it is changed only on the UI thread, through
	 * tickRunnable.
	 */
	private int tickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_truyenngan);

		AdView adView = (AdView) this.findViewById(R.id.adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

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
				} else
					requestAd();
			}
		});

		storyList = PromoUtils.getStories(this);
		Random r = new Random();
		// The second draw happens only when the first misses, so the loading dialog appears with
		// chance 1/10 and the promo dialog with 9/10 × 1/20 = 9/200, never both in one launch.
		if (r.nextInt(10) == 1) {
			this.showLoadingDialog();
		} else if (r.nextInt(20) == 2) {
			new PromoInsideDialog(this).showDialog();
		}

		ListView lstMsg = (ListView) this.findViewById(R.id.lstTruyenNgan);
		lstMsg.setDivider(null);
		lstMsg.setDividerHeight(0);

		lstMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ListTruyenNganActivity.this,
						DetailTruyenNganActivity.class);
				// Sends the tapped row's position, which equals the story's place in storyList,
				// rather than the value stored under truyenngan_id.
				intent.putExtra("TAB_INDEX", position);
				startActivity(intent);
				finish();
			}
		});

		List<HashMap<String, String>> msgList;
		msgList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < storyList.size(); i++) {
			HashMap<String, String> hashMsg = new HashMap<String, String>();
			hashMsg.put("truyenngan_id", String.valueOf(storyList.get(i).index));
			hashMsg.put("title", storyList.get(i).title);
			hashMsg.put("content", storyList.get(i).body);

			msgList.add(hashMsg);

		}

		PromoListAdapter adapter = new PromoListAdapter(this, msgList, false);
		lstMsg.setAdapter(adapter);

		TextView txtNumOfMsg = (TextView) findViewById(R.id.txtNumOfMsg);

		// The count is appended straight after the resource text, e.g. 25 stories gives the label
		// followed by 25, with no space added here.
		txtNumOfMsg.setText(this.getResources().getString(R.string.numOfTruyenNgan)
				+ storyList.size());

		Button btnHome = (Button) findViewById(R.id.btnListHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ListTruyenNganActivity.this,
						HomeScreenActivity.class);
				startActivity(intent);
				finish();
			}
		});

		buttonList = new ArrayList<View>();
		buttonList.add(btnHome);
		PromoUtils.setupLogoGames(this, buttonList);

		PromoUtils.resizeViews(buttonList, this);
	}

	private void showLoadingDialog() {
		loadingDialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		loadingDialog.setContentView(R.layout.dialog_loading);
		loadingDialog.show();

		timer = new Timer();
		// Runs first at once and then every 1000 ms on the timer's own thread, so ticks land at
		// about 0, 1, 2 and 3 seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				postTick();
			}
		}, 0, 1000);
	}

	private void postTick() {
		// Ticks come from the timer thread, but the dialog and ad calls must run on the UI thread,
		// so each tick is posted there.
		this.runOnUiThread(tickRunnable);
	}

	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			tickCount++;
			// Tick 2, about one second in, starts the interstitial load while the dialog is still
			// showing.
			if (tickCount == 2)
				requestAd();

			if (tickCount == 4) {

				if (timer != null)
					timer.cancel();

				timer = null;
				// Resetting the count lets any later countdown start again from zero.
				tickCount = 0;

				loadingDialog.dismiss();
			}
		}
	};

	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the home screen instead of returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, HomeScreenActivity.class);
			startActivity(intent);
			finish();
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
		if (loadingDialog != null)
			loadingDialog.dismiss();
		super.onDestroy();
	}
}
