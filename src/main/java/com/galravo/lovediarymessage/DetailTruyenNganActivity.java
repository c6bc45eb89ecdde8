package com.galravo.lovediarymessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.promo.PromoInsideDialog;
import com.galravo.promo.PromoUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows one story at a time from the list returned by PromoUtils.getStories, with swipe and button
 * navigation that wraps at both ends, and sometimes shows a full-screen loading dialog that an
 * interstitial ad can appear over.
 */
public class DetailTruyenNganActivity extends Activity {
	private TextView contentText;
	private Activity activity;
	private ScrollView scrollView;
	private ImageView storyImage;
	private LinearLayout parentLayout;
	private Button backButton, nextButton, homeButton, shareButton;
	private List<View> buttons;
	private List<MessageItem> stories;
	private int currentIndex = 0;
	private float touchDownX, touchUpX, touchDownY, touchUpY;
	private InterstitialAd interstitialAd;
	private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_truyenngan);
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		// The interstitial is shown only while the loading dialog is up; a load that finishes
		// after the dialog is gone just asks for another ad, so one ad stays ready for the next
		// dialog.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded() && loadingDialog != null && loadingDialog.isShowing()){
					interstitialAd.show();
				} else
					requestAd();
			}
			
		});
		activity = this;
		parentLayout = (LinearLayout) this.findViewById(R.id.parentTruyenNgan);
		this.scrollView = (ScrollView) findViewById(R.id.scrollTruyenNgan);
		stories = PromoUtils.getStories(this);
		// setup the buttons
		setupButtons();
		this.contentText = (TextView) findViewById(R.id.txtMsg);
		contentText.setMovementMethod(new ScrollingMovementMethod());
		contentText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return handleTouch(v, event);
			}
		});
		// get the current index
		Intent intent = getIntent();
		// The index comes from the caller and is not range-checked here; it must be below
		// stories.size() or loadStory will throw.
		currentIndex = intent.getIntExtra("TAB_INDEX", 0);
		loadStory();
		updateIndexLabel();
	}

	/** Runnable code for an ad timer */
	private Runnable timerTick = new Runnable() {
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
				// loadingDialog is the dialog that started this timer: a second showLoadingDialog
				// closes the first dialog and stops its timer before it replaces both fields.
				loadingDialog.dismiss();
			}
		}
	};

	/** Timer that ultimately is used to decide when to hide the dialog */
	private Timer timer = null;

	/**
	 * Number of timer ticks (seconds) since the loading dialog was shown
	 */
	private int tickCount = 0;

	private void postTimerTick() {
		// Timer tasks run on a background thread, so the tick is posted to the UI thread before it
		// touches the dialog or the ad.
		runOnUiThread(timerTick);
	}
	private void showLoadingDialog() {
		// A loading dialog still up from an earlier draw is closed first, with its timer, so the
		// tick closes the current one.
		if (timer != null)
			timer.cancel();
		if (loadingDialog != null)
			loadingDialog.dismiss();
		tickCount = 0;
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
	public void setupButtons() {
		buttons = new ArrayList<View>();
		this.nextButton = (Button) findViewById(R.id.btnNext);
		buttons.add(nextButton);
		this.nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				nextStory();
			}
		});
		this.backButton = (Button) findViewById(R.id.btnBack);
		buttons.add(backButton);
		this.backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				previousStory();
			}
		});
		this.homeButton = (Button) findViewById(R.id.btnHome);
		buttons.add(homeButton);
		this.homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DetailTruyenNganActivity.this, ListTruyenNganActivity.class);
				startActivity(intent);
				finish();
			}
		});
		shareButton = (Button) findViewById(R.id.btnShare);
		buttons.add(shareButton);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// The same title-plus-body text goes to the clipboard and to the share chooser; a
				// clipboard failure only shows a toast and sharing still goes ahead.
				String copyText = stories.get(currentIndex).title + "\r\n" + contentText.getText();
				sendIntent.putExtra(Intent.EXTRA_TEXT, copyText);
				try {
					// android.text.ClipboardManager is used before Honeycomb (API 11) because
					// ClipData does not exist there.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(copyText);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", copyText);
						clipboard.setPrimaryClip(clip);
					}
				} catch (Exception e) {
					Toast.makeText(DetailTruyenNganActivity.this, R.string.error_clipboard, Toast.LENGTH_LONG).show();
				}
				startActivity(Intent.createChooser(sendIntent, "Share via"));
			}
		});
		storyImage = (ImageView) findViewById(R.id.list_image);
		buttons.add(storyImage);
		// The story image is added to the list only so it is resized together with the buttons.
		PromoUtils.resizeViews(buttons, activity);
	}

	/**
	 * A swipe counts only when vertical movement stays under 30 px and horizontal movement is over
	 * 30 px; for example, down at x=200 and up at x=120 gives deltaX=80 and moves to the next
	 * story.
	 */
	public boolean handleTouch(View view, MotionEvent event) {
		// We have an event
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// User has touched the screen, get the x coordinates of the gesture
			touchDownX = event.getX();
			touchDownY = event.getY();
		}
			break;
		case MotionEvent.ACTION_UP: {
			// User has touched and then lifted their finger, determine if the
			// gesture was a swipe
			touchUpX = event.getX();
			touchUpY = event.getY();
			// Get the difference between the finger pressed on and the finger
			// lifted from
			float deltaX = touchDownX - touchUpX;
			float deltaY = touchDownY - touchUpY;
			if (Math.abs(deltaY) < 30.0f) {
				// We have swiped
				if (deltaX < -30.0f) {
					// Swiped to right
					previousStory();
				} else if (deltaX > 30.0f) {
					// Swiped to left
					nextStory();
				}
			}
		}
			break;
		}
		// This view has not handled the event, allow other listeners to respond
		return false;
	}
	/** Code to cycle to the next story */
	private void nextStory() {
		// Get the next index, wrap around as necessary
		currentIndex++;
		// With an empty list the index goes back to 0 and loadStory shows no text.
		if (currentIndex >= stories.size())
			currentIndex = 0;
		// update the current story
		loadStory();
		// update the index label
		updateIndexLabel();
		PromoUtils.slideInRight(this, findViewById(R.id.pnlContent));
	}

	/** Code to cycle to the previous story */
	private void previousStory() {
		// Get the previous index, wrap around as necessary
		currentIndex--;
		// With an empty list this sets the index to -1; loadStory and updateIndexLabel both check
		// the size first, so nothing is read at that index.
		if (currentIndex < 0)
			currentIndex = stories.size() - 1;
		// Update the current story
		this.loadStory();
		// update the index label
		updateIndexLabel();
		PromoUtils.slideInLeft(this, findViewById(R.id.pnlContent));
	}

	/** Code to update the index label */
	private void updateIndexLabel() {
		String label;
		if (stories.size() > 0){
			// Numbers are shown 1-based and padded to two digits: index 4 of 12 shows as "05 /
			// 12".
			String index = currentIndex >= 9 ? String.valueOf((currentIndex + 1)) : "0"+String.valueOf((currentIndex + 1));
			String total = stories.size() >= 10 ? String.valueOf(stories.size()) : "0"+String.valueOf(stories.size());
			label = this.getResources().getString(R.string.label_truyenngan) + " "+ index +" / "+ total;
		}
		else
			label = "00 / 00";
		TextView currentIndexText = (TextView) findViewById(R.id.txtCurrentIndex);
		currentIndexText.setText(label);
	}
	/** Code to load current story */
	private void loadStory() {
		if (stories.size() > 0) {
			Random random = new Random();
			// About 1 in 7 loads shows the loading dialog; otherwise about 1 in 24 shows the promo
			// dialog, so the two never appear together.
			int r = random.nextInt(7);
			if(r == 0)
				showLoadingDialog();
			else if(random.nextInt(24) == 2)
				new PromoInsideDialog(this).showDialog();
			
			try {
				InputStream imageStream = getAssets().open("story_" + this.stories.get(this.currentIndex).index + ".jpg");
				Drawable d = Drawable.createFromStream(imageStream, null);
				imageStream.close();
				this.storyImage.setImageDrawable(d);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String title = this.stories.get(this.currentIndex).title;
			TextView label = (TextView) findViewById(R.id.txtTitle);
			label.setText(title);
			// Change the text
			contentText.setText("");
			contentText.scrollTo(0, 0);
			// Change the text
			contentText.setText(Html.fromHtml(this.stories.get(this.currentIndex).body));
			// Background images alternate between even and odd indexes.
			if (currentIndex % 2 == 0)
				this.parentLayout.setBackgroundResource(R.drawable.background_1);
			else
				this.parentLayout.setBackgroundResource(R.drawable.background_2);
		} else {
			contentText.setText("");
		}
		this.scrollView.scrollTo(0, 0);
	}
	private void requestAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		this.interstitialAd.loadAd(adRequest);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // handle back button's click listener
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back does the same as the home button, which returns to the story list rather than
	    	// the previous screen.
	    	Button btnHome = (Button)findViewById(R.id.btnHome);
	    	btnHome.performClick();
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
