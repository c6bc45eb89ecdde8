package com.galravo.lovediarymessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.galravo.promo.AppRater;
import com.galravo.promo.PromoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen: it records a launch for the rating prompt and opens the home screen after one
 * second.
 */
public class FlashActivity extends Activity {
	private ImageView logoImage;
	private List<View> viewList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Required method call here
		super.onCreate(savedInstanceState);
		this.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
		// Set content view of this activity with a view defined in XML
		setContentView(R.layout.flash);
		AppRater.trackLaunch(this);
		logoImage = (ImageView)this.findViewById(R.id.imgFlash);
		viewList = new ArrayList<View>();
		viewList.add(logoImage);
		PromoUtils.resizeViews(viewList, this);
		// Get a handler that can be used to post to the main thread
		Handler mainHandler = new Handler();
		// Create a Runnable object
		Runnable myRunnable = new Runnable() {
			public void run() {
				// Back on the splash has already closed the app; home is not opened then.
				if (isFinishing())
					return;
				Intent intent = new Intent(FlashActivity.this, HomeScreenActivity.class);
				startActivity(intent);
				// finish() keeps the splash screen out of the back stack.
				finish();
			}
		};
		// Run the task after a delay
		mainHandler.postDelayed(myRunnable, 1000);
	}
}
