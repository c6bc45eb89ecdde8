/*
 * Shows the help layout with a banner ad. The on-screen home button and the back key both start
 * HomeScreenActivity and then finish this activity, so leaving help by either one returns to a
 * newly started home screen rather than to whatever was below it in the task.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
	private Button homeButton;
	private Activity activity;
	private List<View> viewList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		activity = this;
		homeButton = (Button) findViewById(R.id.btnGoHome);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, HomeScreenActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		viewList = new ArrayList<View>();
		viewList.add(homeButton);
		// The home button is the only view handed to the shared resize helper; the ad view keeps
		// its layout size.
		PromoUtils.resizeViews(viewList, activity);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle back button's click listener
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is taken over here, and true is returned so the default back handling
			// never runs.
			Intent homeActivity = new Intent(this, HomeScreenActivity.class);
			startActivity(homeActivity);
			HelpActivity.this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
